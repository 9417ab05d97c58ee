/*
 * Java front for the native license-manager library, in which each public method calls one native
 * function and returns its result. Every wrapper catches ShutdownRuntimeException and falls back
 * to a default: an empty string, false, or -1 for the validation interval. Callers therefore get a
 * value even while the runtime shuts down. The static initializer loads the library by name and
 * only warns on failure. The constructor loads it again from an explicit directory and turns any
 * failure into JNIException. The static wrappers work without an instance.
 */
package com.mathworks.services.lmgr;

import com.mathworks.util.DebugUtils;
import com.mathworks.util.ShutdownRuntimeException;

import java.io.File;

public class NativeLmgr {
	static {
		try {
			System.loadLibrary("nativelmgr");
		} catch (Throwable t) {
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

	private static native boolean nativeRefreshLmPath();

	private static native boolean nativeTestForFeature(String featureName);

	private static native String nativeGetLoginInfo();

	private static native void nativeClearLoginInfo();

	/**
	 * Joins the directory and the platform file name and adds a separator only when one is
	 * missing. On Linux, both "/opt/lib" and "/opt/lib/" give "/opt/lib/libnativelmgr.so".
	 * System.load needs this to be an absolute path.
	 */
	public NativeLmgr(String nativeLibDir) throws JNIException {
		String libraryName = System.mapLibraryName("nativelmgr");
		String libraryPath;
		if (nativeLibDir.endsWith(File.separator)) {
			libraryPath = nativeLibDir + libraryName;
		} else {
			libraryPath = nativeLibDir + File.separator + libraryName;
		}
		// Every failure is wrapped in JNIException, including a security refusal, a link error or
		// a null path, so callers handle one checked type.
		try {
			System.load(libraryPath);
		} catch (SecurityException sex) {
			throw new JNIException(sex);
		} catch (UnsatisfiedLinkError ule) {
			throw new JNIException(ule);
		} catch (NullPointerException ne) {
			throw new JNIException(ne);
		} catch (Throwable t) {
			throw new JNIException(t);
		}
	}

	/**
	 * If shutdown cuts the call short, the initial empty string is returned. The string wrappers
	 * below follow the same pattern.
	 */
	public String getLicenseNumber() {
		String ret = "";
		try {
			ret = nativeGetLicenseNumber();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	/**
	 * Unlike the other wrappers, a shutdown here gives -1 instead of the initial default of 0.
	 */
	public int getValidationInterval() {
		int ret = 0;
		try {
			ret = nativeGetValidationInterval();
		} catch (ShutdownRuntimeException e) {
			ret = -1;
		}
		return ret;
	}

	public String getEncryptionKey() {
		String ret = "";
		try {
			ret = nativeGetEncryptionKey();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	public boolean isSNULicense() {
		boolean ret = false;
		try {
			ret = nativeIsSNULicense();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	public boolean isNetworkLicense() {
		boolean ret = false;
		try {
			ret = nativeIsNetworkLicense();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	public boolean isWebLicenseEnabled() {
		boolean ret = false;
		try {
			ret = nativeIsWebLicenseEnabled();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	public String getExpirationDate() {
		String ret = "";
		try {
			ret = nativeGetExpirationDate();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	public String getUserLicensePath() {
		String ret = "";
		try {
			ret = nativeGetUserLicensePath();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	public String getEntitlementId() {
		String ret = "";
		try {
			ret = nativeGetEntitlementId();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	/**
	 * Calls the same native function as getEntitlementId but needs no instance. It relies on the
	 * static initializer having loaded the library.
	 */
	public static String getCurrentMATLABEntitlementId() {
		String ret = "";
		try {
			ret = nativeGetEntitlementId();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	public String getActivationType() {
		String ret = "";
		try {
			ret = nativeGetActivationType();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	public String getLicenseOption() {
		String ret = "";
		try {
			ret = nativeGetLicenseOption();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	public String getUserLockingString() {
		String ret = "";
		try {
			ret = nativeGetUserLockingString();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	public String getLicensePath() {
		String ret = "";
		try {
			ret = nativeGetLicensePath();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	/**
	 * False means either that the native call returned false or that shutdown interrupted it. The
	 * caller cannot tell which.
	 */
	public boolean refreshLMPath() {
		boolean ret = false;
		try {
			ret = nativeRefreshLmPath();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	/**
	 * Returns false both when the native check reports the feature as absent and when shutdown
	 * cuts the call short.
	 */
	public static boolean testForFeature(String feature) {
		boolean ret = false;
		try {
			ret = nativeTestForFeature(feature);
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	public static String getLoginInfo() {
		String ret = "";
		try {
			ret = nativeGetLoginInfo();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
		return ret;
	}

	/**
	 * Returns nothing either way, and a shutdown during the native call is silently ignored.
	 */
	public static void clearLoginInfo() {
		try {
			nativeClearLoginInfo();
		} catch (ShutdownRuntimeException e) {
			// ignore
		}
	}
}
