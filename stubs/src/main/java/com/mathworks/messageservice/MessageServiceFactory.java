/*
 * Stand-in for MATLAB connector's message service (a host): one service per process.
 */
package com.mathworks.messageservice;

public final class MessageServiceFactory {

    private static final MessageService SERVICE = new MessageService();

    private MessageServiceFactory() {
    }

    public static MessageService getMessageService() {
        return SERVICE;
    }
}
