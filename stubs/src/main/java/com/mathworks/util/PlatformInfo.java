/*
 * Stand-in for MathWorks' com.mathworks.util.PlatformInfo (outside code): the platform from os.name.
 */
package com.mathworks.util;

public final class PlatformInfo {

    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    private PlatformInfo() {
    }

    public static boolean isMacintosh() {
        return OS.startsWith("mac");
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }
}
