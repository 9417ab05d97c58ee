package com.mathworks.services.lmgr;

/**
 * Ends MATLAB, when its licence session can no longer be kept.
 */
public final class ExitMatlabRunnable implements Runnable {

    public void run() {
        System.exit(1);
    }
}
