/*
 * Stand-in for MATLAB connector's peer model (a host).
 */
package com.mathworks.peermodel.events;

public interface PeerModelListener {
    void rootSet(PeerModelEvent event);

    void rootUnset(PeerModelEvent event);

    void syncChanged(PeerModelEvent event);

    void childMoved(PeerModelEvent event);
}
