/*
 * Returns the IDE title through a native method, loading the native library when the class
 * initializes.
 */
package com.mathworks.services;

import com.mathworks.util.DebugUtils;

/**
 * MATLAB branding queries.
 */

public class Branding {
    static {
        try {
            System.loadLibrary("nativelmgr");
        } catch (Throwable e) {
            // The warning runs only with assertions enabled; otherwise a failed load passes
            // silently.
            assert DebugUtils.warning("Error loading native library " + System.mapLibraryName("nativelmgr"));
        }

    }

    private static native String nativeGetIDETitleStr();

    private Branding() {
    }

    public static String getMatlabTitle() {
        return nativeGetIDETitleStr();
    }
}
