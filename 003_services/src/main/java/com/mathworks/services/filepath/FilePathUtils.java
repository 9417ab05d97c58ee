/*
 * Static helpers for file paths: one asks native code for a path's canonical form, the other adds
 * an extension unless the path already ends with it, ignoring case. The native library is loaded
 * once when the class initializes, and a load failure is only logged.
 */
package com.mathworks.services.filepath;

import com.mathworks.util.Log;

import org.apache.commons.io.FilenameUtils;

public class FilePathUtils {
    public static final String M_EXTENSION = "m";
    public static String MLX_EXTENSION = "mlx";

    static {
        try {
            System.loadLibrary("nativeservices");
        } catch (Throwable t) {
            Log.logThrowable(t);
        }
    }

    private FilePathUtils() {
    }

    private static native String nativeGetCanonicalPathForFilePath(String filePath);

    public static String getCanonicalPathForFilePath(String filePath) {
        return nativeGetCanonicalPathForFilePath(filePath);
    }

    /**
     * The existing extension is kept, not replaced: ("a/b.M", "m") stays "a/b.M", while
     * ("a/b.txt", "m") becomes "a/b.txt.m".
     */
    public static String ensureFilePathHasExtension(String filePath, String extension) {
        if (!FilenameUtils.getExtension(filePath).equalsIgnoreCase(extension)) {
            filePath += '.' + extension;
        }
        return filePath;
    }
}
