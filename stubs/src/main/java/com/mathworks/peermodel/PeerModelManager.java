/*
 * Stand-in for MATLAB connector's peer model (a host): a manager of the tree of one namespace. The
 * server and client managers of a namespace see the same tree, as synchronisation would give them.
 */
package com.mathworks.peermodel;

import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;
import com.mathworks.peermodel.events.PeerModelEvent;
import com.mathworks.peermodel.events.PeerModelListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PeerModelManager {

    /** The tree of a namespace with its listeners. */
    static final class Model {
        private volatile PeerNode fRoot;
        private final List<PeerModelListener> fModelListeners = new CopyOnWriteArrayList<>();
        private final List<Observer> fRootSetObservers = new CopyOnWriteArrayList<>();

        void unsetRoot(PeerNode root) {
            if (fRoot == root) {
                fRoot = null;
                for (PeerModelListener listener : fModelListeners) {
                    listener.rootUnset(new PeerModelEvent(root));
                }
            }
        }
    }

    private final Model fModel;
    private volatile boolean fSyncEnabled;

    PeerModelManager(Model model) {
        fModel = model;
    }

    public void setSyncEnabled(boolean enabled) {
        fSyncEnabled = enabled;
    }

    public boolean isSyncEnabled() {
        return fSyncEnabled;
    }

    public boolean hasRoot() {
        return fModel.fRoot != null;
    }

    public PeerNode getRoot() {
        return fModel.fRoot;
    }

    /** Makes a new root of that type; the model listeners hear rootSet, the "rootSet" observers an event. */
    public PeerNode setRoot(String type) {
        PeerNode root = new PeerNode(type, null, fModel);
        fModel.fRoot = root;
        for (PeerModelListener listener : fModel.fModelListeners) {
            listener.rootSet(new PeerModelEvent(root));
        }
        for (Observer observer : fModel.fRootSetObservers) {
            observer.handle(new Event(root, "rootSet", this, Map.of("root", root)));
        }
        return root;
    }

    /** Only "rootSet" is fired by a manager. */
    public void addEventListener(String type, Observer observer) {
        if ("rootSet".equals(type) && observer != null) {
            fModel.fRootSetObservers.add(observer);
        }
    }

    public void removeEventListener(String type, Observer observer) {
        fModel.fRootSetObservers.remove(observer);
    }

    /** A listener that joins once the root exists hears rootSet at once, as synchronisation would give it. */
    public void addPeerModelListener(PeerModelListener listener) {
        fModel.fModelListeners.add(listener);
        PeerNode root = fModel.fRoot;
        if (root != null) {
            listener.rootSet(new PeerModelEvent(root));
        }
    }

    /** @return the nodes of the tree whose property <b>key</b> equals <b>value</b> */
    public Collection<PeerNode> getByProperty(String key, Object value) {
        List<PeerNode> found = new ArrayList<>();
        PeerNode root = fModel.fRoot;
        if (root != null) {
            root.collectByProperty(key, value, found);
        }
        return found;
    }
}
