/*
 * Stand-in for MathWorks' mwswing key-binding library (outside code): reads a custom set,
 * <KeyBindingSet name="..."><Action id="..."><Binding>ctrl C</Binding>...</Action>...</KeyBindingSet>.
 */
package com.mathworks.mwswing.binding;

import java.io.InputStream;

public class CustomKeyBindingSetReader {

    private final CustomKeyBindingSet fSet;

    /** Reads the set from <b>in</b> under the given name (the file's name when null) and ID; registers nothing. */
    public CustomKeyBindingSetReader(String name, String id, InputStream in, KeyBindingManager manager)
        throws ReadWriteException {
        com.mathworks.mwswing.SimpleElement root = KeyBindingReaderUtils.getTopElement(in, "KeyBindingSet");
        fSet = new CustomKeyBindingSet(id, name != null ? name : root.getAttribute("name"),
            KeyBindingReaderUtils.readBindings(root, null));
    }

    public CustomKeyBindingSet getKeyBindingSet() {
        return fSet;
    }
}
