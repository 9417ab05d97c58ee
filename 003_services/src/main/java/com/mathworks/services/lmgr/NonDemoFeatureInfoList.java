/*
 * Supplies the session's non-demo feature list from the native license library. The list is
 * fetched once and cached in static fields shared by all instances until invalidateCache resets
 * the flag. Constructing an instance tries to load the library and only warns if that fails.
 */
package com.mathworks.services.lmgr;

import com.mathworks.util.DebugUtils;
import com.mathworks.util.ShutdownRuntimeException;

import java.util.List;

public final class NonDemoFeatureInfoList implements FeatureInfoList {
    private static boolean initialized = false;
    private static List<FeatureInfo> featureList;

    private native List<FeatureInfo> nativeGetNonDemoFeatureInfoForSession();

    public NonDemoFeatureInfoList() {
        try {
			System.loadLibrary("nativelmgr"); //$NON-NLS-1$
        } catch (Throwable e) {
			assert DebugUtils.warning("Error loading native library " + System.mapLibraryName("nativelmgr")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public List<FeatureInfo> getData() {
        // If shutdown interrupts a fetch, the flag stays false and the previous list is returned.
        // That list is null if nothing was fetched yet, and the next call tries again.
        try {
            if (!initialized) {
                featureList = nativeGetNonDemoFeatureInfoForSession();
                initialized = true;
            }
        } catch (ShutdownRuntimeException e) {
            // ignore
        }

        return featureList;
    }

    /**
     * Only the flag is cleared, so getData keeps returning the old list until a new fetch
     * succeeds.
     */
    public static void invalidateCache() {
        if (initialized) {
            initialized = false;
        }
    }
}
