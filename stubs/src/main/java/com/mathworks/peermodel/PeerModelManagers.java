/*
 * Stand-in for MATLAB connector's peer model (a host): one server and one client manager per
 * namespace, over the namespace's one tree.
 */
package com.mathworks.peermodel;

import java.util.HashMap;
import java.util.Map;

public final class PeerModelManagers {

    private static final Map<String, PeerModelManager.Model> MODELS = new HashMap<>();
    private static final Map<String, PeerModelManager> SERVERS = new HashMap<>();
    private static final Map<String, PeerModelManager> CLIENTS = new HashMap<>();

    private PeerModelManagers() {
    }

    public static synchronized PeerModelManager getServerInstance(String namespace) {
        return SERVERS.computeIfAbsent(namespace, n -> new PeerModelManager(model(n)));
    }

    public static synchronized PeerModelManager getClientInstance(String namespace) {
        return CLIENTS.computeIfAbsent(namespace, n -> new PeerModelManager(model(n)));
    }

    private static PeerModelManager.Model model(String namespace) {
        return MODELS.computeIfAbsent(namespace, n -> new PeerModelManager.Model());
    }

    /** Forgets the managers and tree of the namespace. */
    public static synchronized void cleanup(String namespace) {
        SERVERS.remove(namespace);
        CLIENTS.remove(namespace);
        MODELS.remove(namespace);
    }
}
