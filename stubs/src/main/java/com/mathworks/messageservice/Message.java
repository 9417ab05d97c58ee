/*
 * Stand-in for MATLAB connector's message service (a host): a message published on a channel.
 */
package com.mathworks.messageservice;

public class Message {

    private final Object fData;

    Message(Object data) {
        fData = data;
    }

    public Object getData() {
        return fData;
    }
}
