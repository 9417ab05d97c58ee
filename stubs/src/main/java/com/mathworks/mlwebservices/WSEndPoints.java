/*
 * Stand-in for MathWorks' web-service end points (outside code): the online licence server is not to
 * be had here, so its end point is this machine.
 */
package com.mathworks.mlwebservices;

public final class WSEndPoints {

    private WSEndPoints() {
    }

    public static String getMWLicServerEndPoint() {
        return "http://localhost/mls";
    }
}
