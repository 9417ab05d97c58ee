/*
 * Stand-in for MathWorks' com.mathworks.mwswing.MJUtilities (outside code).
 */
package com.mathworks.mwswing;

import javax.swing.SwingUtilities;

public final class MJUtilities {

    private MJUtilities() {
    }

    /** Runs now on the event dispatch thread, else later on it; never blocks. */
    public static void runOnEventDispatchThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
