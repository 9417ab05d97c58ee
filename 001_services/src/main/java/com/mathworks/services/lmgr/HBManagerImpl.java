/*
 * Logs that a licence session is alive at a fixed rate, on one daemon thread owned by the single
 * instance from getInstance. Only the first startHBThread call creates and schedules the executor;
 * later calls return at once and ignore their arguments, and synchronized stops two threads from
 * both creating one.
 */
package com.mathworks.services.lmgr;

import com.mathworks.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The heartbeat of the session of this MATLAB: one daemon thread, started once.
 */
public final class HBManagerImpl implements HBManager {

    private static final HBManagerImpl sInstance = new HBManagerImpl();

    private ScheduledExecutorService fHeartbeat;

    private HBManagerImpl() {
    }

    public static HBManagerImpl getInstance() {
        return sInstance;
    }

    public synchronized void startHBThread(final String sessionId, int heartBeatInterval) {
        if (fHeartbeat != null) {
            return;
        }
        fHeartbeat = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread t = new Thread(runnable, "sessionHeartbeatThread");
            t.setDaemon(true);
            return t;
        });
        // The interval is in seconds and must be positive: 30 logs first at 30 s, then every 30 s.
        fHeartbeat.scheduleAtFixedRate(() -> Log.log("Licence session " + sessionId + " alive"),
            heartBeatInterval, heartBeatInterval, TimeUnit.SECONDS);
    }
}
