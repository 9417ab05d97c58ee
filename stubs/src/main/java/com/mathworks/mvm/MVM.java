/*
 * Stand-in for MathWorks' com.mathworks.mvm.MVM (MATLAB's virtual machine, a host): one MVM per process.
 */
package com.mathworks.mvm;

public final class MVM {

    private final long fHandle;

    public MVM(long handle) {
        fHandle = handle;
    }

    public long getHandle() {
        return fHandle;
    }
}
