/*
 * Stand-in for MathWorks' com.mathworks.util.event.GlobalEventManager (outside code): listeners of
 * named events of the host; MATLAB (here the example or a test) fires them, e.g. "shutdown" when it ends.
 */
package com.mathworks.util.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GlobalEventManager {

    private static final Map<String, List<GlobalEventListener>> LISTENERS = new ConcurrentHashMap<>();

    private GlobalEventManager() {
    }

    public static void addListener(String eventName, GlobalEventListener listener) {
        LISTENERS.computeIfAbsent(eventName, n -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void removeListener(String eventName, GlobalEventListener listener) {
        LISTENERS.getOrDefault(eventName, new CopyOnWriteArrayList<>()).remove(listener);
    }

    /** Tells the listeners of <b>eventName</b>, in the order they were added. */
    public static void fireEvent(String eventName) {
        for (GlobalEventListener listener : LISTENERS.getOrDefault(eventName, List.of())) {
            listener.actionPerformed(eventName);
        }
    }
}
