/*
 * Stand-in for MathWorks' com.mathworks.util.FileUtils (outside code): the members this library calls.
 */
package com.mathworks.util;

public final class FileUtils {

    private static volatile String sPreferencesDirectory;

    private FileUtils() {
    }

    public static void setPreferencesDirectory(String directory) {
        sPreferencesDirectory = directory;
    }
}
