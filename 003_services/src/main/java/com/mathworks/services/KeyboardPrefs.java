/*
 * Static getters and setters for keyboard-related preferences shared by editors and the Command
 * Window, all kept in the Prefs store under fixed string keys. Each getter passes the default that
 * Prefs returns when the key is unset. Integer setters check their argument against the allowed
 * constants and throw IllegalArgumentException before anything is written. The delimiter-matching
 * keys are built by string concatenation, and the listener registration and the change test must
 * name the same six keys to stay consistent.
 */
package com.mathworks.services;

/**
 * A common place for keyboard related preferences which are shared between multiple
 * components.
 */
public class KeyboardPrefs
{
    /**
     * Display styles for delimiter matching. Match-type setters accept only UNDERLINE, HIGHLIGHT
     * and BALANCE; mismatch-type setters accept only BEEP, STRIKETHRU and NONE. Changing a number
     * changes what existing stored prefs mean.
     */
    public static final int UNDERLINE = 1;
    public static final int HIGHLIGHT = 2;
    public static final int BALANCE = 3;
    public static final int BEEP = 4;
    public static final int STRIKETHRU = 5;
    public static final int NONE = 6;

    /**
     * Modes for Live Editor auto-completions; the setter rejects any other integer.
     */
    public static final int AUTOMATIC = 1;
    public static final int MANUAL = 0;

    private static final String DELIMITER_OPTIONS = "DelimiterOptions";

    /**
     * Keys are derived by concatenation: "DelimiterOptions" + "Typing" gives
     * "DelimiterOptionsTyping", and adding "MatchType" gives "DelimiterOptionsTypingMatchType".
     * The Moving keys back the mousing accessors.
     */
    private static final String DELIMITER_MATCHING_TYPING = DELIMITER_OPTIONS + "Typing";
    private static final String DELIMITER_MATCHING_MOVING = DELIMITER_OPTIONS + "Moving";

    private static final String DELIMITER_MATCHING_TYPING_MATCH_TYPE = DELIMITER_MATCHING_TYPING + "MatchType";
    private static final String DELIMITER_MATCHING_TYPING_MISMATCH_TYPE = DELIMITER_MATCHING_TYPING + "MisMatchType";
    private static final String DELIMITER_MATCHING_MOVING_MATCH_TYPE = DELIMITER_MATCHING_MOVING + "MatchType";
    private static final String DELIMITER_MATCHING_MOVING_MISMATCH_TYPE = DELIMITER_MATCHING_MOVING + "MisMatchType";
    
    /**
     * Used with a "LiveEditor" prefix, giving the key "LiveEditorProgrammingAids".
     */
    private static final String AUTO_COMPLETIONS = "ProgrammingAids";
    private static final int DEFAULT_AUTO_COMPLETIONS_MODE = AUTOMATIC;
    
    /**
     * Returned by the getters when no value is stored: typing defaults to BALANCE for matches,
     * mousing to UNDERLINE, and both use STRIKETHRU for mismatches.
     */
    public static final int DEFAULT_MATCH_TYPE_TYPING = BALANCE;
    public static final int DEFAULT_MISMATCH_TYPE_TYPING = STRIKETHRU;
    public static final int DEFAULT_MATCH_TYPE_MOUSING = UNDERLINE;
    public static final int DEFAULT_MISMATCH_TYPE_MOUSING = STRIKETHRU;

    /**
     * Not instantiable; every member is static.
     */
    private KeyboardPrefs()
    {
        super();
    }

    /**
     * Autocompletions pref for the Live Editor
     * @return AUTOMATIC or MANUAL
     */
    public static int getLiveEditorAutoCompletions()
    {
        return Prefs.getIntegerPref("LiveEditor" + AUTO_COMPLETIONS, DEFAULT_AUTO_COMPLETIONS_MODE);
    }

    /**
     * @param mode AUTOMATIC or MANUAL
     */
    public static void setLiveEditorAutoCompletions(int mode)
    {
        // For example, passing HIGHLIGHT (2) fails this check and the stored mode is left
        // unchanged.
        if (mode != AUTOMATIC && mode != MANUAL) {
            throw new IllegalArgumentException("Must be AUTOMATIC or MANUAL");
        }
        Prefs.setIntegerPref("LiveEditor" + AUTO_COMPLETIONS, mode);
    }

    public static boolean isCmdWinTabCompletionEnabled()
    {
        // Tab completion and function hints default to enabled when unset, while tab narrowing
        // defaults to disabled.
        return Prefs.getBooleanPref("CommandWindowTabCompletion",true);
    }

    public static boolean isCmdWinFunctionHintsEnabled()
    {
        return Prefs.getBooleanPref("CommandWindowFunctionHints",true);
    }

    public static void setCmdWinTabCompletionEnabled(boolean tabsOn)
    {
        Prefs.setBooleanPref("CommandWindowTabCompletion", tabsOn);
    }

    public static void setCmdWinFunctionHintsEnabled(boolean maxFuncsOn)
    {
        Prefs.setBooleanPref("CommandWindowFunctionHints", maxFuncsOn);
    }
    
    public static boolean isEditorFunctionHintsEnabled()
    {
        return Prefs.getBooleanPref("EditorFunctionHints",true);
    }

    public static void setEditorFunctionHintsEnabled(boolean maxFuncsOn)
    {
        Prefs.setBooleanPref("EditorFunctionHints", maxFuncsOn);
    }
    
    public static boolean isEditorTabCompletionEnabled()
    {
        return Prefs.getBooleanPref("EditorTabCompletion",true);
    }

    public static void setEditorTabCompletionEnabled(boolean tabsOn)
    {
        Prefs.setBooleanPref("EditorTabCompletion", tabsOn);
    }
    
    public static boolean isTabCompletionNarrowing()
    {
        return Prefs.getBooleanPref("CommandWindowTabNarrows", false);
    }

    public static void setTabNarrows(boolean narrowing)
    {
        Prefs.setBooleanPref("CommandWindowTabNarrows",narrowing);
    }

    public static boolean isDelimMatchingWhileTyping()
    {
        // These on/off flags are separate keys from the style keys, so turning matching off keeps
        // the stored match and mismatch styles.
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

    public static void setDelimMatchTypeWhileTyping(int typingMatchType)
    {
        // UNDERLINE (1) passes this check, but STRIKETHRU (5) throws, because strike-through is
        // only a mismatch style.
        if (typingMatchType != BALANCE && typingMatchType != UNDERLINE && typingMatchType != HIGHLIGHT) {
            throw new IllegalArgumentException("Must be BALANCE, UNDERLINE, or HIGHLIGHT");
        }
        Prefs.setIntegerPref(DELIMITER_MATCHING_TYPING_MATCH_TYPE, typingMatchType);
    }

    public static int getDelimMismatchTypeWhileTyping()
    {
        return Prefs.getIntegerPref(DELIMITER_MATCHING_TYPING_MISMATCH_TYPE, DEFAULT_MISMATCH_TYPE_TYPING);
    }

    public static void setDelimMismatchTypeWhileTyping(int typingMisMatchType)
    {
        if (typingMisMatchType != BEEP && typingMisMatchType != STRIKETHRU && typingMisMatchType != NONE) {
            throw new IllegalArgumentException("Must be BEEP, STRIKETHRU, or NONE");
        }
        Prefs.setIntegerPref(DELIMITER_MATCHING_TYPING_MISMATCH_TYPE, typingMisMatchType);
    }

    public static int getDelimMatchTypeWhileMousing()
    {
        return Prefs.getIntegerPref(DELIMITER_MATCHING_MOVING_MATCH_TYPE, DEFAULT_MATCH_TYPE_MOUSING);
    }

    public static void setDelimMatchTypeWhileMousing(int mousingMatchType)
    {
        // Mousing accepts the same match styles as typing; only the default differs.
        if (mousingMatchType != BALANCE && mousingMatchType != UNDERLINE && mousingMatchType != HIGHLIGHT) {
            throw new IllegalArgumentException("Must be BALANCE, UNDERLINE, or HIGHLIGHT");
        }
        Prefs.setIntegerPref(DELIMITER_MATCHING_MOVING_MATCH_TYPE, mousingMatchType);
    }

    public static int getDelimMismatchTypeWhileMousing()
    {
        return Prefs.getIntegerPref(DELIMITER_MATCHING_MOVING_MISMATCH_TYPE, DEFAULT_MISMATCH_TYPE_MOUSING);
    }

    public static void setDelimMismatchTypeWhileMousing(int mousingMisMatchType)
    {
        // Same mismatch set as the typing setter, checked before the write.
        if (mousingMisMatchType != BEEP && mousingMisMatchType != STRIKETHRU && mousingMisMatchType != NONE) {
            throw new IllegalArgumentException("Must be BEEP, STRIKETHRU, or NONE");
        }
        Prefs.setIntegerPref(DELIMITER_MATCHING_MOVING_MISMATCH_TYPE, mousingMisMatchType);
    }

    /**
     * The same listener is added for all six delimiter keys, so it receives changes to both the
     * on/off flags and the styles. didDelimMatchingPrefChange can tell those events apart from
     * others it may also receive.
     */
    public static void registerForDelimMatchingPrefs(PrefListener prefListener)
    {
        Prefs.addListener(prefListener, DELIMITER_MATCHING_TYPING);
        Prefs.addListener(prefListener, DELIMITER_MATCHING_MOVING);
        
        Prefs.addListener(prefListener, DELIMITER_MATCHING_TYPING_MATCH_TYPE);
        Prefs.addListener(prefListener, DELIMITER_MATCHING_TYPING_MISMATCH_TYPE);
        
        Prefs.addListener(prefListener, DELIMITER_MATCHING_MOVING_MATCH_TYPE);
        Prefs.addListener(prefListener, DELIMITER_MATCHING_MOVING_MISMATCH_TYPE);
    }

    public static boolean didDelimMatchingPrefChange(PrefEvent pref)
    {
        String name = pref.getPrefKey();
        // Compares against exactly the six keys registered above; any other key, such as a
        // completion pref, returns false.
        return name.equals(DELIMITER_MATCHING_TYPING) 
            || name.equals(DELIMITER_MATCHING_MOVING)
            || name.equals(DELIMITER_MATCHING_TYPING_MATCH_TYPE)
            || name.equals(DELIMITER_MATCHING_TYPING_MISMATCH_TYPE)
            || name.equals(DELIMITER_MATCHING_MOVING_MATCH_TYPE)
            || name.equals(DELIMITER_MATCHING_MOVING_MISMATCH_TYPE);
    }
}
