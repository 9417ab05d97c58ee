/*
 * Stand-in for MATLAB connector's peer model (a host): an event of a node; its source and target
 * are the node.
 */
package com.mathworks.peermodel.events;

import com.mathworks.peermodel.PeerNode;
import java.util.EventObject;
import java.util.Map;

public class Event extends EventObject {

    private final String fType;
    private final Object fOriginator;
    private final Map<String, Object> fData;

    public Event(PeerNode target, String type, Object originator, Map<String, Object> data) {
        super(target);
        fType = type;
        fOriginator = originator;
        fData = data;
    }

    public String getType() {
        return fType;
    }

    public PeerNode getTarget() {
        return (PeerNode) getSource();
    }

    public Object getOriginator() {
        return fOriginator;
    }

    public Map<String, Object> getData() {
        return fData;
    }
}
