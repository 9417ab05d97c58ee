/*
 * Stand-in for MathWorks' com.mathworks.util.ThreadUtils (outside code).
 */
package com.mathworks.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    /** @return an executor running its tasks one after another on one daemon thread */
    public static ExecutorService newSingleDaemonThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }
}
