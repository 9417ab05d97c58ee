package com.mathworks.services.opc;

import com.mathworks.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Contains utility functions for Live Scripts.
 */
public class OpcFileUtils {

    static {
        // A load failure is only logged so the class still initializes. The native call then
        // throws, and write turns that into an IOException.
        try {
            System.loadLibrary("nativeservices"); //$NON-NLS-1$
        } catch(final Throwable e) {
            Log.logThrowable(e);
        }
    }

    /**
     * Writes the package to disk through the native library.
     *
     * @param file - The file to be written.
     * @param mlxFileContent - The package to be saved.
     */
    public static void write(File file, OpcPackage mlxFileContent)
            throws IOException {
        try {
            nativeWriteLiveCodeFile(file.getAbsolutePath(),
                mlxFileContent);
        } catch(Throwable t) {
            // A permission failure becomes an IOException with an empty message, which is how
            // callers can tell it apart. Other failures keep the original as the cause.
            if (t.getLocalizedMessage() != null && t.getLocalizedMessage().contains("Permission denied")) { //$NON-NLS-1$
                throw new IOException("");  //$NON-NLS-1$
            } else {
                throw new IOException(t);
            }
        }
    }

    protected native static void nativeWriteLiveCodeFile(final String filename,
            OpcPackage mlxFileContent);

}
