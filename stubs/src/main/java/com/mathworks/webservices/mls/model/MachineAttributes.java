/*
 * Stand-in for the request model of MathWorks' online licence server (outside code).
 */
package com.mathworks.webservices.mls.model;

public class MachineAttributes {

    private String fHostId;
    private String fGroupId;

    public void setHostId(String hostId) {
        fHostId = hostId;
    }

    public void setGroupId(String groupId) {
        fGroupId = groupId;
    }
}
