/*
 * Stand-in for MathWorks' mwswing key-binding library (outside code): checks of an action's
 * properties and bindings; a mismatch throws AssertionError.
 */
package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.MJAbstractAction;

import java.util.Collection;
import java.util.Objects;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

public final class TestActionUtils {

    private TestActionUtils() {
    }

    /**
     * Checks that each set binds <b>actionKey</b> to the key sequence and, for the current set, that
     * the input map maps a single key stroke to it.
     */
    public static void checkInputMap(Collection<KeyBindingSet> sets, KeyBindingManager manager, InputMap inputMap,
                                     String actionKey, KeyStroke... keys) {
        KeyStrokeList expected = new KeyStrokeList(keys);
        for (KeyBindingSet set : sets) {
            if (!manager.getKeyStrokeLists(set, actionKey).contains(expected)) {
                throw new AssertionError(set.getName() + " does not bind " + actionKey + " to " + expected);
            }
            if (set == manager.getCurrentKeyBindingSet() && keys.length == 1 && !actionKey.equals(inputMap.get(keys[0]))) {
                throw new AssertionError("The input map does not map " + expected + " to " + actionKey);
            }
        }
    }

    /**
     * Checks the action's name, description, mnemonic, icon and help target, and that in each set it
     * is bound to <b>keys</b> (to nothing when keys is null).
     */
    public static void checkActionProperties(Collection<KeyBindingSet> sets, KeyBindingManager manager,
                                             MJAbstractAction action, String name, String description, char mnemonic,
                                             KeyStrokeList keys, String helpTarget, Icon icon) {
        check(action, "name", name, action.getValue(Action.NAME));
        check(action, "description", description, action.getValue(Action.SHORT_DESCRIPTION));
        check(action, "mnemonic", mnemonic == '\0' ? null : (int) mnemonic, action.getValue(Action.MNEMONIC_KEY));
        check(action, "icon", icon, action.getValue(Action.SMALL_ICON));
        check(action, "help target", helpTarget, action.getHelpTarget());
        for (KeyBindingSet set : sets) {
            Collection<KeyStrokeList> bound = manager.getKeyStrokeLists(set, action.getActionID());
            if (keys == null ? !bound.isEmpty() : !bound.contains(keys)) {
                throw new AssertionError(set.getName() + " binds " + action.getActionID() + " to " + bound + ", expected " + keys);
            }
        }
    }

    private static void check(MJAbstractAction action, String what, Object expected, Object actual) {
        if (!Objects.equals(expected, actual)) {
            throw new AssertionError(action.getActionID() + ": " + what + " is " + actual + ", expected " + expected);
        }
    }
}
