/*
 * Exposes a native license-manager library to Java through one wrapper method per native query.
 * The library is loaded by name from the library search path when the class initializes, and the
 * constructor can also load it from an explicit directory. Each wrapper calls its native
 * counterpart and, if a ShutdownRuntimeException is thrown, returns a fixed default: an empty
 * string, false, or -1 for the validation interval. The wrappers keep no state, so the instance
 * and static methods behave alike once the library is linked.
 */
package com.mathworks.services.lmgr;

import com.mathworks.util.DebugUtils;
import com.mathworks.util.ShutdownRuntimeException;

import java.io.File;

/**
 * NativeLmgr defines the interface that the native code (LMGR)
 * libraries must implement.
 */
public class NativeLmgr {
    private static native boolean nativeRefreshLmPath();
    
    static {
        try {
            // Failure here is swallowed so that class initialization still succeeds; the warning
            // is only evaluated when assertions are enabled, and later native calls fail unless
            // the constructor loads the library.
            System.loadLibrary("nativelmgr");
        } catch(Throwable t) {
            assert DebugUtils.warning("Error loading native library " + System.mapLibraryName("nativelmgr"));
        }
    }

    private static native String nativeGetLicenseNumber();
    private static native int nativeGetValidationInterval();
    private static native String nativeGetEncryptionKey();
    private static native boolean nativeIsSNULicense();
    private static native boolean nativeIsNetworkLicense();
    private static native boolean nativeIsWebLicenseEnabled();
    private static native String nativeGetExpirationDate();
    private static native String nativeGetUserLicensePath();
    private static native String nativeGetEntitlementId();
    private static native String nativeGetActivationType();
    private static native String nativeGetLicenseOption();
    private static native String nativeGetUserLockingString();
    private static native String nativeGetLicensePath();
    private static native boolean nativeTestForFeature(String featureName);
    private static native boolean nativeDoesLicenseAllowMwaSignIn();

    /**
     * NativeLmgr handles the loading and linking in of the shared
     * library which implements the lmgr functionality
     * @throws JNIException
     */
    public NativeLmgr(String directory) throws JNIException {
        // The platform decides the file name, for example libnativelmgr.so on Linux or
        // nativelmgr.dll on Windows.
        String lFilename = System.mapLibraryName("nativelmgr");
        String lDirectory = "";
        // Avoids a doubled separator: on Linux both "/opt/lib/" and "/opt/lib" become
        // "/opt/lib/libnativelmgr.so"; a null directory throws NullPointerException here, outside
        // the try, so it is not wrapped.
        if (directory.endsWith(File.separator)) {
            lDirectory = directory + lFilename;
        } else {
            lDirectory = directory + File.separator + lFilename;
        }
        try {
            // System.load expects an absolute path, and every failure below, security, linking or
            // otherwise, is rethrown as JNIException so callers handle a single checked type.
            System.load(lDirectory);
        } catch (SecurityException se) {
            throw new JNIException(se);
        } catch (java.lang.UnsatisfiedLinkError le) {
            throw new JNIException(le);
        } catch (java.lang.NullPointerException npe) {
            throw new JNIException(npe);
        } catch (java.lang.Throwable t) {
            throw new JNIException(t);
        }
    }

    public String getLicenseNumber() {
        // Each string wrapper starts from "" so a shutdown during the native call yields an empty
        // string rather than null; other runtime errors still propagate.
        String result = "";
        try {
            result = nativeGetLicenseNumber();
        } catch (ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }

    public int getValidationInterval() {
        // The initial 0 is always overwritten, with the native value or with -1 when shutdown
        // interrupts the call.
        int result = 0;
        try {
            result = nativeGetValidationInterval();
        } catch (ShutdownRuntimeException ex) {
            result = -1;
        }
        return result;
    }

    public String getEncryptionKey() {
        String result = "";
        try {
            result = nativeGetEncryptionKey();
        } catch (ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }

    public boolean isSNULicense() {
        // Boolean wrappers answer false when shutdown interrupts the call, so a false result does
        // not distinguish "not this license type" from shutdown.
        boolean result = false;
        try {
            result = nativeIsSNULicense();
        } catch (ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }

    public boolean isNetworkLicense() {
        boolean result = false;
        try {
            result = nativeIsNetworkLicense();
        } catch (ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }
    
    public boolean isWebLicenseEnabled() {
        boolean result = false;
        try {
            result = nativeIsWebLicenseEnabled();
        } catch (ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }

    public String getUserLicensePath() {
        String result = "";
        try {
            result = nativeGetUserLicensePath();
        } catch (ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }

    public String getEntitlementId() {
        String result = "";
        try {
            result = nativeGetEntitlementId();
        } catch (ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }
    
    /**
     * Same native query as getEntitlementId but static, so it can be called without constructing
     * an instance.
     */
    public static String getCurrentMATLABEntitlementId() {
        String result = "";
        try {
            result = nativeGetEntitlementId();
        } catch (ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }    

    public String getActivationType() {
        String result = "";
        try {
            result = nativeGetActivationType();
        } catch (ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }

    public String getLicenseOption() {
        String result = "";
        try {
            result = nativeGetLicenseOption();
        } catch (ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }
    
    public String getUserLockingString() {
        String result = "";
        try {
            result = nativeGetUserLockingString();
        } catch (ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }

    public String getLicensePath() {
        String result = "";
        try {
            result = nativeGetLicensePath();
        } catch (ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }
    
    /**
     * Asks the native side to re-read its license path; the returned flag is the native result, or
     * false on shutdown.
     */
    public boolean refreshLMPath() {
        boolean result = false;
        try {
           result = nativeRefreshLmPath();
        } catch (ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }    

    /**
     * The feature name is passed unchanged to native code; the method is static and needs no
     * instance.
     */
    public static boolean testForFeature(String featureName) {
        boolean result = false;
        try {
            result = nativeTestForFeature(featureName);
        } catch(ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }
    
    /**
     * Reports the native answer on whether the license permits this sign-in, defaulting to false
     * on shutdown.
     */
    public static boolean doesLicenseAllowMwaSignIn() {
        boolean result = false;
        try {
            result = nativeDoesLicenseAllowMwaSignIn();
        } catch(ShutdownRuntimeException ex) {
            // do nothing.
        }
        return result;
    }
    
}
