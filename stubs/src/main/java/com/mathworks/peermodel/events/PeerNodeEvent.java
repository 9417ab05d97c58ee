/*
 * Stand-in for MATLAB connector's peer model (a host): an event given to a PeerNodeAdapter.
 */
package com.mathworks.peermodel.events;

import com.mathworks.peermodel.PeerNode;
import java.util.Map;

public class PeerNodeEvent extends Event {
    public PeerNodeEvent(PeerNode target, String type, Map<String, Object> data) {
        super(target, type, null, data);
    }
}
