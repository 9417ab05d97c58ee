/*
 * Checks what MatlabKeyBindings sets up on first use with an empty prefdir. It also checks the
 * MatlabTestActionUtils helpers against actions built with a description, mnemonic, icon and help
 * target. The copy test first passes a correct action with its two bindings. It then shows each
 * helper failure by breaking, one at a time, the name, the action map alias and an input binding.
 */
package com.mathworks.services.binding;

import static org.junit.Assert.*;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.services.Prefs;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyBindingsStartTest {

    @ClassRule
    public static final TemporaryFolder DIR = new TemporaryFolder();

    @BeforeClass
    public static void pointAtPrefdir() {
        // Set before any MatlabKeyBindings call so that its first start writes into this empty
        // folder.
        System.setProperty("matlab.prefdir", DIR.getRoot().getPath());
    }

    @Test
    public void startRegistersActionsAndTheLegacySet() throws Exception {
        KeyBindingManager manager = MatlabKeyBindings.getManager();
        // An empty string means start-up reported no errors.
        assertEquals("", MatlabKeyBindings.getErrors());
        assertTrue(manager.getActionIDs().contains(MatlabKeyBindings.SHOW_PLOT_TOOLS_ID));
        assertTrue(manager.getContextIDs().contains(MatlabKeyBindings.EXPLORER_CONTEXT_ID));
        // The legacy set is written into the prefdir, listed in CustomKeyBindingSets by file name,
        // and registered under its full path.
        File legacy = new File(DIR.getRoot(), "Pre2009bUnixDefaults.xml");
        assertEquals(legacy.getPath(), MatlabKeyBindings.getPlatformLegacySetID());
        assertTrue(new String(Files.readAllBytes(legacy.toPath())).contains("name=\"Emacs Default Set (pre-R2009b)\""));
        assertEquals("Pre2009bUnixDefaults.xml", Prefs.getStringPref("CustomKeyBindingSets"));
        assertEquals("Emacs Default Set (pre-R2009b)", manager.getKeyBindingSet(legacy.getPath()).getName());
        // With nothing stored in the empty prefdir, Windows is current.
        assertSame(DefaultKeyBindingSet.WINDOWS, manager.getCurrentKeyBindingSet());
    }

    @Test
    public void openActionIsBoundInEverySet() {
        MJAbstractAction open = new MJAbstractAction("open", "Open...") {
            public void actionPerformed(ActionEvent e) { }
        };
        open.putValue(Action.SHORT_DESCRIPTION, "Open a file");
        open.putValue(Action.MNEMONIC_KEY, (int) 'O');
        open.putValue(Action.SMALL_ICON, CommonIcon.OPEN.getIcon());
        open.setHelpTarget("open-help");
        // The open action carries an icon and a mnemonic besides the description and help target
        // passed to the check.
        MatlabTestActionUtils.testOpenAction(open, "Open a file", "open-help");

        MJAbstractAction help = new MJAbstractAction("help-on-selection", "Help on Selection") {
            public void actionPerformed(ActionEvent e) { }
        };
        help.putValue(Action.SHORT_DESCRIPTION, "Help on Selection");
        help.setHelpTarget("help-topic");
        ActionMap actions = new ActionMap();
        actions.put("help-on-selection", help);
        // The help action is checked together with an action map holding it under
        // help-on-selection.
        MatlabTestActionUtils.testHelpOnSelectionAction(help, actions, null, "help-topic", null);
    }

    /**
     * A copy action under COPY_ID with a fixed description, mnemonic, icon and help target, so
     * tests vary only its display name.
     */
    private static class CopyAction extends MJAbstractAction {
        CopyAction(String name) {
            super(MatlabKeyBindings.COPY_ID, name);
            putValue(Action.SHORT_DESCRIPTION, "Copy");
            putValue(Action.MNEMONIC_KEY, (int) 'C');
            putValue(Action.SMALL_ICON, CommonIcon.COPY.getIcon());
            setHelpTarget("copy-help");
        }

        public void actionPerformed(ActionEvent e) { }
    }

    @Test
    public void actionChecksPassForARightActionAndFailForAWrongOne() {
        CopyAction action = new CopyAction("Copy");
        ActionMap actions = new ActionMap();
        actions.put(MatlabKeyBindings.COPY_ID, action);
        actions.put("copy", action);
        InputMap inputs = new InputMap();
        inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK), MatlabKeyBindings.COPY_ID);
        // Both Ctrl+C and Ctrl+Insert are bound to COPY_ID for the passing check.
        inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_DOWN_MASK), MatlabKeyBindings.COPY_ID);
        MatlabTestActionUtils.testCopyAction(action, "copy-help", actions, inputs);

        try {
            // A display name other than Copy fails an assertion whose message mentions the name.
            MatlabTestActionUtils.testCopyAction(new CopyAction("Duplicate"), "copy-help", null, null);
            fail();
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().contains("name"));
        }
        actions.remove("copy");
        try {
            // Without the copy alias in the action map, the helper throws IllegalStateException
            // rather than AssertionError.
            MatlabTestActionUtils.testCopyAction(action, "copy-help", actions, inputs);
            fail();
        } catch (IllegalStateException expected) { }
        inputs.remove(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_DOWN_MASK));
        try {
            // With Ctrl+Insert removed and no action map, the check fails with AssertionError.
            MatlabTestActionUtils.testCopyAction(action, "copy-help", null, inputs);
            fail();
        } catch (AssertionError expected) { }
    }
}
