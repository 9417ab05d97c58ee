/*
 * Stand-in for MathWorks' mwswing key-binding library (outside code): a set read from a file or stream,
 * holding its bindings itself.
 */
package com.mathworks.mwswing.binding;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CustomKeyBindingSet implements KeyBindingSet {

    private final String fID;
    private final String fName;
    final Map<String, List<KeyStrokeList>> fBindings;

    CustomKeyBindingSet(String id, String name, Map<String, List<KeyStrokeList>> bindings) {
        fID = id;
        fName = name;
        fBindings = new LinkedHashMap<>(bindings);
    }

    public String getID() {
        return fID;
    }

    public String getName() {
        return fName;
    }

    List<KeyStrokeList> getBindings(String actionID) {
        return fBindings.getOrDefault(actionID, Collections.emptyList());
    }

    @Override
    public String toString() {
        return fName;
    }
}
