/*
 * Picks the client or server implementation for a namespace. The private constructor means it is
 * used only through its static methods.
 */
package com.mathworks.services.actiondataservice;

public class ActionDataServiceFactory {

    private ActionDataServiceFactory() {
    }

    public static ActionDataService createClientActionDataService(final String namespace) {
        return new ClientActionDataService(namespace);
    }

    public static ActionDataService createServerActionDataService(final String namespace) {
        return new ServerActionDataService(namespace);
    }
}
