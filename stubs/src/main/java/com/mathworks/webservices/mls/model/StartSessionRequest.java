/*
 * Stand-in for the request model of MathWorks' online licence server (outside code).
 */
package com.mathworks.webservices.mls.model;

public class StartSessionRequest {

    private String fEntitlementId;
    private String fRelease;
    private String fToken;
    private MachineAttributes fMachineAttributes;
    private String fContext;

    public void setEntitlementId(String entitlementId) {
        fEntitlementId = entitlementId;
    }

    public void setRelease(String release) {
        fRelease = release;
    }

    public void setToken(String token) {
        fToken = token;
    }

    public String getToken() {
        return fToken;
    }

    public void setMachineAttributes(MachineAttributes attributes) {
        fMachineAttributes = attributes;
    }

    public void setContext(String context) {
        fContext = context;
    }
}
