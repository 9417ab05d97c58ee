/*
 * Stand-in for MATLAB connector's message service (a host).
 */
package com.mathworks.messageservice;

public interface Subscriber {
    void handle(Message message);
}
