/*
 * Stand-in for MATLAB's licence manager, the native library "nativelmgr", Java side: what
 * stubs/native/nativelmgr.c cannot answer alone. No licence is held here; web licensing is off unless
 * the property matlab.weblicensing or the environment variable MATLAB_WEB_LICENSING is "true" (so that
 * the refused path can be run), and the last web-licensing status reported is recorded.
 */
package com.mathworks.services.lmgr;

public final class NativeLicenceManager {

    private static volatile int sWebLicensingStatus = -1;
    private static volatile String sWebLicensingMessage;

    private NativeLicenceManager() {
    }

    static boolean nativeIsWebLicenseEnabled() {
        return "true".equals(System.getProperty("matlab.weblicensing", System.getenv("MATLAB_WEB_LICENSING")));
    }

    static void nativeSetWebLicensingStatus(int status, String failureMsg) {
        sWebLicensingMessage = failureMsg;
        sWebLicensingStatus = status;
    }

    /** @return the last status WebData reported, -1 before any */
    public static int getWebLicensingStatus() {
        return sWebLicensingStatus;
    }

    public static String getWebLicensingMessage() {
        return sWebLicensingMessage;
    }
}
