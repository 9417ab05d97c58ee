/*
 * Stand-in for MathWorks' web-services client (a licence server's client): a failure on the client's side.
 */
package com.mathworks.webservices.client.core;

public class MathWorksClientException extends RuntimeException {

    private final String fErrorCode;
    private final String fRequestId;

    public MathWorksClientException(String errorCode, String requestId) {
        super(errorCode);
        fErrorCode = errorCode;
        fRequestId = requestId;
    }

    public String getErrorCode() {
        return fErrorCode;
    }

    public String getRequestId() {
        return fRequestId;
    }
}
