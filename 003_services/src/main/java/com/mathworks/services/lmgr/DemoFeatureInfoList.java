/*
 * Supplies the feature list that the native license library reports for demos. It fetches the list
 * on first use and caches it in static fields shared by every instance. Each constructor call
 * tries to load the library and, on failure, only issues a debug warning.
 */
package com.mathworks.services.lmgr;

import com.mathworks.util.DebugUtils;

import java.util.List;

public final class DemoFeatureInfoList implements FeatureInfoList {
    private static boolean initialized = false;
    private static List<FeatureInfo> featureList;

    private native List<FeatureInfo> nativeGetFeatureInfoForDemos();


    public DemoFeatureInfoList() {
        try {
			System.loadLibrary("nativelmgr"); //$NON-NLS-1$
        } catch (Throwable e) {
			assert DebugUtils.warning("Error loading native library " + System.mapLibraryName("nativelmgr")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public List<FeatureInfo> getData() {
        // The first call fetches the list, and so does the first call after invalidateCache. Every
        // call in between returns the same cached list object.
        if (!initialized) {
            featureList = nativeGetFeatureInfoForDemos();
            initialized = true;
        }

        return featureList;
    }

    /**
     * Only the flag is reset, so the old list stays in place until the next getData replaces it.
     */
    public static void invalidateCache() {
        if (initialized) {
            initialized = false;
        }
    }
}
