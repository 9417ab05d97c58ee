/*
 * Stand-in for MATLAB connector's peer model (a host): listener of a node's children and destruction.
 */
package com.mathworks.peermodel.events;

public abstract class PeerNodeAdapter {

    /** A child was added; the event's data holds it under "child". */
    public void childAdded(PeerNodeEvent event) {
    }

    /** The node was destroyed. */
    public void destroyed(PeerNodeEvent event) {
    }
}
