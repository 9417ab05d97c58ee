/*
 * Stand-in for the request model of MathWorks' online licence server (outside code).
 */
package com.mathworks.webservices.mls.model;

public class StopSessionRequest {

    private String fSessionId;
    private String fToken;

    public void setSessionId(String sessionId) {
        fSessionId = sessionId;
    }

    public void setToken(String token) {
        fToken = token;
    }
}
