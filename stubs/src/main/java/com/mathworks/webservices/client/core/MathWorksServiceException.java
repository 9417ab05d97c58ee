/*
 * Stand-in for MathWorks' web-services client (a licence server's client): the server's refusal.
 */
package com.mathworks.webservices.client.core;

public class MathWorksServiceException extends RuntimeException {

    private final int fStatusCode;

    public MathWorksServiceException(int statusCode, String message) {
        super(message);
        fStatusCode = statusCode;
    }

    public int getStatusCode() {
        return fStatusCode;
    }
}
