/*
 * Stand-in for MathWorks' com.mathworks.util.DebugUtils (outside code).
 */
package com.mathworks.util;

public final class DebugUtils {

    private DebugUtils() {
    }

    /** Prints the warning; returns true so that it can be called inside assert. */
    public static boolean warning(String message) {
        System.err.println("Warning: " + message);
        return true;
    }
}
