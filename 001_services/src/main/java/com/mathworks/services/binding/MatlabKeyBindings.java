/*
 * Builds one shared KeyBindingManager when the class loads and exposes it, along with its
 * preferences and setup errors, through static methods. Setup reads a bundled index of action and
 * context XML files and registers each one. It then picks the platform default sets and creates
 * the legacy set through preferences. Finally it registers the modified default and custom sets
 * named by preferences and makes the preferred set current. The reset and restore methods delete
 * the stored settings and rerun the legacy and preference steps, and SetID maps fixed choices to
 * set IDs for switching or for building explicit legacy sets from bundled files.
 */
package com.mathworks.services.binding;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNode;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.mwswing.binding.CustomKeyBindingSet;
import com.mathworks.mwswing.binding.CustomKeyBindingSetReader;
import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingReaderUtils;
import com.mathworks.mwswing.binding.KeyBindingSet;
import com.mathworks.mwswing.binding.ReadWriteException;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * This class sets up keybindings for MATLAB.
 */
public class MatlabKeyBindings {
    /**
     * None of the public string constants is read inside this class; they let other code refer to
     * these exact context and action strings.
     */
    public static final String EDITOR_CONTEXT_ID = "MATLABEditor";
    public static final String DESKTOP_CONTEXT_ID = "MATLABDesktop";
    public static final String COMMAND_WINDOW_CONTEXT_ID = "CommandWindow";
    public static final String COMMAND_HISTORY_CONTEXT_ID = "CommandHistory";
    public static final String WORKSPACE_CONTEXT_ID = "WorkspaceBrowser";
    public static final String VARIABLE_EDITOR_ID = "VariableEditor";
    public static final String EXPLORER_CONTEXT_ID = "Explorer";
    /**
     * These values are used as given; nothing here checks them against the registered action
     * files.
     */
    public static final String COPY_ID = "copy-to-clipboard";
    public static final String CUT_ID = "cut-to-clipboard";
    public static final String PASTE_ID = "paste-from-clipboard";
    public static final String PASTE_TO_WORKSPACE_ID = "paste-to-workspace";
    public static final String IMPORT_DATA_ID = "import-data";
    public static final String UNDO_ID = "undo";
    public static final String REDO_ID = "redo";
    public static final String RENAME_ID = "rename";
    public static final String SELECT_ALL_ID = "select-all";
    public static final String KILL_LINE_ID = "kill-line";
    public static final String CLEAR_SELECTION_ID = "unselect";
    public static final String DELETE_PREVIOUS_ID = "delete-previous";
    public static final String DELETE_NEXT_ID = "delete-next";
    public static final String INC_SEARCH_FORWARD_ID = "inc-search-forward";
    public static final String INC_SEARCH_BACKWARD_ID = "inc-search-backward";
    public static final String INSERT_BREAK_ID = "insert-break";
    public static final String SHIFT_INSERT_BREAK_ID = "shift-insert-break";
    public static final String CARET_FORWARD_ID = "caret-forward";
    public static final String CARET_BACKWARD_ID = "caret-backward";
    public static final String CARET_DOWN_ID = "caret-down";
    public static final String CARET_UP_ID = "caret-up";
    public static final String SELECTION_FORWARD_ID = "selection-forward";
    public static final String SELECTION_BACKWARD_ID = "selection-backward";
    public static final String SELECTION_DOWN_ID = "selection-down";
    public static final String SELECTION_UP_ID = "selection-up";
    public static final String CARET_NEXT_WORD_ID = "caret-next-word";
    public static final String CARET_PREVIOUS_WORD_ID = "caret-previous-word";
    public static final String SELECTION_NEXT_WORD_ID = "selection-next-word";
    public static final String SELECTION_PREVIOUS_WORD_ID = "selection-previous-word";
    public static final String SCROLL_UP_ID = "scroll-up";
    public static final String SCROLL_DOWN_ID = "scroll-down";
    public static final String PAGE_UP_ID = "page-up";
    public static final String PAGE_DOWN_ID = "page-down";
    public static final String SELECTION_PAGE_UP_ID = "selection-page-up";
    public static final String SELECTION_PAGE_DOWN_ID = "selection-page-down";
    public static final String CARET_BEGIN_LINE_ID = "caret-begin-line";
    public static final String CARET_END_LINE_ID = "caret-end-line";
    public static final String CARET_BEGIN_ID = "caret-begin";
    public static final String CARET_END_ID = "caret-end";
    public static final String EXPAND_OR_SELECT_ID = "expand-or-select";
    public static final String EXPAND_ID = "expand";
    public static final String COLLAPSE_OR_SELECT_ID = "collapse-or-select";
    public static final String COLLAPSE_ID = "collapse";
    public static final String SELECTION_BEGIN_LINE_ID = "selection-begin-line";
    public static final String SELECTION_END_LINE_ID = "selection-end-line";
    public static final String SELECTION_BEGIN_ID = "selection-begin";
    public static final String SELECTION_END_ID = "selection-end";
    public static final String TOGGLE_TYPING_MODE_ID = "toggle-typing-mode";
    public static final String REMOVE_NEXT_WORD_ID = "remove-word-next";

    public static final String NEW_M_FILE_ID = "new-mfile";
    public static final String NEW_M_FUNCTION_ID = "new-mfunction";
    public static final String NEW_M_CLASS_ID = "new-mclass";
    public static final String NEW_M_ENUMERATION_ID = "new-menumeration";
    public static final String NEW_FIGURE_ID = "new-figure";
    public static final String NEW_VARIABLE_ID = "new-variable";
    public static final String NEW_MODEL_ID = "new-model";
    public static final String NEW_GUI_ID = "new-gui";
    public static final String OPEN_NEW_ID = "open-new";
    public static final String LAUNCH_SIMULINK_ID = "launch-simulink";
    public static final String LAUNCH_GUIDE_ID = "launch-guide";
    public static final String LAUNCH_PROFILER_ID = "launch-profiler";
    public static final String EXIT_MATLAB_ID = "exit-matlab";
    public static final String CLOSE_ITEM_ID = "close-item";
    public static final String SAVE_ID = "save";
    public static final String SAVE_AS_ID = "save-as";
    public static final String SAVE_ALL_ID = "save-all";
    public static final String SET_PATH_ID = "set-path";
    public static final String SHOW_PREFERENCES_ID = "show-preferences";

    public static final String FIND_ID = "find-and-replace";
    public static final String FIND_NEXT_ID = "find-next";
    public static final String FIND_PREVIOUS_ID = "find-previous";
    public static final String FIND_SELECTION_ID = "find-selection";
    public static final String FIND_PREVIOUS_SELECTION__ID = "find-previous-selection";
    public static final String EVALUATE_SELECTION_ID = "evaluate-selection";
    public static final String PRINT_SELECTION_ID = "print-selection";
    public static final String OPEN_SELECTION_ID = "open-selection";
    public static final String HELP_ON_SELECTION_ID = "help-on-selection";
    public static final String PRODUCT_HELP_ID = "product-help";
    public static final String DEMOS_ID = "show-demos";
    public static final String SET_CLEAR_BKPT_ID = "set-clear-breakpoint";
    public static final String GO_UNTIL_CURSOR_ID = "go-until-cursor";
    public static final String PRINT_ID = "print";
    public static final String PAGE_SETUP_ID = "show-page-setup";

    // Debug items
    public static final String DEBUG_CONTINUE_ID = "debug-continue";
    public static final String DEBUG_STEP_IN_ID = "debug-step-in";
    public static final String DEBUG_STEP_ID = "debug-step";
    public static final String DEBUG_STEP_OUT_ID = "debug-step-out";
    public static final String EXIT_DEBUG_ID = "exit-debug";
    public static final String CLEAR_ALL_BKPTS_ID = "clear-all-breakpoints";
    public static final String SHOW_STOP_IF_DIALOG_ID = "show-stop-if-dialog";
    public static final String TOGGLE_GRAPHICAL_DEBUGGING_ID = "toggle-graphical-debugging";

    public static final String ADJUST_WINDOW_TOP_ID = "adjust-window-top";
    public static final String ADJUST_WINDOW_BOTTOM_ID = "adjust-window-bottom";
    
    public static final String FIND_FILES_ID = "find-files";

    public static final String GOTO_LINE_ID = "goto-line";
    public static final String INSERT_TAB_ID = "insert-tab";
    public static final String SAVE_WORKSPACE_ID = "save-workspace";

    public static final String BEEP_ID = "beep";

    // Jump list navigation
    public static final String PREVIOUS_LOCATION_ID = "jump-list-prev";
    public static final String NEXT_LOCATION_ID = "jump-list-next";

    public static final String CLEAR_COMMAND_HISTORY_ID = "clear-command-history";
    public static final String CLEAR_COMMAND_WINDOW_ID = "clear-command-window";
    public static final String CLEAR_WORKSPACE_ID = "clear-workspace";
    public static final String CREATE_M_FILE_FROM_SELECTION_ID = "create-mfile-from-selection";
    public static final String CREATE_SHORTCUT_FROM_SELECTION_ID = "create-shortcut-from-selection";
    public static final String PROFILE_SELECTED_TEXT_ID = "profile-selected-code";

    public static final String REFRESH_ID = "refresh";

    // Function browser
    public static final String OPEN_FUNCTION_BROWSER_ID = "function-browser-key";

    // Function Browser button
    public static final String SHOW_FUNCBROWSER_BTN_ID = "show-funcbrowser-btn";

    // Function Hints
    public static final String OPEN_FUNCTION_HINTS_ID = "function-hints-key";
    
    // Plot Catalog
    public static final String SHOW_PLOT_CATALOG_ID = "show-plot-catalog";
    
    // Plot tools
    public static final String SHOW_PLOT_TOOLS_ID = "plot-tools";

    /**
     * The one manager every method in this class reads and changes; it is created before sPrefs
     * because the preferences object is constructed with it.
     */
    private static final KeyBindingManager sManager;
    private static final MatlabKeyBindingPreferences sPrefs;
    /**
     * Collects one message per action or context resource that could not be found; nothing in this
     * class clears it, so messages last for the life of the class.
     */
    private static final StringBuffer sErrors;
    /**
     * Not final because the reset and restore methods assign it again; it stays null if the static
     * setup throws before the legacy set is created.
     */
    private static String sLegacyKeyBindingSetID;

    static {
        // The order matters: the manager exists before sPrefs gets it, and all actions and
        // contexts are registered before any set is parsed or made current.
        sManager = new KeyBindingManager();
        sErrors = new StringBuffer();
        sPrefs = new MatlabKeyBindingPreferences(sManager);
        // Register actions and contexts.
        try {
            // A ReadWriteException from parsing any listed file ends the block here, so no
            // default, legacy, modified or custom set is set up.
            readActionAndContextFiles();
            // Set default keybinding set for Mac or Windows and *nix
            sManager.setDefaultKeyBindingSetsForPlatform(PlatformInfo.isMacintosh() ?
                    Arrays.asList(DefaultKeyBindingSet.MAC) :
                    Arrays.asList(DefaultKeyBindingSet.WINDOWS, DefaultKeyBindingSet.EMACS));

            // Create the legacy keybinding set
            sLegacyKeyBindingSetID = sPrefs.createLegacySetIfNecessary();
        
            // Initialize keybinding sets and current set
            initializeFromPrefs();
        } catch (Exception e) {
            // Catching every exception keeps class loading from failing, but all steps after the
            // failing one are skipped, so the manager may hold only part of its setup.
            e.printStackTrace();
            Log.logException(e);
        }
    }

    /**
     * Maps each fixed choice to the ID string the manager uses for that set.
     */
    public enum SetID {
        WINDOWS {
            @Override
            String getSetID() {
                return DefaultKeyBindingSet.WINDOWS.getID();
            }
        },
        EMACS {
            @Override
            String getSetID() {
                return DefaultKeyBindingSet.EMACS.getID();
            }
        },
        MAC {
            @Override
            String getSetID() {
                return DefaultKeyBindingSet.MAC.getID();
            }
        },
        /**
         * Reads the static field on each call rather than capturing it, so after a reset or
         * restore this returns the newly created legacy ID.
         */
        PLATFORM_LEGACY {
            @Override
            String getSetID() {
                return sLegacyKeyBindingSetID;
            }
        };

        abstract String getSetID();
    }

    /**
     * Resolves the index relative to this class's package and takes its top element named "Files";
     * every action file is registered before any context file.
     */
    private static void readActionAndContextFiles() throws ReadWriteException {
        SimpleElement root  = KeyBindingReaderUtils.getTopElement(MatlabKeyBindings.class.getResourceAsStream("resources/ActionAndContextFiles.xml"), "Files");

        for (String fname : getEntries("ActionFiles", root)) {
            addActionFile(fname);
        }

        for (String fname : getEntries("ContextFiles", root)) {
            addContextFile(fname);
        }
    }

    /**
     * Collects the text of each "entry" child under every element with the given tag name, in
     * document order. For example,
     * <ActionFiles><entry>a.xml</entry><entry>b.xml</entry></ActionFiles> yields [a.xml, b.xml].
     * It returns an empty list when the tag is absent, and children with any other name are
     * skipped.
     */
    private static List<String> getEntries(final String var, SimpleElement root) {

        List<String> retVal = new LinkedList<String>();

        SimpleNodeList vars = root.getElementsByTagName(var);
        for (int i = 0; i < vars.getLength(); i++) {
            SimpleNode sn = vars.item(i);
            SimpleNodeList nl  = sn.getChildNodes();
            int len = nl.getLength();
            int j = 0;
            while (j != len) {
                SimpleElement n = (SimpleElement)nl.item(j);
                // Only children named "entry" count; other child elements under the tag are
                // ignored.
                if (n.getNodeName().equals("entry")) {
                    String val = n.getText();
                    retVal.add(val);
                }
                j++;
            }
        }
        return retVal;
    }

    /**
     * Class.getResourceAsStream resolves the name relative to this class's package unless it
     * starts with '/'. A missing file is recorded in sErrors and skipped, but a parse failure
     * propagates and aborts the rest of the static setup.
     */
    private static void addActionFile(final String file) throws ReadWriteException {
        final InputStream is = MatlabKeyBindings.class.getResourceAsStream(file);
        if (is == null) {
            // For a missing "x.xml" this appends "Unable to find action file 'x.xml'." followed by
            // a newline.
            sErrors.append("Unable to find action file '").append(file).append("'.\n");
        } else {
            sManager.parseAndRegisterActions(is);
        }
    }

    /**
     * Same handling as addActionFile, but the stream is registered as contexts, and the same rules
     * apply: missing files are noted in sErrors and parse errors propagate.
     */
    private static void addContextFile(final String file) throws ReadWriteException {
        final InputStream is = MatlabKeyBindings.class.getResourceAsStream(file);
        if (is == null) {
            sErrors.append("Unable to find context file '").append(file).append("'.\n");
        } else {
            sManager.parseAndRegisterContexts(is);
        }
    }

    /**
     * All state is static, so a private constructor keeps the class from being instantiated.
     */
    private MatlabKeyBindings() {
        // Never instantiable.
    }

    /**
     * Returns the KeyBindingManager used to manage the desktop's keybindings.
     */
    public static KeyBindingManager getManager() {
        return sManager;
    }

    /**
     * Gets errors that occurred during the initialization
     * of the keybinding sets.
     *
     * @return a string containing errors, or an empty string if there were
     *         no errors
     */
    public static String getErrors() {
        // Returns an empty string when every listed resource was found.
        return sErrors.toString();
    }

    /**
     * Returns the same preferences object the static setup built around sManager.
     */
    public static KeyBindingPreferences getKeyBindingPreferences() {
        return sPrefs;
    }

    /**
     * Registers modified default sets first, then custom sets, then selects the current set. A bad
     * modified default file throws out of this method, while a bad custom file only prints a
     * message with its path and is skipped, so the remaining custom files still load.
     */
    private static void initializeFromPrefs()
        throws ReadWriteException, IOException
    {
        // First register any modified default sets
        for (File f : sPrefs.resolveModifiedDefaultFilesFromPrefs()) {
            sManager.parseAndRegisterModifiedDefaultSet(f);
        }

        // Then, register any custom keybinding sets
        for (File f : sPrefs.resolveCustomFilesFromPrefs()) {
            try {
                sManager.parseAndRegisterCustomKeyBindingSet(f);
            } catch (Exception e) {
                // The exception itself is discarded; only the formatted message with the file path
                // reaches standard output.
                System.out.println(MessageFormat.format(MatlabKeyBindingPreferenceUtils.lookup("error.parsingCustomSet"), f.getPath()));
            }
        }
        // Runs after all registration above, so the set ID resolved from preferences can name a
        // modified default or custom set registered in this call.
        sManager.setCurrentKeyBindingSet(sPrefs.resolveCurrentSetFromPrefs().getID());
    }

    /**
     * Returns the ID of the keybinding set that implements the legacy bindings
     * appropriate for the currently running platform.
     */
    public static String getPlatformLegacySetID() {
        return sLegacyKeyBindingSetID;
    }

    /**
     * Get the explicit set for a specified Command Window and Editor platform binding.
     *
     * @param cmdWindow The platform SetID for the command window.
     * @param editor The platform SetID for the editor.
     * @return an explicit keybinding set.
     */
    public static CustomKeyBindingSet getLegacyExplicitSet(final SetID cmdWindow,
                                                final SetID editor) throws ReadWriteException {
        // Supports exactly six (command window, editor) pairs, and each call reads its bundled XML
        // again to build a new set with a fixed display name and ID. For example, (WINDOWS, EMACS)
        // reads ExplicitCmdWinWindowsEditorEmacs.xml and yields ID
        // "CMD_WIN_WINDOWS_EDITOR_EMACS_LEGACY". PLATFORM_LEGACY is never accepted on either side.
        if (cmdWindow == SetID.WINDOWS && editor == SetID.EMACS) {
            return
                    new CustomKeyBindingSetReader("Windows/Emacs (Command Window/Editor)",
                                                  "CMD_WIN_WINDOWS_EDITOR_EMACS_LEGACY",
                                                  MatlabKeyBindings.class.getResourceAsStream("resources/ExplicitCmdWinWindowsEditorEmacs.xml"),
                                                  sManager).getKeyBindingSet();
        } else if (cmdWindow == SetID.WINDOWS && editor == SetID.WINDOWS) {
            return
                    new CustomKeyBindingSetReader("Windows/Windows (Command Window/Editor)",
                                                  "CMD_WIN_WINDOWS_EDITOR_WINDOWS_LEGACY",
                                                  MatlabKeyBindings.class.getResourceAsStream("resources/ExplicitWindowsSet.xml"),
                                                  sManager).getKeyBindingSet();
        } else if (cmdWindow == SetID.EMACS && editor == SetID.EMACS) {
            return
                    new CustomKeyBindingSetReader("Emacs/Emacs (Command Window/Editor)",
                                                  "CMD_WIN_EMACS_EDITOR_EMACS_LEGACY",
                                                  MatlabKeyBindings.class.getResourceAsStream("resources/Pre2009bUnixDefaults.xml"),
                                                  sManager).getKeyBindingSet();
        } else if (cmdWindow == SetID.EMACS && editor == SetID.WINDOWS) {
            return
                    new CustomKeyBindingSetReader("Emacs/Windows (Command Window/Editor)",
                                                  "CMD_WIN_EMACS_EDITOR_WINDOWS_LEGACY",
                                                  MatlabKeyBindings.class.getResourceAsStream("resources/Pre2009bWindowsDefaults.xml"),
                                                  sManager).getKeyBindingSet();
        } else if (cmdWindow == SetID.EMACS && editor == SetID.MAC) {
            return
                    new CustomKeyBindingSetReader("Emacs/Mac (Command Window/Editor)",
                                                  "CMD_WIN_EMACS_EDITOR_MAC_LEGACY",
                                                  MatlabKeyBindings.class.getResourceAsStream("resources/Pre2009bMacDefaults.xml"),
                                                  sManager).getKeyBindingSet();
        } else if (cmdWindow == SetID.MAC && editor == SetID.MAC) {
            return
                    new CustomKeyBindingSetReader("Mac/Mac (Command Window/Editor)",
                                                  "CMD_WIN_MAC_EDITOR_MAC_LEGACY",
                                                  MatlabKeyBindings.class.getResourceAsStream("resources/ExplicitMacSet.xml"),
                                                  sManager).getKeyBindingSet();
        }

        // Reached for any pair not matched above, such as (MAC, WINDOWS), (WINDOWS, MAC), or any
        // pair that includes PLATFORM_LEGACY.
        throw new IllegalArgumentException("Combination specified is not supported");
    }

    /**
     * Makes the given keybinding set the current one.
     *
     * @param setID one of the supported SetIDs.
     */
    public static void setCurrentSet(final SetID setID) {
        // For PLATFORM_LEGACY this passes the stored legacy ID, which is null if the static setup
        // failed before creating that set.
        sManager.setCurrentKeyBindingSet(setID.getSetID());
    }

    /**
     * Captures the current key binding preferences as a state that can be
     * restored later, then resets the key bindings to the defaults.
     */
    public static PreferenceState getCurrentPreferencesAndSetToDefaults()
        throws ReadWriteException, IOException
    {
        // The snapshot is built from the modified default files before deleteExistingSettings
        // removes the preference entries they are resolved from. Afterward the legacy set is
        // recreated and the sets are reloaded from the cleared preferences, while actions and
        // contexts from class loading stay registered.
        PreferenceState result = new PreferenceState(sPrefs.resolveModifiedDefaultFilesFromPrefs());
        deleteExistingSettings();
        sLegacyKeyBindingSetID = sPrefs.createLegacySetIfNecessary();
        initializeFromPrefs();
        return result;
    }

    /**
     * Restores MATLAB preferences.
     *
     * @param prefs the key bindings preferences to be restored.
     */
    public static void restorePreferences(final PreferenceState prefs)
        throws ReadWriteException, IOException
    {
        // Stored settings and custom sets are removed first so that only the restored state
        // remains. prefs.restore runs between deletion and reload, so the deletion cannot wipe the
        // restored entries and initializeFromPrefs reads them.
        deleteExistingSettings();
        prefs.restore();
        sLegacyKeyBindingSetID = sPrefs.createLegacySetIfNecessary();
        initializeFromPrefs();
    }

    /**
     * Clears the preference entries, then unregisters each custom set from the manager by its ID;
     * actions and contexts are left in place.
     */
    private static void deleteExistingSettings()
        throws ReadWriteException, IOException
    {
        sPrefs.deletePrefEntries();
        for (KeyBindingSet set : sManager.getCustomKeyBindingSets()) {
            sManager.removeCustomKeyBindingSet(set.getID());
        }
    }
}
