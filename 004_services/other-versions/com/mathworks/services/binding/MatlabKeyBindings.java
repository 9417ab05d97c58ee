/*
 * Builds one shared KeyBindingManager when the class is first loaded and exposes it through static
 * members. The static initializer registers action definitions, a desktop context and an editor
 * context, and two custom Mac key-binding sets, all read from XML resources located relative to
 * this class. It then picks the current binding set from the user's editor keyboard preference.
 * getIDBasedOnPref turns that preference, together with the platform, into a binding-set ID, and
 * getManager hands the manager to callers. The public string constants are the action and context
 * IDs that other code passes around as keys.
 */
package com.mathworks.services.binding;

import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

public class MatlabKeyBindings {

    public static final String EDITOR_CONTEXT_ID = "MATLABEditor";
    public static final String DESKTOP_CONTEXT_ID = "MATLABDesktop";

    // Actions.
    // Common editing commands.
    public static final String COPY_ID = "copy-to-clipboard";
    public static final String CUT_ID = "cut-to-clipboard";
    public static final String PASTE_ID = "paste-from-clipboard";
    public static final String UNDO_ID = "undo";
    public static final String REDO_ID = "redo";
    public static final String SELECT_ALL_ID = "select-all";
    public static final String KILL_LINE_ID = "kill-line";
    public static final String CLEAR_SELECTION_ID = "clear-selection";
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
    public static final String SELECTION_BEGIN_LINE_ID = "selection-begin-line";
    public static final String SELECTION_END_LINE_ID = "selection-end-line";
    public static final String SELECTION_BEGIN_ID = "selection-begin";
    public static final String SELECTION_END_ID = "selection-end";
    public static final String TOGGLE_TYPING_MODE_ID = "toggle-typing-mode";
    public static final String REMOVE_NEXT_WORD_ID = "remove-next-word";

    // File menu.
    public static final String NEW_M_FILE_ID = "new-mfile";
    public static final String OPEN_NEW_ID = "open-new";
    public static final String EXIT_MATLAB_ID = "exit-MATLAB";
    public static final String CLOSE_ITEM_ID = "close-item";
    public static final String CLOSE_GROUP_ID = "close-group";
    public static final String SAVE_ID = "save";

    // Preferences.
    public static final String SHOW_PREFERENCES_ID = "show-preferences";

    // Find & replace.
    public static final String FIND_AND_REPLACE_ID = "find-and-replace";
    public static final String FIND_NEXT_ID = "find-next";
    public static final String FIND_PREVIOUS_ID = "find-previous";
    public static final String FIND_SELECTION_ID = "find-selection";
    public static final String FIND_PREVIOUS_SELECTION__ID = "find-previous-selection";

    // Selected text commands.
    public static final String EVALUATE_SELECTION_ID = "evaluate-selection";
    public static final String PRINT_SELECTION_ID = "print-selection";
    public static final String OPEN_SELECTION_ID = "open-selection";
    public static final String HELP_ON_SELECTION_ID = "help-on-selection";

    // Executable operations.
    public static final String SET_CLEAR_BKPT_ID = "set-clear-breakpoint";
    public static final String GO_UNTIL_CURSOR_ID = "go-until-cursor";
    public static final String PRINT_ID = "print";
    public static final String PAGE_SETUP_ID = "show-page-setup";

    // Debugging commands for Editor context.
    public static final String DEBUG_CONTINUE_ID = "debug-continue";
    public static final String DEBUG_STEP_IN_ID = "debug-step-in";
    public static final String DEBUG_STEP_ID = "debug-step";
    public static final String DEBUG_STEP_OUT_ID = "debug-step-out";
    public static final String EXIT_DEBUG_ID = "exit-debug";

    // Editor debugging, breakpoints/file.
    public static final String CLEAR_ALL_BKPTS_ID = "clear-all-breakpoints";
    public static final String SHOW_STOP_IF_DIALOG_ID = "show-stop-if-dialog";
    public static final String TOGGLE_GRAPHICAL_DEBUGGING_ID = "toggle-graphical-debugging";

    // Adjust windows.
    public static final String ADJUST_WINDOW_TOP_ID = "adjust-window-top";
    public static final String ADJUST_WINDOW_BOTTOM_ID = "adjust-window-bottom";
    public static final String FIND_FILES_ID = "find-files";

    /**
     * Assigned once in the static initializer and never replaced, so every caller of getManager
     * shares this one instance and whatever configuration it holds.
     */
    private static final KeyBindingManager sManager;

    /**
     * These are the IDs under which the two Mac custom sets are registered. On a Macintosh,
     * getIDBasedOnPref returns them instead of the library's default Emacs or Windows set IDs.
     */
    private static final String EMACS_MAC_CUSTOM_SET = "DefaultMathWorksEmacsMacSet";
    private static final String WINDOWS_MAC_CUSTOM_SET = "DefaultMathWorksWindowsMacSet";

    static {
        // The manager is created outside the try block so that the static final field is
        // definitely assigned even if a later parse step throws. The language requires this
        // assignment to happen exactly once.
        sManager = new KeyBindingManager();
        try {
            // Register common actions.
            sManager.parseAndRegisterActions(MatlabKeyBindings.class.getResourceAsStream("resources/CommonActions.xml"));

            // Register Editor actions.
            sManager.parseAndRegisterActions(MatlabKeyBindings.class.getResourceAsStream("resources/MATLABEditorActions.xml"));

            // Register Desktop context.
            sManager.parseAndRegisterContexts(MatlabKeyBindings.class.getResourceAsStream("resources/DesktopContext.xml"));

            // Register Editor context.
            sManager.parseAndRegisterContexts(MatlabKeyBindings.class.getResourceAsStream("resources/MATLABEditorContext.xml"));

            // Register Mac custom keybinding sets.
            sManager.parseAndRegisterCustomKeyBindingSet(EMACS_MAC_CUSTOM_SET,
                                                         "EmacsMacSet",
                                                         MatlabKeyBindings.class.getResourceAsStream("resources/EmacsMacCustomSet.xml"));
            // Both custom sets are registered before the current set is chosen, because on a
            // Macintosh the preference can resolve to one of these two IDs.
            sManager.parseAndRegisterCustomKeyBindingSet(WINDOWS_MAC_CUSTOM_SET,
                                                         "WindowsMacSet",
                                                         MatlabKeyBindings.class.getResourceAsStream("resources/WindowsMacCustomSet.xml"));

            // Set current keybinding set.
            sManager.setCurrentKeyBindingSet(getIDBasedOnPref(KeyboardPrefs.getEditorKeybindingScheme()));
        } catch (final Exception e) {
            // An exception at any step skips every remaining registration, including the choice of
            // the current set. It is only logged, so class loading still succeeds and getManager
            // returns a manager that may be partly configured.
            Log.logException(e);
        }
    }

    /**
     * The class has no instances; it is used only through its static members.
     */
    private MatlabKeyBindings() { }

    /**
     * Returns the shared manager in whatever state the static initializer left it, fully or partly
     * loaded.
     */
    public static KeyBindingManager getManager() {
        return sManager;
    }

    /**
     * Maps an editor keyboard scheme to a binding-set ID; only the Emacs and Windows schemes
     * depend on the platform. For example, the Emacs scheme yields "DefaultMathWorksEmacsMacSet"
     * on a Macintosh and DefaultKeyBindingSet.EMACS's ID elsewhere. The Windows scheme works the
     * same way with the Windows sets. Every other value falls into the last branch and yields the
     * MAC set ID on all platforms.
     */
    public static String getIDBasedOnPref(final int scheme) {
        String id;
        if (scheme == KeyboardPrefs.EDITOR_EMACS_KEYBINDINGS) {
            id = PlatformInfo.isMacintosh() ? EMACS_MAC_CUSTOM_SET : DefaultKeyBindingSet.EMACS.getID();
        } else if (scheme == KeyboardPrefs.EDITOR_WINDOWS_KEYBINDINGS) {
            id = PlatformInfo.isMacintosh() ? WINDOWS_MAC_CUSTOM_SET : DefaultKeyBindingSet.WINDOWS.getID();
        } else {
            // This check runs only when assertions are enabled. Without them, any scheme that is
            // neither Emacs nor Windows quietly gets the MAC set.
            assert scheme == KeyboardPrefs.EDITOR_MAC_KEYBINDINGS;
            id = DefaultKeyBindingSet.MAC.getID();
        }
        return id;
    }

}
