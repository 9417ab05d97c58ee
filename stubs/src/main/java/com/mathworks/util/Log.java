/*
 * Stand-in for MathWorks' com.mathworks.util.Log (outside code): writes to standard error.
 */
package com.mathworks.util;

public final class Log {

    private Log() {
    }

    public static void log(String message) {
        System.err.println(message);
    }

    public static void logThrowable(Throwable t) {
        t.printStackTrace();
    }

    public static void logException(Throwable t) {
        t.printStackTrace();
    }
}
