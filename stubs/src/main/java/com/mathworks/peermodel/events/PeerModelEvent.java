/*
 * Stand-in for MATLAB connector's peer model (a host): an event of a model; its source is the root.
 */
package com.mathworks.peermodel.events;

import java.util.EventObject;

public class PeerModelEvent extends EventObject {
    public PeerModelEvent(Object root) {
        super(root);
    }
}
