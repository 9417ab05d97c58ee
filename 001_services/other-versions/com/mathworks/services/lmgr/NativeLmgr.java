/*
 * Loads a platform-specific native library from a caller-given directory and exposes its license
 * queries as instance methods. Each getter just forwards to a static native method that is bound
 * by that load, so the constructor must succeed first. Any failure while loading is rethrown as
 * JNIException.
 */
package com.mathworks.services.lmgr;

import java.io.File;

/**
 * Wrapper around several native license-related calls.
 * Takes the directory containing the native library.
 */
public class NativeLmgr
{
    /**
     * These natives are static and are bound to the process-wide library that the constructor
     * loads, not to a single instance.
     */
    private static native String nativeGetLicenseNumber();

    private static native int nativeGetValidationInterval();
    
    private static native String nativeGetEncryptionKey();
    
    private static native boolean nativeIsSNULicense();
    
    private static native boolean nativeIsNetworkLicense();
    
    private static native String nativeGetExpirationDate();

    private static native String nativeGetUserLicensePath();
    
    private static native String nativeGetEntitlementId();
    
    private static native String nativeGetActivationType();
    
    private static native String nativeGetLicenseOption();
    
    private static native String nativeGetUserLockingString();
    
    private static native String nativeGetLicensePath();

    public NativeLmgr(final String jniLibraryDir) throws JNIException {
        // The platform prefix and suffix are added here, so "nativelmgr" becomes for example
        // "libnativelmgr.so" on Linux or "nativelmgr.dll" on Windows.
        final String nativelibname = System.mapLibraryName("nativelmgr");
        String nativeLibPath;

        // Adds a separator only when needed, so "/opt/lib/" and "/opt/lib" both give
        // "/opt/lib/libnativelmgr.so". A null directory throws NullPointerException here, outside
        // the try, so it is not wrapped.
        if (jniLibraryDir.endsWith(File.separator)) {
            nativeLibPath = jniLibraryDir + nativelibname;
        } else {
            nativeLibPath = jniLibraryDir + File.separator + nativelibname;
        }
        try {
            System.load(nativeLibPath);
        } catch (SecurityException e) {
            throw new JNIException(e);
        } catch (UnsatisfiedLinkError e) {
            throw new JNIException(e);
        } catch (NullPointerException e) {
            throw new JNIException(e);
        } catch (Throwable e) {
            // This catch-all means callers see only JNIException from a failed load, whatever the
            // cause.
            throw new JNIException(e);
        }
    }

    /**
     * Return the license number for this license as a string.
     * @return The license number
     */
    public String getLicenseNumber()
    {
        return nativeGetLicenseNumber();
    }

    /**
     * Return interval we should validate the license in.
     * @return Validation interval
     */
    public int getValidationInterval()
    {
        return nativeGetValidationInterval();
    }
    
    public String getEncryptionKey() {
    	return nativeGetEncryptionKey();
    }
    
    public boolean isSNULicense() {
    	return nativeIsSNULicense();
    }
    
    public boolean isNetworkLicense() {
    	return nativeIsNetworkLicense();
    }
    
    public String getExpirationDate() {
    	return nativeGetExpirationDate();    	
    }
    
    /**
     * Return the user license file.
     * @return Explicit path of the file
     */
    public String getUserLicensePath()
    {
        return nativeGetUserLicensePath();
    }
    
    public String getEntitlementId() {
    	return nativeGetEntitlementId();
    }
    
    public String getActivationType() {
    	return nativeGetActivationType();
    }
    
    public String getLicenseOption() {
    	return nativeGetLicenseOption();
    }
    
    public String getUserLockingString() {
    	return nativeGetUserLockingString();
    }
    
    /**
     * As with every getter, the native result is returned unchanged and is not cached, so each
     * call goes to native code again.
     */
    public String getLicensePath() {
    	return nativeGetLicensePath();
    }
}
