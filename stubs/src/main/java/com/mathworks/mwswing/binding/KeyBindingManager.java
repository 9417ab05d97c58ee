/*
 * Stand-in for MathWorks' mwswing key-binding library (outside code): the registered actions and
 * contexts, the default sets' bindings from the action files
 * (<Actions><Action id="..."><Binding set="Windows">ctrl C</Binding>...</Action></Actions>,
 * <Contexts><Context id="..."/></Contexts>), the custom sets and the current set.
 */
package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyBindingManager {

    private final Set<String> fContexts = new LinkedHashSet<>();
    private final Map<String, Map<String, List<KeyStrokeList>>> fDefaultBindings = new HashMap<>();
    private final Map<String, CustomKeyBindingSet> fCustomSets = new LinkedHashMap<>();
    private List<DefaultKeyBindingSet> fPlatformSets = Collections.singletonList(getDefaultSetForPlatform());
    private KeyBindingSet fCurrentSet = getDefaultSetForPlatform();

    public static DefaultKeyBindingSet getDefaultSetForPlatform() {
        return PlatformInfo.isMacintosh() ? DefaultKeyBindingSet.MAC : DefaultKeyBindingSet.WINDOWS;
    }

    public synchronized void parseAndRegisterActions(InputStream in) throws ReadWriteException {
        SimpleElement root = KeyBindingReaderUtils.getTopElement(in, "Actions");
        for (DefaultKeyBindingSet set : DefaultKeyBindingSet.getDefaultKeyBindingSets()) {
            Map<String, List<KeyStrokeList>> bindings = fDefaultBindings.computeIfAbsent(set.getID(), id -> new HashMap<>());
            for (Map.Entry<String, List<KeyStrokeList>> e : KeyBindingReaderUtils.readBindings(root, set.getID()).entrySet()) {
                bindings.computeIfAbsent(e.getKey(), id -> new ArrayList<>()).addAll(e.getValue());
            }
        }
    }

    public synchronized void parseAndRegisterContexts(InputStream in) throws ReadWriteException {
        SimpleNodeList contexts = KeyBindingReaderUtils.getTopElement(in, "Contexts").getElementsByTagName("Context");
        for (int i = 0; i < contexts.getLength(); i++) {
            fContexts.add(((SimpleElement) contexts.item(i)).getAttribute("id"));
        }
    }

    /** @return the IDs of the registered actions */
    public synchronized Collection<String> getActionIDs() {
        Set<String> ids = new LinkedHashSet<>();
        fDefaultBindings.values().forEach(bindings -> ids.addAll(bindings.keySet()));
        return ids;
    }

    public synchronized Collection<String> getContextIDs() {
        return new ArrayList<>(fContexts);
    }

    public synchronized void setDefaultKeyBindingSetsForPlatform(List<DefaultKeyBindingSet> sets) {
        fPlatformSets = new ArrayList<>(sets);
    }

    public synchronized Collection<DefaultKeyBindingSet> getDefaultKeyBindingSetsForPlatform() {
        return new ArrayList<>(fPlatformSets);
    }

    public Collection<DefaultKeyBindingSet> getDefaultKeyBindingSets() {
        return DefaultKeyBindingSet.getDefaultKeyBindingSets();
    }

    public void parseAndRegisterModifiedDefaultSet(File file) throws ReadWriteException {
        CustomKeyBindingSetUtils.readFromFile(file, this);
    }

    public void parseAndRegisterCustomKeyBindingSet(File file) throws ReadWriteException {
        CustomKeyBindingSetUtils.readFromFile(file, this);
    }

    synchronized void registerCustomKeyBindingSet(CustomKeyBindingSet set) {
        fCustomSets.put(set.getID(), set);
    }

    /** @return a copy: the caller may remove sets while iterating */
    public synchronized Collection<CustomKeyBindingSet> getCustomKeyBindingSets() {
        return new ArrayList<>(fCustomSets.values());
    }

    public synchronized boolean containsCustomKeyBindingSet(String id) {
        return fCustomSets.containsKey(id);
    }

    public synchronized void removeCustomKeyBindingSet(String id) {
        if (fCustomSets.remove(id) == fCurrentSet) {
            fCurrentSet = getDefaultSetForPlatform();
        }
    }

    /** @return the default or custom set of that ID, or null */
    public synchronized KeyBindingSet getKeyBindingSet(String id) {
        for (DefaultKeyBindingSet set : DefaultKeyBindingSet.getDefaultKeyBindingSets()) {
            if (set.getID().equals(id)) {
                return set;
            }
        }
        return id == null ? null : fCustomSets.get(id);
    }

    public synchronized void setCurrentKeyBindingSet(String id) {
        KeyBindingSet set = getKeyBindingSet(id);
        if (set == null) {
            throw new IllegalArgumentException("No key binding set " + id);
        }
        fCurrentSet = set;
    }

    public synchronized KeyBindingSet getCurrentKeyBindingSet() {
        return fCurrentSet;
    }

    /** @return the key-stroke sequences that <b>set</b> binds to the action */
    synchronized List<KeyStrokeList> getKeyStrokeLists(KeyBindingSet set, String actionID) {
        if (set instanceof CustomKeyBindingSet) {
            return ((CustomKeyBindingSet) set).getBindings(actionID);
        }
        return fDefaultBindings.getOrDefault(set.getID(), Collections.emptyMap()).getOrDefault(actionID, Collections.emptyList());
    }
}
