/*
 * Static helpers for Swing unit tests that check standard editing, file, print and help actions
 * against each key binding set. Each public test method first checks that the action is registered
 * under its key in the given action map. It then calls a private do... helper once per group of
 * binding sets (legacy, Windows, Mac, Emacs), passing the keystrokes that group expects. The
 * helpers pass a fixed name, description, mnemonic and icon to checkInputMapAndActionProperties or
 * straight to TestActionUtils.checkActionProperties, in both cases with the manager from
 * MatlabKeyBindings.getManager(). A null action map, input map, component or keystroke list skips
 * the matching map check instead of failing, so callers can test only an action's properties.
 */
package com.mathworks.services.binding;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.VariableIcon;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyBindingSet;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.TestActionUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import static com.mathworks.mwswing.binding.KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK;
import static com.mathworks.mwswing.binding.TestActionUtils.checkInputMap;
import static com.mathworks.util.PlatformInfo.isMacintosh;
import static java.awt.event.KeyEvent.CTRL_MASK;
import static java.awt.event.KeyEvent.VK_A;
import static java.awt.event.KeyEvent.VK_C;
import static java.awt.event.KeyEvent.VK_D;
import static java.awt.event.KeyEvent.VK_DELETE;
import static java.awt.event.KeyEvent.VK_F;
import static java.awt.event.KeyEvent.VK_H;
import static java.awt.event.KeyEvent.VK_MINUS;
import static java.awt.event.KeyEvent.VK_N;
import static java.awt.event.KeyEvent.VK_O;
import static java.awt.event.KeyEvent.VK_P;
import static java.awt.event.KeyEvent.VK_S;
import static java.awt.event.KeyEvent.VK_SLASH;
import static java.awt.event.KeyEvent.VK_V;
import static java.awt.event.KeyEvent.VK_W;
import static java.awt.event.KeyEvent.VK_X;
import static java.awt.event.KeyEvent.VK_Y;
import static java.awt.event.KeyEvent.VK_Z;
import static javax.swing.KeyStroke.getKeyStroke;

/**
 * MatlabTestActionUtils is a class containing static utility methods for MATLAB Swing unit tests.
 */
public class MatlabTestActionUtils {
    /**
     * Built once, when the class is initialised, by looking up the platform legacy set ID in the
     * shared manager, so loading this class already calls MatlabKeyBindings.getManager(). The
     * result is an unmodifiable one-element view, and every test passes it wherever legacy
     * bindings are expected.
     */
    public static final Collection<KeyBindingSet> LEGACY_SETS = Collections.unmodifiableCollection(
          Arrays.asList(MatlabKeyBindings.getManager().getKeyBindingSet(MatlabKeyBindings.getPlatformLegacySetID())));

    /**
     * Single-set groups of the default binding sets. Each is an unmodifiable view, so a test
     * cannot change which sets a later check covers.
     */
    public static final Collection<KeyBindingSet> EMACS = Collections.unmodifiableCollection(
          Arrays.asList(DefaultKeyBindingSet.EMACS));

    public static final Collection<KeyBindingSet> WINDOWS = Collections.unmodifiableCollection(
            Arrays.asList(DefaultKeyBindingSet.WINDOWS));

    public static final Collection<KeyBindingSet> MAC = Collections.unmodifiableCollection(
            Arrays.asList(DefaultKeyBindingSet.MAC));

    /**
     * Combined groups let one call check a keystroke shared by several sets, for example
     * menu-shortcut plus C for copy in both the Windows and Mac sets.
     */
    public static final Collection<KeyBindingSet> WINDOWS_AND_MAC = Collections.unmodifiableCollection(
            Arrays.asList(DefaultKeyBindingSet.WINDOWS, DefaultKeyBindingSet.MAC));

    public static final Collection<KeyBindingSet> WINDOWS_AND_EMACS = Collections.unmodifiableCollection(
          Arrays.asList(DefaultKeyBindingSet.WINDOWS, DefaultKeyBindingSet.EMACS));

    /**
     * All three default sets without the legacy set. It is used where a binding is identical in
     * every new set, such as F1 for help on selection, or plain Delete when running on the Mac.
     */
    public static final Collection<KeyBindingSet> ALL_NEW_SETS = Collections.unmodifiableCollection(
          Arrays.asList(DefaultKeyBindingSet.WINDOWS, DefaultKeyBindingSet.EMACS, DefaultKeyBindingSet.MAC));

    /**
     * Private constructor, since only static members are offered.
     */
    private MatlabTestActionUtils() {
    }

    /**
     * Convenience form that also checks the legacy Ctrl+Insert input-map binding.
     */
    public static void testCopyAction(MJAbstractAction action, String helpId, ActionMap actionMap, InputMap inputMap) {
        testCopyAction(action, helpId, actionMap, inputMap, true);
    }

    /**
     * Copy must be registered under both copy-to-clipboard and copy in the action map. The checks
     * run in order: action map, then the main stroke for each set group, then extra bindings that
     * belong to one set and are checked only in the input map.
     */
    public static void testCopyAction(MJAbstractAction action, String helpId, ActionMap actionMap, InputMap inputMap, boolean testLegacy) {
        final String actionKey = "copy-to-clipboard";
        checkActionMapEntry(action, actionMap, actionKey);
        checkActionMapEntry(action, actionMap, "copy");

        // Legacy and Windows/Mac share the menu-shortcut C stroke, but they are checked in
        // separate calls, each against its own set collection.
        doCopyActionTest(LEGACY_SETS, new KeyStrokeList(getKeyStroke(VK_C, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
        doCopyActionTest(WINDOWS_AND_MAC, new KeyStrokeList(getKeyStroke(VK_C, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
        // Emacs copy is Alt+W here. The Meta+W variant below is checked only in the input map, not
        // among the action's expected keystrokes.
        doCopyActionTest(EMACS, new KeyStrokeList(getKeyStroke(VK_W, KeyEvent.ALT_MASK)), inputMap, actionKey, action, helpId);

        // Every secondary stroke is an input-map-only check, so the whole block is skipped when no
        // input map is given.
        if (inputMap != null) {
            checkInputMap(EMACS, MatlabKeyBindings.getManager(), inputMap, "copy-to-clipboard", getKeyStroke(VK_W, KeyEvent.META_MASK));

            // Callers pass testLegacy false to skip the legacy Ctrl+Insert check. Windows still
            // expects Insert with the menu-shortcut mask.
            if (testLegacy) {
                checkInputMap(LEGACY_SETS, MatlabKeyBindings.getManager(), inputMap, "copy-to-clipboard", getKeyStroke(KeyEvent.VK_INSERT,
                        KeyEvent.CTRL_MASK));                
            }

            checkInputMap(WINDOWS, MatlabKeyBindings.getManager(), inputMap, "copy-to-clipboard", getKeyStroke(KeyEvent.VK_INSERT, MENU_SHORTCUT_KEY_MASK));
        }
    }

    //Legacy, Windows Bindings
    //CTRL + C
    private static void doCopyActionTest(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, InputMap inputMap, String actionKey, MJAbstractAction action, String helpId) {
        // Copy's name and description are fixed as Copy, with mnemonic C and the common copy icon.
        // Only the set group, keys and help ID change from call to call.
        checkInputMapAndActionProperties(inputMap, actionKey, keyBindingSets, action, "Copy", "Copy", 'C', keys, helpId, CommonIcon.COPY.getIcon());
    }

    /**
     * Same shape as copy: two action-map keys, three set groups, then a Windows-only Shift+Delete
     * input-map binding. Emacs cut is Ctrl+W, whereas Emacs copy uses Alt+W.
     */
    public static void testCutAction(MJAbstractAction action, String helpId, ActionMap actionMap, InputMap inputMap) {
        final String actionKey = "cut-to-clipboard";
        checkActionMapEntry(action, actionMap, actionKey);
        checkActionMapEntry(action, actionMap, "cut");

        doCutActionTest(LEGACY_SETS, new KeyStrokeList(getKeyStroke(VK_X, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
        doCutActionTest(WINDOWS_AND_MAC, new KeyStrokeList(getKeyStroke(VK_X, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
        doCutActionTest(EMACS, new KeyStrokeList(getKeyStroke(VK_W, CTRL_MASK)), inputMap, actionKey, action, helpId);

        if (inputMap != null) {
            checkInputMap(WINDOWS, MatlabKeyBindings.getManager(), inputMap, "cut-to-clipboard", getKeyStroke(VK_DELETE, KeyEvent.SHIFT_MASK));
        }

    }

    //WINDOWS/LEGACY BINDINGS
    //CTRL + X
    private static void doCutActionTest(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, InputMap inputMap, String actionKey, MJAbstractAction action, String helpId) {
        // The expected mnemonic for Cut is T, so a change here must match the action under test.
        checkInputMapAndActionProperties(inputMap, actionKey, keyBindingSets, action, "Cut", "Cut", 'T', keys, helpId, CommonIcon.CUT.getIcon());
    }

    /**
     * Paste must be registered under paste-from-clipboard and paste. Emacs expects Ctrl+Y, and
     * Shift+Insert is checked as an extra input-map binding in both the legacy and Windows sets.
     */
    public static void testPasteAction(MJAbstractAction action, String helpId, ActionMap actionMap, InputMap inputMap) {
        final String actionKey = "paste-from-clipboard";
        checkActionMapEntry(action, actionMap, actionKey);
        checkActionMapEntry(action, actionMap, "paste");

        doPasteActionTest(LEGACY_SETS, new KeyStrokeList(getKeyStroke(VK_V, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
        doPasteActionTest(WINDOWS_AND_MAC, new KeyStrokeList(getKeyStroke(VK_V, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
        doPasteActionTest(EMACS, new KeyStrokeList(getKeyStroke(VK_Y, CTRL_MASK)), inputMap, actionKey, action, helpId);

        if (inputMap != null) {
            checkInputMap(LEGACY_SETS, MatlabKeyBindings.getManager(), inputMap, "paste-from-clipboard", getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.SHIFT_MASK));
            checkInputMap(WINDOWS, MatlabKeyBindings.getManager(), inputMap, "paste-from-clipboard", getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.SHIFT_MASK));
        }

    }

    //LEGACY, WINDOWS BINDINGS
    //CTRL + V
    private static void doPasteActionTest(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, InputMap inputMap, String actionKey, MJAbstractAction action, String helpId) {
        checkInputMapAndActionProperties(inputMap, actionKey, keyBindingSets, action, "Paste", "Paste", 'P', keys, helpId, CommonIcon.PASTE.getIcon());
    }

    /**
     * Defaults: name Delete Selection, description Delete, mnemonic D, no icon, and help ID
     * delete-next.
     */
    public static void testDeleteAction(MJAbstractAction action, ActionMap actionMap, InputMap inputMap) {
        testDeleteAction("Delete Selection", "Delete", 'D', null, "delete-next", action, actionMap, inputMap);
    }

    /**
     * Unlike copy, cut and paste, only the single delete-next action-map key is checked. Plain
     * Delete (modifier 0) is expected in the legacy set and in the new sets that the platform
     * selects.
     */
    public static void testDeleteAction(String name, String description, char mnemonic, Icon icon, String helpId, MJAbstractAction action, ActionMap actionMap, InputMap inputMap) {
        final String actionKey = "delete-next";
        checkActionMapEntry(action, actionMap, actionKey);

        //Test Legacy DELETE
        checkInputMapAndActionProperties(inputMap, actionKey, LEGACY_SETS, action, name, description, mnemonic, new KeyStrokeList(getKeyStroke(KeyEvent.VK_DELETE, 0)), helpId, icon);
        // The set group depends on the running platform. On the Mac all three new sets expect
        // plain Delete. Elsewhere only Windows and Emacs do, so the Mac set's properties are not
        // checked off the Mac.
        checkInputMapAndActionProperties(inputMap, actionKey, !PlatformInfo.isMacintosh() ? WINDOWS_AND_EMACS : ALL_NEW_SETS, action, name, description, mnemonic, new KeyStrokeList(getKeyStroke(KeyEvent.VK_DELETE, 0)), helpId, icon);

        if (inputMap != null) {
            // Ctrl+D is an extra Emacs binding on every platform, and also an extra Mac-set
            // binding when running on the Mac.
            checkInputMap(EMACS, MatlabKeyBindings.getManager(), inputMap, "delete-next", getKeyStroke(VK_D, CTRL_MASK));

            if (PlatformInfo.isMacintosh()) {
                checkInputMap(MAC, MatlabKeyBindings.getManager(), inputMap, "delete-next", getKeyStroke(VK_D, CTRL_MASK));
            }
        }
    }

    /**
     * Uses help target find-and-replace and passes no maps, so only the action properties are
     * compared for each group.
     */
    public static void testFindAction(MJAbstractAction action) throws Exception {
        testFindAction(action, "find-and-replace", null, null);
    }

    /**
     * Emacs uses Ctrl+H as its main find stroke. Windows also binds menu-shortcut plus H, which is
     * checked only in the input map.
     */
    public static void testFindAction(MJAbstractAction action, String helpTarget, ActionMap actionMap, InputMap inputMap) {
        final String actionKey = "find-and-replace";
        checkActionMapEntry(action, actionMap, actionKey);

        doFindActionTest(LEGACY_SETS, new KeyStrokeList(getKeyStroke(VK_F, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpTarget);
        doFindActionTest(WINDOWS_AND_MAC, new KeyStrokeList(getKeyStroke(VK_F, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpTarget);
        doFindActionTest(EMACS, new KeyStrokeList(getKeyStroke(VK_H, CTRL_MASK)), inputMap, actionKey, action, helpTarget);

        if (inputMap != null) {
            checkInputMap(WINDOWS, MatlabKeyBindings.getManager(), inputMap, actionKey, getKeyStroke(VK_H, MENU_SHORTCUT_KEY_MASK));
        }
    }

    //LEGACY, WINDOWS BINDINGS
    //CTRL + F
    private static void doFindActionTest(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, InputMap inputMap, String actionKey, MJAbstractAction action, String helpTarget) {
        // Name Find... and description Find text differ here, unlike most actions where the two
        // are equal.
        checkInputMapAndActionProperties(inputMap, actionKey, keyBindingSets, action, "Find...", "Find text", 'F', keys, helpTarget, CommonIcon.FIND.getIcon());
    }

    /**
     * Uses help ID print and passes no maps, so only the properties for each group are compared.
     */
    public static void testPrintAction(MJAbstractAction action) {
        testPrintAction(action, "print", null, null);
    }

    public static void testPrintAction(MJAbstractAction action, String helpId, ActionMap actionMap, InputMap inputMap) {
        final String actionKey = "print";
        checkActionMapEntry(action, actionMap, actionKey);

        doTestPrintAction(LEGACY_SETS, new KeyStrokeList(getKeyStroke(VK_P, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
        doTestPrintAction(WINDOWS_AND_MAC, new KeyStrokeList(getKeyStroke(VK_P, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
        // Emacs has no print stroke. With null keys the input-map check is skipped, and null is
        // passed on as the expected keystrokes.
        doTestPrintAction(EMACS, null, inputMap, actionKey, action, helpId);

    }

    //LEGACY, WINDOWS BINDINGS
    //CTRL + P
    private static void doTestPrintAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, InputMap inputMap, String actionKey, MJAbstractAction action, String helpId) {
        checkInputMapAndActionProperties(inputMap, actionKey, keyBindingSets, action, "Print...", "Print", 'P', keys, helpId, CommonIcon.PRINT.getIcon());
    }

    /**
     * Overload without a component, so only the action properties are checked.
     */
    public static void testPrintSelectionAction(MJAbstractAction action, String helpId) {
        testPrintSelectionAction(action, helpId, null);
    }

    /**
     * Only the Mac set has a print-selection stroke (menu-shortcut plus Alt plus P). Legacy,
     * Windows and Emacs are passed null keys.
     */
    public static void testPrintSelectionAction(MJAbstractAction action, String helpId, JComponent component) {
        doTestPrintSelection(LEGACY_SETS, null, action, helpId, component);
        doTestPrintSelection(WINDOWS_AND_EMACS, null, action, helpId, component);
        doTestPrintSelection(MAC, new KeyStrokeList(getKeyStroke(VK_P, KeyEvent.ALT_MASK + MENU_SHORTCUT_KEY_MASK)), action, helpId, component);
    }

    /**
     * Action properties are always checked. The component's action and input maps are checked only
     * when there is both a component and keys, which here means only the Mac call. The assert runs
     * only when assertions are enabled with -ea, unlike checkActionMapEntry, which throws
     * IllegalStateException either way.
     */
    private static void doTestPrintSelection(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, MJAbstractAction action, String helpId, JComponent component) {
        TestActionUtils.checkActionProperties(keyBindingSets, MatlabKeyBindings.getManager(), action, "Print Selection...", "Print selection", 'T', keys, helpId, null);

        if (component != null && keys != null) {
            String actionKey = "print-selection";
            assert action.equals(component.getActionMap().get(actionKey)) : actionKey + " is not in action map";
            TestActionUtils.checkInputMap(keyBindingSets, MatlabKeyBindings.getManager(), component.getInputMap(), actionKey, keys.toKeyStrokeArray());
        }
    }

    public static void testPageSetupAction(MJAbstractAction action, String helpId) {
        testPageSetupAction(action, helpId, null);
    }

    /**
     * Mirrors print selection: only the Mac set carries a stroke (menu-shortcut plus Shift plus
     * P), the action-map key is show-page-setup and the mnemonic is G.
     */
    public static void testPageSetupAction(MJAbstractAction action, String helpId, JComponent component) {
        doTestPageSetup(LEGACY_SETS, null, action, helpId, component);
        doTestPageSetup(WINDOWS_AND_EMACS, null, action, helpId, component);
        doTestPageSetup(MAC, new KeyStrokeList(getKeyStroke(VK_P, KeyEvent.SHIFT_MASK + MENU_SHORTCUT_KEY_MASK)), action, helpId, component);
    }

    private static void doTestPageSetup(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, MJAbstractAction action, String helpId, JComponent component) {
        TestActionUtils.checkActionProperties(keyBindingSets, MatlabKeyBindings.getManager(), action, "Page Setup...", "Page setup", 'G', keys, helpId, null);

        if (component != null && keys != null) {
            String actionKey = "show-page-setup";
            assert action.equals(component.getActionMap().get(actionKey)) : actionKey + " is not in action map";
            TestActionUtils.checkInputMap(keyBindingSets, MatlabKeyBindings.getManager(), component.getInputMap(), actionKey, keys.toKeyStrokeArray());
        }
    }

    /**
     * Select all must be registered under select-all and selectAll. Emacs expects the two-stroke
     * sequence Ctrl+X then H, passed as a single KeyStrokeList.
     */
    public static void testSelectAllAction(MJAbstractAction action, String helpId, ActionMap actionMap, InputMap inputMap) {
        final String actionKey = "select-all";
        checkActionMapEntry(action, actionMap, actionKey);
        checkActionMapEntry(action, actionMap, "selectAll");

        doTestSelectAllAction(LEGACY_SETS, new KeyStrokeList(getKeyStroke(VK_A, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
        doTestSelectAllAction(WINDOWS_AND_MAC, new KeyStrokeList(getKeyStroke(VK_A, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);

        //CTRL + X, H
        doTestSelectAllAction(EMACS, new KeyStrokeList(getKeyStroke(VK_X, CTRL_MASK), getKeyStroke(VK_H, 0)), inputMap, actionKey, action, helpId);
    }

    //LEGACY, WINDOWS BINDINGS
    //CTRL + A
    private static void doTestSelectAllAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, InputMap inputMap, String actionKey, MJAbstractAction action, String helpId) {
        // Select All has no expected icon, so null is passed.
        checkInputMapAndActionProperties(inputMap, actionKey, keyBindingSets, action, "Select All", "Select All", 'S', keys, helpId, null);
    }

    /**
     * The legacy keystrokes and the icon come from the caller. Each new set has its own fixed
     * stroke: Windows menu-shortcut plus D, Mac the same plus Shift, Emacs plain F4.
     */
    public static void testOpenSelectionAction(MJAbstractAction action, String helpTarget, KeyStrokeList keys, ActionMap actionMap, InputMap inputMap, Icon icon) {
        final String actionKey = "open-selection";
        checkActionMapEntry(action, actionMap, actionKey);

        doTestOpenSelectionAction(LEGACY_SETS, keys, icon, inputMap, actionKey, action, helpTarget);
        doTestOpenSelectionAction(WINDOWS, new KeyStrokeList(getKeyStroke(VK_D, MENU_SHORTCUT_KEY_MASK)), icon, inputMap, actionKey, action, helpTarget);
        doTestOpenSelectionAction(MAC, new KeyStrokeList(getKeyStroke(VK_D, MENU_SHORTCUT_KEY_MASK + KeyEvent.SHIFT_MASK)), icon, inputMap, actionKey, action, helpTarget);
        doTestOpenSelectionAction(EMACS, new KeyStrokeList(getKeyStroke(KeyEvent.VK_F4, 0)), icon, inputMap, actionKey, action, helpTarget);
    }

    //Legacy, WINDOWS BINDINGS
    //CTRL + D
    private static void doTestOpenSelectionAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, Icon icon, InputMap inputMap, String actionKey, MJAbstractAction action, String helpId) {
        // Expected name Open Selection, mnemonic E. The icon is whatever the public caller
        // supplied.
        checkInputMapAndActionProperties(inputMap, actionKey, keyBindingSets, action, "Open Selection", "Open selection", 'E', keys, helpId, icon);
    }

    /**
     * The legacy stroke comes from the caller, and all three new sets expect plain F1. Both groups
     * are passed '\0' as the mnemonic and no icon.
     */
    public static void testHelpOnSelectionAction(MJAbstractAction action, ActionMap actionMap, InputMap inputMap, String helpId, KeyStrokeList keys) {
        final String actionKey = "help-on-selection";
        checkActionMapEntry(action, actionMap, actionKey);

        checkInputMapAndActionProperties(inputMap, actionKey, LEGACY_SETS, action, "Help on Selection", "Help on Selection", '\0', keys, helpId, null);
        checkInputMapAndActionProperties(inputMap, actionKey, ALL_NEW_SETS, action, "Help on Selection", "Help on Selection", '\0', new KeyStrokeList(getKeyStroke(KeyEvent.VK_F1, 0)), helpId, null);
    }
    
    public static void testEvaluateSelectionAction(MJAbstractAction action, ActionMap actionMap, InputMap inputMap) {
        final String actionKey = "evaluate-selection";
        checkActionMapEntry(action, actionMap, actionKey);

        //Legacy Bindings
        KeyStroke evaluateSelectionKeyStroke = getKeyStroke(isMacintosh() ? KeyEvent.VK_F7 : KeyEvent.VK_F9, isMacintosh() ? KeyEvent.SHIFT_MASK : 0);
        // The legacy stroke is chosen by platform: Shift+F7 on the Mac, F9 with modifier 0
        // elsewhere. This matches the Mac group and the Windows/Emacs group below.
        doTestEvaluateSelectionAction(LEGACY_SETS, new KeyStrokeList(evaluateSelectionKeyStroke), inputMap, actionKey, action);
        doTestEvaluateSelectionAction(WINDOWS_AND_EMACS, new KeyStrokeList(getKeyStroke(KeyEvent.VK_F9, 0)), inputMap, actionKey, action);
        doTestEvaluateSelectionAction(MAC, new KeyStrokeList(getKeyStroke(KeyEvent.VK_F7, KeyEvent.SHIFT_MASK)), inputMap, actionKey, action);
    }

    private static void doTestEvaluateSelectionAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, InputMap inputMap, String actionKey, MJAbstractAction action) {
        // The help target is always evaluate-selection, not a caller value;
        // doTestEvaluateSelectionAction takes no help parameter.
        checkInputMapAndActionProperties(inputMap, actionKey, keyBindingSets, action, "Evaluate Selection", "Evaluate Selection", 'E', keys, "evaluate-selection", null);
    }

    /**
     * Name, description and mnemonic come from the caller, while the icon and action-map key
     * new-mfile are fixed. Emacs is passed null keys, so only its properties are checked.
     */
    public static void testNewAction(MJAbstractAction action, String name, String description, char mnemonic, String helpId, ActionMap actionMap, InputMap inputMap) {
        final String actionKey = "new-mfile";
        checkActionMapEntry(action, actionMap, actionKey);

        checkInputMapAndActionProperties(inputMap, actionKey, LEGACY_SETS, action, name, description, mnemonic, new KeyStrokeList(getKeyStroke(VK_N, MENU_SHORTCUT_KEY_MASK)), helpId, CommonIcon.NEW.getIcon());
        checkInputMapAndActionProperties(inputMap, actionKey, WINDOWS_AND_MAC, action, name, description, mnemonic, new KeyStrokeList(getKeyStroke(VK_N, MENU_SHORTCUT_KEY_MASK)), helpId, CommonIcon.NEW.getIcon());
        checkInputMapAndActionProperties(inputMap, actionKey, EMACS, action, name, description, mnemonic, null, helpId, CommonIcon.NEW.getIcon());
    }

    /**
     * Convenience form that includes the legacy check.
     */
    public static void testOpenAction(MJAbstractAction action, String description, String helpTarget) {
        testOpenAction(action, description, helpTarget, true);
    }

    /**
     * No action map or input map is involved. Only the action properties are compared, and the
     * legacy group is skipped when testLegacy is false.
     */
    public static void testOpenAction(MJAbstractAction action, String description, String helpTarget, boolean testLegacy) {
        if (testLegacy) {
            doTestOpenAction(LEGACY_SETS, new KeyStrokeList(getKeyStroke(VK_O, MENU_SHORTCUT_KEY_MASK)), action, description, helpTarget);
        }
        doTestOpenAction(WINDOWS_AND_MAC, new KeyStrokeList(getKeyStroke(VK_O, MENU_SHORTCUT_KEY_MASK)), action, description, helpTarget);
        // Emacs open is the sequence Ctrl+X followed by Ctrl+F.
        doTestOpenAction(EMACS, new KeyStrokeList(getKeyStroke(VK_X, CTRL_MASK), getKeyStroke(VK_F, CTRL_MASK)), action, description, helpTarget);
    }

    //LEGACY, WINDOWS BINDINGS
    //CTRL + O
    private static void doTestOpenAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, MJAbstractAction action, String description, String helpTarget) {
        // The description comes from the caller, while the name is fixed as Open... with mnemonic
        // O.
        TestActionUtils.checkActionProperties(keyBindingSets, MatlabKeyBindings.getManager(), action, "Open...", description, 'O', keys, helpTarget, CommonIcon.OPEN.getIcon());
    }

    /**
     * Windows expects menu-shortcut plus Y. Mac and Emacs both expect menu-shortcut plus Shift
     * plus Z, passed in separate calls.
     */
    public static void testRedoAction(MJAbstractAction action, String helpId, ActionMap actionMap, InputMap inputMap) {
        final String actionKey = "redo";
        checkActionMapEntry(action, actionMap, actionKey);

        doRedoActionTest(LEGACY_SETS, new KeyStrokeList(getKeyStroke(VK_Y, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
        doRedoActionTest(WINDOWS, new KeyStrokeList(getKeyStroke(VK_Y, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
        doRedoActionTest(MAC, new KeyStrokeList(getKeyStroke(VK_Z, KeyEvent.SHIFT_MASK + MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
        doRedoActionTest(EMACS, new KeyStrokeList(getKeyStroke(VK_Z, KeyEvent.SHIFT_MASK + MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
                    
        // Windows has two extra input-map strokes for redo: menu-shortcut plus Shift plus Z, and
        // Alt+Shift+Backspace.
        if (inputMap != null) {
            checkInputMap(WINDOWS, MatlabKeyBindings.getManager(), inputMap, actionKey, getKeyStroke(KeyEvent.VK_Z, KeyEvent.SHIFT_MASK + MENU_SHORTCUT_KEY_MASK));
            checkInputMap(WINDOWS, MatlabKeyBindings.getManager(), inputMap, actionKey, getKeyStroke(KeyEvent.VK_BACK_SPACE, KeyEvent.ALT_MASK + KeyEvent.SHIFT_MASK));
        }
    }

    //LEGACY, WINDOWS BINDINGS
    //CTRL + Y
    // SHIFT + CTRL + Z
    private static void doRedoActionTest(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, InputMap inputMap, String actionKey, MJAbstractAction action, String helpId) {
        checkInputMapAndActionProperties(inputMap, actionKey, keyBindingSets, action, "Redo", "Redo", 'R', keys, helpId, CommonIcon.REDO.getIcon());
    }

    /**
     * Emacs expects Ctrl+Shift+Minus as its main undo stroke. The extra input-map checks add
     * Alt+Backspace for Windows, and Ctrl+Underscore plus the sequence Ctrl+X then U for Emacs.
     */
    public static void testUndoAction(MJAbstractAction action, String helpId, ActionMap actionMap, InputMap inputMap) {
        final String actionKey = "undo";
        checkActionMapEntry(action, actionMap, actionKey);

        doUndoActionTest(LEGACY_SETS, new KeyStrokeList(getKeyStroke(VK_Z, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
        doUndoActionTest(WINDOWS_AND_MAC, new KeyStrokeList(getKeyStroke(VK_Z, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId);
        doUndoActionTest(EMACS, new KeyStrokeList(getKeyStroke(VK_MINUS, KeyEvent.SHIFT_MASK + CTRL_MASK)), inputMap, actionKey, action, helpId);

        if (inputMap != null) {
            checkInputMap(WINDOWS, MatlabKeyBindings.getManager(), inputMap, actionKey, getKeyStroke(KeyEvent.VK_BACK_SPACE, KeyEvent.ALT_MASK));
            checkInputMap(EMACS, MatlabKeyBindings.getManager(), inputMap, actionKey, getKeyStroke(KeyEvent.VK_UNDERSCORE, KeyEvent.CTRL_MASK));
            checkInputMap(EMACS, MatlabKeyBindings.getManager(), inputMap, actionKey, getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK), getKeyStroke(KeyEvent.VK_U, 0));
        }
    }

    //LEGACY, WINDOWS BINDINGS
    //CTRL + Z
    private static void doUndoActionTest(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, InputMap inputMap, String actionKey, MJAbstractAction action, String helpId) {
        checkInputMapAndActionProperties(inputMap, actionKey, keyBindingSets, action, "Undo", "Undo", 'U', keys, helpId, CommonIcon.UNDO.getIcon());
    }

    /**
     * Defaults: the common save icon, no component, action key save, and the legacy group
     * included.
     */
    public static void testSaveAction(MJAbstractAction action, String helpId) {
        testSaveAction(action, helpId, CommonIcon.SAVE.getIcon(), null, "save");
    }

    /**
     * Same defaults, but the caller decides whether the legacy group is checked.
     */
    public static void testSaveAction(MJAbstractAction action, String helpId, boolean testLegacy) {
        testSaveAction(action, helpId, CommonIcon.SAVE.getIcon(), null, "save", testLegacy);
    }
    
    /**
     * Public form with a custom icon, component and action key, with the legacy group always
     * checked.
     */
    public static void testSaveAction(MJAbstractAction action, String helpId, Icon icon, JComponent component, String actionKey) {
        testSaveAction(action, helpId, icon, component, actionKey, true);
    }
    
    /**
     * Both the input map and the action map come from the component. With a null component both
     * map checks are skipped and only the properties are compared.
     */
    private static void testSaveAction(MJAbstractAction action, String helpId, Icon icon, JComponent component, String actionKey, boolean testLegacy) {
        InputMap inputMap = component == null ? null : component.getInputMap();

        if (component != null) {
            checkActionMapEntry(action, component.getActionMap(), actionKey);
        }

        if (testLegacy) {
            doSaveActionTest(LEGACY_SETS, new KeyStrokeList(getKeyStroke(VK_S, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId, icon);
        }
        doSaveActionTest(WINDOWS_AND_MAC, new KeyStrokeList(getKeyStroke(VK_S, MENU_SHORTCUT_KEY_MASK)), inputMap, actionKey, action, helpId, icon);
        // Emacs save is Ctrl+X followed by Ctrl+S.
        doSaveActionTest(EMACS, new KeyStrokeList(getKeyStroke(VK_X, CTRL_MASK), getKeyStroke(VK_S, CTRL_MASK)), inputMap, actionKey, action, helpId, icon);
    }

    //LEGACY, WINDOWS BINDINGS
    //CTRL + S
    private static void doSaveActionTest(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, InputMap inputMap, String actionKey, MJAbstractAction action, String helpId, Icon icon) {
        checkInputMapAndActionProperties(inputMap, actionKey, keyBindingSets, action, "Save", "Save", 'S', keys, helpId, icon);
    }

    /**
     * Convenience form that includes the legacy group.
     */
    public static void testSaveAsAction(MJAbstractAction action, String helpId, JComponent component) {
        testSaveAsAction(action, helpId, component, true);
    }

    /**
     * Legacy and Windows have no Save As stroke and are passed null keys. Emacs expects Ctrl+X
     * then Ctrl+W, and Mac expects menu-shortcut plus Shift plus S.
     */
    public static void testSaveAsAction(MJAbstractAction action, String helpId, JComponent component, boolean testLegacy) {
        if (testLegacy){
            doTestSaveAsAction(LEGACY_SETS, null, action, helpId, component);
        }
        doTestSaveAsAction(WINDOWS, null, action, helpId, component);
        doTestSaveAsAction(EMACS, new KeyStrokeList(getKeyStroke(VK_X, CTRL_MASK), getKeyStroke(VK_W, CTRL_MASK)), action, helpId, component);
        doTestSaveAsAction(MAC, new KeyStrokeList(getKeyStroke(VK_S, KeyEvent.SHIFT_MASK + MENU_SHORTCUT_KEY_MASK)), action, helpId, component);
    }

    /**
     * Unlike print selection, the save-as action-map assertion runs whenever a component is given,
     * even for groups with null keys. The input map is checked only when keys exist. The assert
     * has effect only with assertions enabled.
     */
    private static void doTestSaveAsAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, MJAbstractAction action, String helpId, JComponent component) {
        TestActionUtils.checkActionProperties(keyBindingSets, MatlabKeyBindings.getManager(), action, "Save As...", "Save as", 'A', keys, helpId, CommonIcon.SAVE_AS.getIcon());
        if (component != null) {
            String actionKey = "save-as";
            assert action.equals(component.getActionMap().get(actionKey)) : actionKey + "  is not in action map";

            if (keys != null) {
                TestActionUtils.checkInputMap(keyBindingSets, MatlabKeyBindings.getManager(), component.getInputMap(), actionKey, keys.toKeyStrokeArray());
            }
        }

    }

    /**
     * Name and mnemonic come from the caller, while the description is fixed as Save and the icon
     * as VariableIcon.SAVE_WORKSPACE. The same keys object serves the legacy and Windows/Mac calls
     * before it is replaced for Emacs.
     */
    public static void testSaveWorkspaceAsAction(MJAbstractAction action, String name, char mnemonic, String helpId, JComponent component) {
        InputMap inputMap = component == null ? null : component.getInputMap();
        final String actionKey = "save-workspace";
        if (component != null) {
            checkActionMapEntry(action, component.getActionMap(), actionKey);
        }

        //LEGACY, WINDOWS
        //CTRL + S
        KeyStrokeList keys = new KeyStrokeList(getKeyStroke(VK_S, MENU_SHORTCUT_KEY_MASK));
        testSaveWorkspaceAction(LEGACY_SETS, action, keys, name, mnemonic, helpId, inputMap, actionKey);
        testSaveWorkspaceAction(WINDOWS_AND_MAC, action, keys, name, mnemonic, helpId, inputMap, actionKey);

        //EMACS
        //CTRL + X, CTRL + S
        keys = new KeyStrokeList(getKeyStroke(VK_X, CTRL_MASK), getKeyStroke(VK_S, CTRL_MASK));
        testSaveWorkspaceAction(EMACS, action, keys, name, mnemonic, helpId, inputMap, actionKey);
    }

    private static void testSaveWorkspaceAction(Collection<KeyBindingSet> keyBindingSets, MJAbstractAction action, KeyStrokeList keys, String name, char mnemonic, String helpId, InputMap inputMap, String actionKey) {
        checkInputMapAndActionProperties(inputMap, actionKey, keyBindingSets, action, name, "Save", mnemonic, keys, helpId, VariableIcon.SAVE_WORKSPACE.getIcon());
    }

    /**
     * The legacy set is checked with the caller's keys only when not running on the Mac. Windows
     * and Emacs are checked on every platform with the same keys.
     */
    public static void testProductHelpActionNonMac(MJAbstractAction action, String helpTarget, KeyStrokeList keys) {
        if (!PlatformInfo.isMacintosh()) {
            doTestProductHelpAction(LEGACY_SETS, action, helpTarget, keys);
        }
        doTestProductHelpAction(WINDOWS_AND_EMACS, action, helpTarget, keys);
    }

    /**
     * When running on the Mac, the legacy set is checked with null keys. The Mac set is checked on
     * every platform and expects menu-shortcut plus Shift plus slash.
     */
    public static void testProductHelpActionMac(MJAbstractAction action, String helpTarget) {
        if (PlatformInfo.isMacintosh()) {
            doTestProductHelpAction(LEGACY_SETS, action, helpTarget, null);
        }

        doTestProductHelpAction(MAC, action, helpTarget, new KeyStrokeList(getKeyStroke(VK_SLASH, MENU_SHORTCUT_KEY_MASK + KeyEvent.SHIFT_MASK)));
    }

    /**
     * The parameter named description is passed in the help-target position, and the description
     * argument is always Help.
     */
    private static void doTestProductHelpAction(Collection<KeyBindingSet> keyBindingSets, MJAbstractAction action, String description, KeyStrokeList keys) {
        TestActionUtils.checkActionProperties(keyBindingSets, MatlabKeyBindings.getManager(), action, "Product Help", "Help", 'H', keys, description, CommonIcon.HELP.getIcon());
    }

    /**
     * Defaults to the common refresh icon and mnemonic R.
     */
    public static void testRefreshAction(MJAbstractAction action, MInputMap inputMap, String helpId) {
        testRefreshAction(action, inputMap, helpId, CommonIcon.REFRESH.getIcon(), 'R');
    }

    /**
     * Windows/Emacs and legacy expect plain F5, and Mac expects menu-shortcut plus R. The
     * MInputMap is passed where an InputMap is expected, and a null map skips every input-map
     * check.
     */
    public static void testRefreshAction(MJAbstractAction action, MInputMap inputMap, String helpId, Icon icon, char mnemonic) {
        //WINDOWS
        //F5
        KeyStrokeList keys = new KeyStrokeList(getKeyStroke(KeyEvent.VK_F5, 0));
        doTestRefreshAction(WINDOWS_AND_EMACS, keys, action, inputMap, helpId, icon, mnemonic);

        //MAC
        //Command + R
        keys = new KeyStrokeList(getKeyStroke(KeyEvent.VK_R, MENU_SHORTCUT_KEY_MASK));
        doTestRefreshAction(MAC, keys, action, inputMap, helpId, icon, mnemonic);

        //Legacy
        keys = new KeyStrokeList(getKeyStroke(KeyEvent.VK_F5, 0));
        doTestRefreshAction(LEGACY_SETS, keys, action, inputMap, helpId, icon, mnemonic);
    }

    private static void doTestRefreshAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, MJAbstractAction action, MInputMap inputMap, String helpId, Icon icon, char mnemonic) {
        // The action key is always refresh. The name and description are both Refresh.
        checkInputMapAndActionProperties(inputMap, "refresh", keyBindingSets, action, "Refresh", "Refresh", mnemonic, keys, helpId, icon);
    }

    
    /**
     * Only the Mac set has a preferences stroke (menu-shortcut plus comma). No maps are checked,
     * only properties with mnemonic F and the settings icon.
     */
    public static void testPreferencesAction(MJAbstractAction action, String helpId) {
        doTestPreferences(LEGACY_SETS, null, action, helpId);
        doTestPreferences(WINDOWS_AND_EMACS, null, action, helpId);
        doTestPreferences(MAC, new KeyStrokeList(getKeyStroke(KeyEvent.VK_COMMA, MENU_SHORTCUT_KEY_MASK)), action, helpId);
    }
    
    private static void doTestPreferences(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keys, MJAbstractAction action, String helpId) {
        TestActionUtils.checkActionProperties(keyBindingSets, MatlabKeyBindings.getManager(), action, "Preferences...", "Preferences", 'F', keys, helpId, CommonIcon.SETTINGS.getIcon());
    }

    /**
     * Does nothing for a null action map. Otherwise it compares with action.equals against the
     * entry stored under actionKey, so both a missing entry and a different action throw
     * IllegalStateException naming the action and the key. Because this is a plain throw and not
     * an assert, it fails whether or not -ea is set.
     */
    private static void checkActionMapEntry(MJAbstractAction action, ActionMap actionMap, String actionKey) {
        if (actionMap != null && !action.equals(actionMap.get(actionKey))) {
            throw new IllegalStateException("Action '" + action.getName() + "' is not in the action map with key '" + actionKey + "'");
        }
    }

    /**
     * Shared by most set groups. The input-map check runs only when both inputMap and keys are
     * non-null, with the keys converted to an array. The property check always runs and receives
     * keys as given, null included; for example, doTestPrintAction for EMACS passes null keys, so
     * only checkActionProperties runs.
     */
    private static void checkInputMapAndActionProperties(InputMap inputMap, String actionKey, Collection<KeyBindingSet> keyBindingSets, MJAbstractAction action, String name, String description, char mnemonic, KeyStrokeList keys, String helpTarget, Icon icon) {
        if (inputMap != null && keys != null) {
            checkInputMap(keyBindingSets, MatlabKeyBindings.getManager(), inputMap, actionKey, keys.toKeyStrokeArray());
        }
        TestActionUtils.checkActionProperties(keyBindingSets, MatlabKeyBindings.getManager(), action, name, description, mnemonic, keys, helpTarget, icon);
    }
}
