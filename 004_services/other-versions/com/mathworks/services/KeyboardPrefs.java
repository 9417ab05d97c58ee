/*
 * Reads and writes keyboard-related user preferences through the static Prefs store: keybinding
 * schemes for the command window and editor, tab completion, and delimiter matching while typing
 * or moving the mouse. Each getter passes a preference key and a fallback default to Prefs.
 * Setters for enumerated settings check the value against the allowed constants and throw
 * IllegalArgumentException before anything is stored. The editor's default scheme is picked from
 * the platform when the class loads. Setting the editor scheme also switches the active key
 * binding set. The six delimiter keys share one listener-registration method and one event test.
 */
package com.mathworks.services;

import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;

public class KeyboardPrefs
{
    /**
     * Editor and command-window scheme numbers differ: Emacs is 2 here but 0 for the command
     * window, and Mac is 3 here but 2 there, so a value from one family must not be passed to the
     * other's setter.
     */
    public static final int EDITOR_EMACS_KEYBINDINGS = 2;
    public static final int EDITOR_WINDOWS_KEYBINDINGS = 1;
    public static final int EDITOR_MAC_KEYBINDINGS = 3;

    /**
     * Assigned once by the static initializer below and used as the fallback when no editor scheme
     * preference has been stored.
     */
    public static int EDITOR_DEFAULT_KEYBINDING_SCHEME;

    public static final int CMDWIN_EMACS_KEYBINDINGS = 0;
    public static final int CMDWIN_WINDOWS_KEYBINDINGS = 1;
    public static final int CMDWIN_MAC_KEYBINDINGS = 2;

    /**
     * Unlike the editor default, the command-window default is Emacs on every platform.
     */
    private static final int CMDWIN_DEFAULT_KEYBINDING_SCHEME = CMDWIN_EMACS_KEYBINDINGS;

    /**
     * Values 1 to 3 are match styles, the only ones the match-type setters accept; values 4 to 6
     * are mismatch styles, the only ones the mismatch-type setters accept.
     */
    public static final int UNDERLINE = 1;
    public static final int HIGHLIGHT = 2;
    public static final int BALANCE = 3;
    public static final int BEEP = 4;
    public static final int STRIKETHRU = 5;
    public static final int NONE = 6;

    private static final String DELIMITER_OPTIONS = "DelimiterOptions";
    /**
     * These six keys are listed again in registerForDelimMatchingPrefs and
     * didDelimMatchingPrefChange, so a new delimiter key has to be added in all three places.
     */
    private static final String DELIMITER_MATCHING_TYPING = "DelimiterOptionsTyping";
    private static final String DELIMITER_MATCHING_MOVING = "DelimiterOptionsMoving";
    private static final String DELIMITER_MATCHING_TYPING_MATCH_TYPE = "DelimiterOptionsTypingMatchType";
    private static final String DELIMITER_MATCHING_TYPING_MISMATCH_TYPE = "DelimiterOptionsTypingMisMatchType";
    private static final String DELIMITER_MATCHING_MOVING_MATCH_TYPE = "DelimiterOptionsMovingMatchType";
    private static final String DELIMITER_MATCHING_MOVING_MISMATCH_TYPE = "DelimiterOptionsMovingMisMatchType";

    public static final int DEFAULT_MATCH_TYPE_TYPING = BALANCE;
    public static final int DEFAULT_MISMATCH_TYPE_TYPING = BEEP;
    public static final int DEFAULT_MATCH_TYPE_MOUSING = UNDERLINE;
    public static final int DEFAULT_MISMATCH_TYPE_MOUSING = STRIKETHRU;

    static {
        // Windows is tested first, then Mac; any other platform, such as Linux, falls through to
        // Emacs, giving a default of 2.
        if(PlatformInfo.isWindows())
        {
            EDITOR_DEFAULT_KEYBINDING_SCHEME = EDITOR_WINDOWS_KEYBINDINGS;
        }
        else if(PlatformInfo.isMacintosh())
        {
            EDITOR_DEFAULT_KEYBINDING_SCHEME = EDITOR_MAC_KEYBINDINGS;
        }
        else
        {
            EDITOR_DEFAULT_KEYBINDING_SCHEME = EDITOR_EMACS_KEYBINDINGS;
        }
    }

    public KeyboardPrefs()
    {
    }

    public static int getCmdWinKeybindingScheme()
    {
        // The stored value is returned without validation; with nothing stored the result is 0
        // (Emacs).
        return Prefs.getIntegerPref("CommandWindowKeyBindingScheme", CMDWIN_DEFAULT_KEYBINDING_SCHEME);
    }

    public static int getEditorKeybindingScheme()
    {
        return Prefs.getIntegerPref("EditorKeyBindingScheme", EDITOR_DEFAULT_KEYBINDING_SCHEME);
    }

    public static void setCmdWinKeybindingScheme(int scheme)
    {
        // Only 0, 1 and 2 pass; for example 3, the editor's Mac value, is rejected here.
        if(scheme != CMDWIN_EMACS_KEYBINDINGS &&
           scheme != CMDWIN_WINDOWS_KEYBINDINGS &&
           scheme != CMDWIN_MAC_KEYBINDINGS)
           throw new IllegalArgumentException("Unsupported keybinding scheme: " + scheme);
        else
        {
            Prefs.setIntegerPref("CommandWindowKeyBindingScheme", scheme);
        }
    }

    public static void setEditorKeybindingScheme(int scheme)
    {
        if(scheme != EDITOR_EMACS_KEYBINDINGS &&
           scheme != EDITOR_WINDOWS_KEYBINDINGS &&
           scheme != EDITOR_MAC_KEYBINDINGS)
        {
            throw new IllegalArgumentException("Unsupported keybinding scheme: " + scheme);
        }
        else
        {
            Prefs.setIntegerPref("EditorKeyBindingScheme", scheme);
            // The preference is stored first, then the editor scheme number is mapped to a
            // binding-set ID and made current, so the new scheme applies at once rather than only
            // on the next read of the preference.
            MatlabKeyBindings.getManager().setCurrentKeyBindingSet(MatlabKeyBindings.getIDBasedOnPref(scheme));
        }
    }

    public static boolean isCmdWinTabCompletionEnabled()
    {
        // Tab completion is on by default in both the command window and the editor.
        return Prefs.getBooleanPref("CommandWindowTabCompletion", true);
    }

    public static void setCmdWinTabCompletionEnabled(boolean isEnabled)
    {
        Prefs.setBooleanPref("CommandWindowTabCompletion", isEnabled);
    }

    public static boolean isEditorTabCompletionEnabled()
    {
        return Prefs.getBooleanPref("EditorTabCompletion", true);
    }

    public static void setEditorTabCompletionEnabled(boolean isEnabled)
    {
        Prefs.setBooleanPref("EditorTabCompletion", isEnabled);
    }

    public static boolean isTabCompletionNarrowing()
    {
        // Narrowing is off unless explicitly set.
        return Prefs.getBooleanPref("CommandWindowTabNarrows", false);
    }

    public static void setTabNarrows(boolean narrows)
    {
        Prefs.setBooleanPref("CommandWindowTabNarrows", narrows);
    }

    public static boolean isDelimMatchingWhileTyping()
    {
        // Delimiter matching while typing and while moving both default to on.
        return Prefs.getBooleanPref(DELIMITER_MATCHING_TYPING, true);
    }

    public static void setDelimMatchingWhileTyping(boolean match)
    {
        Prefs.setBooleanPref(DELIMITER_MATCHING_TYPING, match);
    }

    public static boolean isDelimMatchingWhileMousing()
    {
        return Prefs.getBooleanPref(DELIMITER_MATCHING_MOVING, true);
    }

    public static void setDelimMatchingWhileMousing(boolean match)
    {
        Prefs.setBooleanPref(DELIMITER_MATCHING_MOVING, match);
    }

    public static int getDelimMatchTypeWhileTyping()
    {
        return Prefs.getIntegerPref(DELIMITER_MATCHING_TYPING_MATCH_TYPE, DEFAULT_MATCH_TYPE_TYPING);
    }

    public static void setDelimMatchTypeWhileTyping(int type)
    {
        // A mismatch style such as BEEP (4) is rejected for the match type.
        if(type != BALANCE && type != UNDERLINE && type != HIGHLIGHT)
        {
            throw new IllegalArgumentException("Must be BALANCE, UNDERLINE, or HIGHLIGHT");
        }
        else
        {
            Prefs.setIntegerPref(DELIMITER_MATCHING_TYPING_MATCH_TYPE, type);
        }
    }

    public static int getDelimMismatchTypeWhileTyping()
    {
        return Prefs.getIntegerPref(DELIMITER_MATCHING_TYPING_MISMATCH_TYPE, DEFAULT_MISMATCH_TYPE_TYPING);
    }

    public static void setDelimMismatchTypeWhileTyping(int mismatch)
    {
        // A match style such as UNDERLINE (1) is rejected for the mismatch type.
        if(mismatch != BEEP && mismatch != STRIKETHRU && mismatch != NONE)
        {
            throw new IllegalArgumentException("Must be BEEP, STRIKETHRU, or NONE");
        }
        else
        {
            Prefs.setIntegerPref(DELIMITER_MATCHING_TYPING_MISMATCH_TYPE, mismatch);
        }
    }

    public static int getDelimMatchTypeWhileMousing()
    {
        return Prefs.getIntegerPref(DELIMITER_MATCHING_MOVING_MATCH_TYPE, DEFAULT_MATCH_TYPE_MOUSING);
    }

    public static void setDelimMatchTypeWhileMousing(int type)
    {
        if(type != BALANCE && type != UNDERLINE && type != HIGHLIGHT)
        {
            throw new IllegalArgumentException("Must be BALANCE, UNDERLINE, or HIGHLIGHT");
        }
        else
        {
            Prefs.setIntegerPref(DELIMITER_MATCHING_MOVING_MATCH_TYPE, type);
        }
    }

    public static int getDelimMismatchTypeWhileMousing()
    {
        return Prefs.getIntegerPref(DELIMITER_MATCHING_MOVING_MISMATCH_TYPE, DEFAULT_MISMATCH_TYPE_MOUSING);
    }

    public static void setDelimMismatchTypeWhileMousing(int mismatch)
    {
        if(mismatch != BEEP && mismatch != STRIKETHRU && mismatch != NONE)
        {
            throw new IllegalArgumentException("Must be BEEP, STRIKETHRU, or NONE");
        }
        else
        {
            Prefs.setIntegerPref(DELIMITER_MATCHING_MOVING_MISMATCH_TYPE, mismatch);
        }
    }

    /**
     * The listener is added once per key, so it is notified for a change to any of the six
     * delimiter preferences; didDelimMatchingPrefChange can then filter events.
     */
    public static void registerForDelimMatchingPrefs(PrefListener l)
    {
        Prefs.addListener(l, DELIMITER_MATCHING_TYPING);
        Prefs.addListener(l, DELIMITER_MATCHING_MOVING);
        Prefs.addListener(l, DELIMITER_MATCHING_TYPING_MATCH_TYPE);
        Prefs.addListener(l, DELIMITER_MATCHING_TYPING_MISMATCH_TYPE);
        Prefs.addListener(l, DELIMITER_MATCHING_MOVING_MATCH_TYPE);
        Prefs.addListener(l, DELIMITER_MATCHING_MOVING_MISMATCH_TYPE);
    }

    public static boolean didDelimMatchingPrefChange(PrefEvent evt)
    {
        // The key is dereferenced directly, so an event with a null key throws
        // NullPointerException; any non-delimiter key returns false.
        String key = evt.getPrefKey();
        return key.equals(DELIMITER_MATCHING_TYPING) ||
               key.equals(DELIMITER_MATCHING_MOVING) ||
               key.equals(DELIMITER_MATCHING_TYPING_MATCH_TYPE) ||
               key.equals(DELIMITER_MATCHING_TYPING_MISMATCH_TYPE) ||
               key.equals(DELIMITER_MATCHING_MOVING_MATCH_TYPE) ||
               key.equals(DELIMITER_MATCHING_MOVING_MISMATCH_TYPE);
    }

}
