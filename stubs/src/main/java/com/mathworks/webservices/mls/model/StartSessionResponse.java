/*
 * Stand-in for the response model of MathWorks' online licence server (outside code); the refusing
 * client here never returns one.
 */
package com.mathworks.webservices.mls.model;

import java.util.ArrayList;
import java.util.List;

public class StartSessionResponse {

    private final List<Feature> fFeatures = new ArrayList<>();
    private String fSessionId;
    private int fHeartBeatInterval;

    public List<Feature> getFeatures() {
        return fFeatures;
    }

    public String getSessionId() {
        return fSessionId;
    }

    public int getHeartBeatInterval() {
        return fHeartBeatInterval;
    }
}
