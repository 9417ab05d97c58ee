/*
 * Stand-in for MATLAB connector's peer model (a host): an observer of named events.
 */
package com.mathworks.peermodel.events;

public interface Observer {
    void handle(Event event);
}
