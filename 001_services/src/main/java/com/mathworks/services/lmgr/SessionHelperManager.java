package com.mathworks.services.lmgr;

import java.io.IOException;

/**
 * Starts the session helper, which stops the web-licensing session if MATLAB ends without doing so.
 */
public interface SessionHelperManager {

    /**
     * sessionStopperRunnable stops the session; starting the helper can fail with IOException.
     */
    void startSessionHelperMonitorThread(String matlabRoot, String matlabPid, String sessionId, String oauthToken,
                                         Runnable sessionStopperRunnable) throws IOException;
}
