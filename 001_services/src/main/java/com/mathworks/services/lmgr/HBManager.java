package com.mathworks.services.lmgr;

/**
 * Keeps a web-licensing session alive with a heartbeat.
 */
public interface HBManager {

    /** Starts the heartbeat of the session, every <b>heartBeatInterval</b> seconds. */
    void startHBThread(String sessionId, int heartBeatInterval);
}
