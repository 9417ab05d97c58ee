/*
 * Stand-in for the client of MathWorks' online licence server (a licence server: not to be had here).
 * It always refuses: every request fails with a MathWorksServiceException, so no session starts and
 * no feature is granted.
 */
package com.mathworks.webservices.mls;

import com.mathworks.webservices.client.core.MathWorksServiceException;
import com.mathworks.webservices.mls.model.StartSessionRequest;
import com.mathworks.webservices.mls.model.StartSessionResponse;
import com.mathworks.webservices.mls.model.StopSessionRequest;

public class MathWorksLicenseServerClient {

    public static final int REFUSED = 403;
    public static final String REFUSAL = "No online licence server is available here: the request is refused.";

    public StartSessionResponse startSession(StartSessionRequest request) {
        throw new MathWorksServiceException(REFUSED, REFUSAL);
    }

    public void stopSession(StopSessionRequest request) {
        throw new MathWorksServiceException(REFUSED, REFUSAL);
    }
}
