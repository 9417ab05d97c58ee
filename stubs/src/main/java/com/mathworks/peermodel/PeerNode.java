/*
 * Stand-in for MATLAB connector's peer model (a host): a node of the synchronised tree, in process.
 * Events: "propertySet" {key, oldValue, newValue}, "childAdded" {child}, "childDestroyed" {child}.
 * With no browser here, a peer event dispatched on a node is delivered to the peer-event listeners
 * of that node, so that a test can play the client.
 */
package com.mathworks.peermodel;

import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;
import com.mathworks.peermodel.events.PeerNodeAdapter;
import com.mathworks.peermodel.events.PeerNodeEvent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class PeerNode {

    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final String fId = "node" + NEXT_ID.incrementAndGet();
    private final PeerNode fParent;
    private final PeerModelManager.Model fModel;
    private final Map<String, Object> fProperties = new ConcurrentHashMap<>();
    private final List<PeerNode> fChildren = new CopyOnWriteArrayList<>();
    private final Map<String, List<Observer>> fEventListeners = new ConcurrentHashMap<>();
    private final Map<String, List<Observer>> fPeerEventListeners = new ConcurrentHashMap<>();
    private final List<PeerNodeAdapter> fNodeListeners = new CopyOnWriteArrayList<>();

    /** The type is the client's business; it is not kept here. */
    PeerNode(String type, PeerNode parent, PeerModelManager.Model model) {
        fParent = parent;
        fModel = model;
    }

    public String getId() {
        return fId;
    }

    public Object getProperty(String key) {
        return fProperties.get(key);
    }

    public boolean hasProperty(String key) {
        return fProperties.containsKey(key);
    }

    public Map<String, Object> getProperties() {
        return new HashMap<>(fProperties);
    }

    public void setProperty(String key, Object value) {
        setProperties(Map.of(key, value), null);
    }

    public void setProperties(Map<String, Object> properties) {
        setProperties(properties, null);
    }

    public void setProperties(Map<String, Object> properties, Object originator) {
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            Object old = fProperties.put(e.getKey(), e.getValue());
            Map<String, Object> data = new HashMap<>();
            data.put("key", e.getKey());
            data.put("oldValue", old);
            data.put("newValue", e.getValue());
            fire(fEventListeners, new Event(this, "propertySet", originator, data));
        }
    }

    public PeerNode addChild(String type) {
        return addChild(type, Map.of());
    }

    /** Adds a child that holds the properties from the start. */
    public PeerNode addChild(String type, Map<String, Object> properties) {
        PeerNode child = new PeerNode(type, this, fModel);
        child.fProperties.putAll(properties);
        fChildren.add(child);
        PeerNodeEvent event = new PeerNodeEvent(this, "childAdded", Map.of("child", child));
        fire(fEventListeners, event);
        for (PeerNodeAdapter listener : fNodeListeners) {
            listener.childAdded(event);
        }
        return child;
    }

    /** Destroys the children, then the node: its listeners hear "destroyed", its parent's "childDestroyed". */
    public void destroy() {
        for (PeerNode child : fChildren) {
            child.destroy();
        }
        PeerNodeEvent event = new PeerNodeEvent(this, "destroyed", Map.of());
        for (PeerNodeAdapter listener : fNodeListeners) {
            listener.destroyed(event);
        }
        if (fParent != null) {
            fParent.fChildren.remove(this);
            fParent.fire(fParent.fEventListeners, new Event(fParent, "childDestroyed", null, Map.of("child", this)));
        } else {
            fModel.unsetRoot(this);
        }
    }

    public void addPeerNodeListener(PeerNodeAdapter listener) {
        fNodeListeners.add(listener);
    }

    /** A new "childAdded" observer hears the existing children as added, as synchronisation would give it. */
    public void addEventListener(String type, Observer observer) {
        add(fEventListeners, type, observer);
        if ("childAdded".equals(type) && observer != null) {
            for (PeerNode child : fChildren) {
                observer.handle(new Event(this, type, null, Map.of("child", child)));
            }
        }
    }

    public void removeEventListener(String type, Observer observer) {
        remove(fEventListeners, type, observer);
    }

    public void addPeerEventListener(String type, Observer observer) {
        add(fPeerEventListeners, type, observer);
    }

    public void removePeerEventListener(String type, Observer observer) {
        remove(fPeerEventListeners, type, observer);
    }

    /** Fires an event of the node to its event listeners of that type. */
    public void dispatchEvent(String type, Object originator, Map<String, Object> data) {
        fire(fEventListeners, new Event(this, type, originator, data));
    }

    /** Sends a peer event to the other side; here it reaches the node's peer-event listeners of that type. */
    public void dispatchPeerEvent(String type, Object originator, Map<String, Object> data) {
        fire(fPeerEventListeners, new Event(this, type, originator, data));
    }

    void collectByProperty(String key, Object value, List<PeerNode> found) {
        if (value != null && value.equals(fProperties.get(key))) {
            found.add(this);
        }
        for (PeerNode child : fChildren) {
            child.collectByProperty(key, value, found);
        }
    }

    private static void add(Map<String, List<Observer>> listeners, String type, Observer observer) {
        if (observer != null) {
            listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(observer);
        }
    }

    private static void remove(Map<String, List<Observer>> listeners, String type, Observer observer) {
        List<Observer> observers = listeners.get(type);
        if (observers != null) {
            observers.remove(observer);
        }
    }

    private static void fire(Map<String, List<Observer>> listeners, Event event) {
        for (Observer observer : listeners.getOrDefault(event.getType(), List.of())) {
            observer.handle(event);
        }
    }
}
