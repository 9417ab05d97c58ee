/*
 * Stand-in for MathWorks' com.mathworks.util.NativeJava (outside code).
 */
package com.mathworks.util;

public final class NativeJava {

    private NativeJava() {
    }

    /** @return true when MATLAB's native layer (here the stand-in libraries) can be loaded */
    public static boolean nativeLibraryExists() {
        try {
            System.loadLibrary("nativesettings");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
