/*
 * Stand-in for MathWorks' installer utilities (outside code): where MATLAB's native programs are.
 */
package com.mathworks.instutil;

import java.io.File;

public class PlatformImpl {

    /** @return the bin/<arch> folder of the MATLAB root */
    public String getNativeLibraryPath(String matlabRoot) {
        String os = System.getProperty("os.name").toLowerCase();
        String arch = os.startsWith("windows") ? "win64" : os.startsWith("mac") ? "maci64" : "glnxa64";
        return new File(new File(matlabRoot, "bin"), arch).getPath();
    }
}
