/*
 * Stand-in for MathWorks' mwswing key-binding library (outside code): the built-in sets, whose
 * bindings the action files declare.
 */
package com.mathworks.mwswing.binding;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public final class DefaultKeyBindingSet implements KeyBindingSet {

    public static final DefaultKeyBindingSet WINDOWS = new DefaultKeyBindingSet("Windows", "Windows Default Set");
    public static final DefaultKeyBindingSet EMACS = new DefaultKeyBindingSet("Emacs", "Emacs Default Set");
    public static final DefaultKeyBindingSet MAC = new DefaultKeyBindingSet("Mac", "Macintosh Default Set");

    private final String fID;
    private final String fName;

    private DefaultKeyBindingSet(String id, String name) {
        fID = id;
        fName = name;
    }

    public static Collection<DefaultKeyBindingSet> getDefaultKeyBindingSets() {
        return Collections.unmodifiableList(Arrays.asList(WINDOWS, EMACS, MAC));
    }

    public String getID() {
        return fID;
    }

    public String getName() {
        return fName;
    }

    @Override
    public String toString() {
        return fName;
    }
}
