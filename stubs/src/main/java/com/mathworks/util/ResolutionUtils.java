/*
 * Stand-in for MathWorks' com.mathworks.util.ResolutionUtils (outside code): the user has set no
 * scale factor here.
 */
package com.mathworks.util;

public final class ResolutionUtils {

    private ResolutionUtils() {
    }

    public static boolean performingUserSpecifiedScaling() {
        return false;
    }

    public static double userSpecifiedScaleFactor() {
        return 1.0;
    }
}
