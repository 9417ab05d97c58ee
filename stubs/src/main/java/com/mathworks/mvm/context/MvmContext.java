/*
 * Stand-in for MathWorks' com.mathworks.mvm.context.MvmContext (a host): every thread runs in the one MVM.
 */
package com.mathworks.mvm.context;

import com.mathworks.mvm.MVM;

public final class MvmContext {

    private static final MVM MVM_OF_PROCESS = new MVM(1);

    private MvmContext() {
    }

    public static MVM get() {
        return MVM_OF_PROCESS;
    }
}
