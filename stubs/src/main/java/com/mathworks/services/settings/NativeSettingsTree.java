/*
 * Stand-in for MATLAB's settings tree, the native library "nativesettings": stubs/native/nativesettings.c
 * hands each native method of Setting and SettingPath on to the static method of the same name here.
 * Trees live in memory: nodes with ordered children, settings with a declared type, a value per level,
 * an optional validation method and listeners. A tree pointer is a reference to a tree; one shared
 * root tree per MVM handle; standalone trees for nativeLoadSettings.
 */
package com.mathworks.services.settings;

import com.mathworks.util.types.UnsignedInteger;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class NativeSettingsTree {

    private static class Element {
        final List<Object[]> listeners = new ArrayList<Object[]>(); // {source, SettingListener}
    }

    private static final class Node extends Element {
        final Map<String, Element> children = new LinkedHashMap<String, Element>();
        long treeId;
    }

    private static final class Key extends Element {
        final Class<?> type;
        final SettingLevel addedLevel;
        final Method validator;
        final EnumMap<SettingLevel, Object> values = new EnumMap<SettingLevel, Object>(SettingLevel.class);

        Key(Class<?> type, SettingLevel addedLevel, Method validator) {
            this.type = type;
            this.addedLevel = addedLevel;
            this.validator = validator;
        }

        /** @return the highest level that holds a value, or null */
        SettingLevel activeLevel() {
            SettingLevel[] levels = SettingLevel.values();
            for (int i = levels.length - 1; i >= 0; i--) {
                if (values.containsKey(levels[i])) {
                    return levels[i];
                }
            }
            return null;
        }

        Object active() {
            SettingLevel level = activeLevel();
            return level == null ? null : values.get(level);
        }
    }

    private enum Change { CHANGED, ADDED, REMOVED }

    private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");
    private static final Map<Long, Node> POINTERS = new HashMap<Long, Node>();
    private static final Map<Long, Node> MVM_ROOTS = new HashMap<Long, Node>();
    private static long sNextId = 1;

    private NativeSettingsTree() {
    }

    // ---- trees and pointers

    private static synchronized long newPointer(Node root) {
        long ptr = sNextId++;
        POINTERS.put(ptr, root);
        return ptr;
    }

    private static synchronized Node newTree() {
        Node root = new Node();
        root.treeId = sNextId++;
        return root;
    }

    static synchronized long nativeGetMvmRoot(long mvmHandle) {
        Node root = MVM_ROOTS.get(mvmHandle);
        if (root == null) {
            root = newTree();
            MVM_ROOTS.put(mvmHandle, root);
        }
        return newPointer(root);
    }

    static long nativeLoadSettings(String fileName) throws FileNotFoundException {
        if (fileName != null && !new File(fileName).isFile()) {
            throw new FileNotFoundException(fileName);
        }
        return newPointer(newTree());
    }

    static synchronized long nativeGetPtrTarget(long treePtr) {
        Node root = POINTERS.get(treePtr);
        return root == null ? 0 : root.treeId;
    }

    static synchronized void nativeReleasePtr(long treePtr) {
        POINTERS.remove(treePtr);
    }

    // ---- lookup

    private static String fullName(String[] path, String name) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; path != null && i < path.length; i++) {
            b.append(path[i]).append('.');
        }
        return b.append(name == null ? "" : name).toString();
    }

    private static synchronized Node node(long treePtr, String[] path) throws SettingNotFoundException {
        Element e = POINTERS.get(treePtr);
        for (int i = 0; e != null && path != null && i < path.length; i++) {
            e = ((Node) e).children.get(path[i]);
            e = e instanceof Node ? e : null;
        }
        if (e == null) {
            throw new SettingNotFoundException(fullName(path, null));
        }
        return (Node) e;
    }

    private static synchronized Element child(long treePtr, String[] path, String name) throws SettingNotFoundException {
        Element e = node(treePtr, path).children.get(name);
        if (e == null) {
            throw new SettingNotFoundException(fullName(path, name));
        }
        return e;
    }

    private static Key key(long treePtr, String[] path, String name) throws SettingNotFoundException {
        Element e = child(treePtr, path, name);
        if (!(e instanceof Key)) {
            throw new SettingNotFoundException(fullName(path, name));
        }
        return (Key) e;
    }

    /** "default", where a plain set writes, is the user level here */
    private static SettingLevel level(String level) {
        SettingLevel l = level == null ? SettingLevel.DEFAULT : SettingLevel.getLevel(level);
        return l == SettingLevel.DEFAULT ? SettingLevel.USER : l;
    }

    private static void checkName(String name) {
        if (!nativeIsKeyNameValid(name)) {
            throw new SettingNameRuntimeException(name);
        }
    }

    // ---- listeners

    /** Tells the listeners of the changed key and of every node above it, outside the lock. */
    private static void fire(long treePtr, String[] path, String name, boolean isChildNode, Change change) {
        List<Object[]> listeners = new ArrayList<Object[]>();
        synchronized (NativeSettingsTree.class) {
            Element e = POINTERS.get(treePtr);
            listeners.addAll(e.listeners);
            for (int i = 0; e != null && path != null && i < path.length; i++) {
                e = ((Node) e).children.get(path[i]);
                if (e != null) {
                    listeners.addAll(e.listeners);
                }
            }
            if (e instanceof Node && ((Node) e).children.get(name) instanceof Key) {
                listeners.addAll(((Node) e).children.get(name).listeners);
            }
        }
        String[] parent = path == null ? new String[0] : path;
        for (Object[] l : listeners) {
            SettingListener listener = (SettingListener) l[1];
            SettingChangeEvent event = listener.createEvent(l[0], parent, name, null, isChildNode);
            if (change == Change.ADDED) {
                listener.settingAdded(event);
            } else if (change == Change.REMOVED) {
                listener.settingRemoved(event);
            } else {
                listener.settingChanged(event);
            }
        }
    }

    static void nativeAddRemoveListener(Object setting, long treePtr, String[] path, String name,
                                        SettingListener listener) throws SettingNotFoundException {
        Element e = name == null ? node(treePtr, path) : child(treePtr, path, name);
        synchronized (NativeSettingsTree.class) {
            if (setting != null) {
                e.listeners.add(new Object[] {setting, listener});
            } else {
                e.listeners.removeIf(l -> l[1] == listener);
            }
        }
    }

    // ---- values

    @SuppressWarnings({"unchecked", "rawtypes"})
    static synchronized SettingInfo nativeGet(long treePtr, String[] path, String name, String level)
        throws SettingNotFoundException {
        Key key = key(treePtr, path, name);
        Object value = level == null ? key.active() : key.values.get(level(level));
        SettingInfo info = new SettingInfo(key.type);
        info.setValue(value);
        return info;
    }

    static synchronized String nativeGetLevel(long treePtr, String[] path, String name) throws SettingNotFoundException {
        Key key = key(treePtr, path, name);
        SettingLevel level = key.activeLevel();
        return (level == null ? key.addedLevel : level).value();
    }

    static void nativeSet(long context, long treePtr, String[] path, String name, SettingInfo<?> info, String level)
        throws SettingValidationException, SettingNotFoundException {
        Key key = key(treePtr, path, name);
        Object value = info.getValue();
        if (value != null && !key.type.isInstance(value)) {
            throw new SettingUnsupportedTypeRuntimeException(value.getClass(), null, name);
        }
        if (key.validator != null) {
            SettingValidationException refused;
            try {
                refused = (SettingValidationException) key.validator.invoke(null, new Setting<Object>(name, value), value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (refused != null) {
                throw refused;
            }
        }
        synchronized (NativeSettingsTree.class) {
            key.values.put(level(level), value);
        }
        fire(treePtr, path, name, false, Change.CHANGED);
    }

    static void nativeUnset(long treePtr, String[] path, String name, String level) throws SettingNotFoundException {
        Key key = key(treePtr, path, name);
        synchronized (NativeSettingsTree.class) {
            key.values.remove(level(level));
        }
        fire(treePtr, path, name, false, Change.CHANGED);
    }

    static synchronized boolean nativeIsSet(long treePtr, String[] path, String name, String level) {
        try {
            return key(treePtr, path, name).values.containsKey(level(level));
        } catch (SettingNotFoundException e) {
            return false;
        }
    }

    // ---- structure

    static boolean nativeIsKeyNameValid(String name) {
        return name != null && NAME.matcher(name).matches();
    }

    static synchronized boolean nativeExists(long treePtr, String[] path, String name) {
        try {
            return name == null ? node(treePtr, path) != null : child(treePtr, path, name) != null;
        } catch (SettingNotFoundException e) {
            return false;
        }
    }

    static boolean nativeIsChildNode(long treePtr, String[] path, String name) throws SettingNotFoundException {
        return child(treePtr, path, name) instanceof Node;
    }

    static synchronized String[] nativeGetChildren(long treePtr, String[] path, int filter) throws SettingNotFoundException {
        List<String> names = new ArrayList<String>();
        for (Map.Entry<String, Element> e : node(treePtr, path).children.entrySet()) {
            if (filter == 0 || (filter < 0) == (e.getValue() instanceof Node)) {
                names.add(e.getKey());
            }
        }
        return names.toArray(new String[0]);
    }

    static void nativeAddNode(long treePtr, String[] path, String name, String className, String methodName,
                              boolean recursive) throws SettingNotFoundException, SettingNameDuplicationException {
        checkName(name);
        Node parent;
        synchronized (NativeSettingsTree.class) {
            if (recursive) {
                parent = POINTERS.get(treePtr);
                for (int i = 0; path != null && i < path.length; i++) {
                    parent = addChildNode(parent, path[i]);
                }
            } else {
                parent = node(treePtr, path);
            }
            if (parent.children.containsKey(name)) {
                if (recursive && parent.children.get(name) instanceof Node) {
                    return;
                }
                throw new SettingNameDuplicationException(fullName(path, name));
            }
            addChildNode(parent, name);
        }
        fire(treePtr, path, name, true, Change.ADDED);
    }

    private static Node addChildNode(Node parent, String name) {
        Element e = parent.children.get(name);
        if (!(e instanceof Node)) {
            checkName(name);
            e = new Node();
            parent.children.put(name, e);
        }
        return (Node) e;
    }

    static void nativeAddKey(long treePtr, String[] path, String name, SettingInfo<?> setting, String level,
                             String className, String methodName) throws SettingNotFoundException, SettingNameDuplicationException {
        checkName(name);
        Class<?> type = setting.getType();
        Class<?> element = type.isArray() ? type.getComponentType() : type;
        if (!(element == String.class || element == Boolean.class || element == Character.class
              || Number.class.isAssignableFrom(element) && element.getName().startsWith("java.lang."))) {
            throw new SettingUnsupportedTypeRuntimeException(type, null, name);
        }
        Method validator = null;
        if (className != null) {
            try {
                validator = Class.forName(className).getMethod(methodName, Setting.class, Object.class);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
        synchronized (NativeSettingsTree.class) {
            Node parent = node(treePtr, path);
            if (parent.children.containsKey(name)) {
                throw new SettingNameDuplicationException(fullName(path, name));
            }
            Key key = new Key(type, level(level), validator);
            if (setting.getValue() != null) {
                key.values.put(level(level), setting.getValue());
            }
            parent.children.put(name, key);
        }
        fire(treePtr, path, name, false, Change.ADDED);
    }

    static void nativeDelete(long treePtr, String[] path, String name) throws SettingNotFoundException {
        boolean isNode;
        synchronized (NativeSettingsTree.class) {
            isNode = child(treePtr, path, name) instanceof Node;
        }
        fire(treePtr, path, name, isNode, Change.REMOVED);
        synchronized (NativeSettingsTree.class) {
            node(treePtr, path).children.remove(name);
        }
    }

    static void nativeCopySubtree(long targetTreePtr, String[] targetPath, long sourceTreePtr, String[] sourcePath,
                                  String level) throws SettingNotFoundException {
        copy(node(sourceTreePtr, sourcePath), node(targetTreePtr, targetPath), level(level));
    }

    private static synchronized void copy(Node source, Node target, SettingLevel level) {
        for (Map.Entry<String, Element> e : source.children.entrySet()) {
            if (e.getValue() instanceof Node) {
                copy((Node) e.getValue(), addChildNode(target, e.getKey()), level);
            } else {
                Key from = (Key) e.getValue();
                Element to = target.children.get(e.getKey());
                if (!(to instanceof Key)) {
                    to = new Key(from.type, level, from.validator);
                    target.children.put(e.getKey(), to);
                }
                if (from.active() != null) {
                    ((Key) to).values.put(level, from.active());
                }
            }
        }
    }

    // ---- factory settings

    /** @return the toolbox folder of the MATLAB root named by the property matlab.root or MATLAB_ROOT */
    static String nativeGetFactoryDir(long treePtr) {
        String root = System.getProperty("matlab.root", System.getenv("MATLAB_ROOT"));
        return root == null ? null : new File(root, "toolbox").getPath();
    }

    static UnsignedInteger nativeGetFactoryFileVersionNumber(long treePtr, String[] path) {
        return new UnsignedInteger(0);
    }
}
