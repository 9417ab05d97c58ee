/*
 * Reads and writes keyboard preferences for the Command Window and editor through the static Prefs
 * store, with each getter passing its own fallback default. Tab completion, function hints and tab
 * narrowing are plain boolean flags. Delimiter matching has on/off flags for typing and for mouse
 * movement, plus integer styles chosen from the constants below. The style setters reject values
 * outside the match set (UNDERLINE, HIGHLIGHT, BALANCE) or the mismatch set (BEEP, STRIKETHRU,
 * NONE) before writing. registerForDelimMatchingPrefs subscribes one PrefListener to all six
 * delimiter keys, and didDelimMatchingPrefChange lets that listener tell whether a PrefEvent
 * concerns one of them.
 */
package com.mathworks.services;

public class KeyboardPrefs
{
    // private so this class can never be instantiated
    private KeyboardPrefs(){
    }

    public static boolean isCmdWinTabCompletionEnabled()
    {
        // The default of true is passed to Prefs as the fallback for a key with no stored value,
        // so completion starts out enabled.
        return Prefs.getBooleanPref("CommandWindowTabCompletion",true);
    }

    public static boolean isCmdWinFunctionHintsEnabled()
    {
        return Prefs.getBooleanPref("CommandWindowFunctionHints",true);
    }

    public static void setCmdWinTabCompletionEnabled(boolean onOff)
    {
        Prefs.setBooleanPref("CommandWindowTabCompletion",onOff);
    }

    public static void setCmdWinFunctionHintsEnabled(boolean onOff)
    {
        Prefs.setBooleanPref("CommandWindowFunctionHints",onOff);
    }

    public static boolean isEditorFunctionHintsEnabled()
    {
        return Prefs.getBooleanPref("EditorFunctionHints",true);
    }

    public static void setEditorFunctionHintsEnabled(boolean onOff)
    {
        Prefs.setBooleanPref("EditorFunctionHints", onOff);
    }

    public static boolean isEditorTabCompletionEnabled()
    {
        return Prefs.getBooleanPref("EditorTabCompletion",true);
    }

     public static void setEditorTabCompletionEnabled(boolean onOff)
    {
        Prefs.setBooleanPref("EditorTabCompletion", onOff);
    }

    public static boolean isTabCompletionNarrowing()
    {
        // Unlike the other flags, narrowing defaults to false. Its setter, setTabNarrows, writes
        // the same key under a different name pattern.
        return Prefs.getBooleanPref("CommandWindowTabNarrows",false);
    }

    public static void setTabNarrows(boolean onOff)
    {
        Prefs.setBooleanPref("CommandWindowTabNarrows", onOff);
    }

    /**
     * Match styles (1 to 3) and mismatch styles (4 to 6) share one numbering. Each setter accepts
     * only one of the two halves.
     */
    public static final int UNDERLINE = 1;
    public static final int HIGHLIGHT = 2;
    public static final int BALANCE = 3;
    public static final int BEEP = 4;
    public static final int STRIKETHRU = 5;
    public static final int NONE = 6;

    private static final String DELIMITER_OPTIONS = "DelimiterOptions";
    /**
     * Keys are built by appending to a shared prefix, so this one is "DelimiterOptionsTyping".
     * Renaming the prefix changes all six stored keys at once.
     */
    private static final String DELIMITER_MATCHING_TYPING = DELIMITER_OPTIONS+"Typing";
    private static final String DELIMITER_MATCHING_MOVING = DELIMITER_OPTIONS+"Moving";
    private static final String DELIMITER_MATCHING_TYPING_MATCH_TYPE = DELIMITER_OPTIONS+"TypingMatchType";
    private static final String DELIMITER_MATCHING_TYPING_MISMATCH_TYPE = DELIMITER_OPTIONS+"TypingMisMatchType";
    private static final String DELIMITER_MATCHING_MOVING_MATCH_TYPE = DELIMITER_OPTIONS+"MovingMatchType";
    private static final String DELIMITER_MATCHING_MOVING_MISMATCH_TYPE = DELIMITER_OPTIONS+"MovingMisMatchType";

    /**
     * Each default must lie in the set that its matching setter accepts: BALANCE and UNDERLINE are
     * match styles, and STRIKETHRU is a mismatch style.
     */
    public static final int DEFAULT_MATCH_TYPE_TYPING = BALANCE;
    public static final int DEFAULT_MISMATCH_TYPE_TYPING = STRIKETHRU;
    public static final int DEFAULT_MATCH_TYPE_MOUSING = UNDERLINE;
    public static final int DEFAULT_MISMATCH_TYPE_MOUSING = STRIKETHRU;

    public static boolean isDelimMatchingWhileTyping()
    {
        return Prefs.getBooleanPref(DELIMITER_MATCHING_TYPING, true);
    }

    public static void setDelimMatchingWhileTyping(boolean matching)
    {
        Prefs.setBooleanPref(DELIMITER_MATCHING_TYPING, matching);
    }

    public static boolean isDelimMatchingWhileMousing()
    {
        return Prefs.getBooleanPref(DELIMITER_MATCHING_MOVING,true);
    }

    public static void setDelimMatchingWhileMousing(boolean matching)
    {
        Prefs.setBooleanPref(DELIMITER_MATCHING_MOVING, matching);
    }

    public static int getDelimMatchTypeWhileTyping()
    {
        // The getter does no range check of its own. It hands back whatever integer Prefs returns
        // for the key, or DEFAULT_MATCH_TYPE_TYPING (3).
        return Prefs.getIntegerPref(DELIMITER_MATCHING_TYPING_MATCH_TYPE, DEFAULT_MATCH_TYPE_TYPING);
    }

    public static void setDelimMatchTypeWhileTyping(int matchType)
    {
        // The value is rejected only if it differs from all three match styles. For example, BEEP
        // (4) fails every comparison and throws, while HIGHLIGHT (2) stops at the third test and
        // is stored.
        if ((matchType!=BALANCE) && (matchType!=UNDERLINE) && (matchType!= HIGHLIGHT))
            throw new IllegalArgumentException("Must be BALANCE, UNDERLINE, or HIGHLIGHT");
        else
            Prefs.setIntegerPref(DELIMITER_MATCHING_TYPING_MATCH_TYPE, matchType);
    }

    public static int getDelimMismatchTypeWhileTyping()
    {
        return Prefs.getIntegerPref(DELIMITER_MATCHING_TYPING_MISMATCH_TYPE, DEFAULT_MISMATCH_TYPE_TYPING);
    }

    public static void setDelimMismatchTypeWhileTyping(int mismatchType)
    {
        // The same pattern applies to the mismatch set. NONE (6) is stored, but UNDERLINE (1)
        // differs from all three allowed values and throws.
        if ((mismatchType!=BEEP) && (mismatchType!=STRIKETHRU) && (mismatchType!= NONE))
            throw new IllegalArgumentException("Must be BEEP, STRIKETHRU, or NONE");
        else
            Prefs.setIntegerPref(DELIMITER_MATCHING_TYPING_MISMATCH_TYPE, mismatchType);
    }

    public static int getDelimMatchTypeWhileMousing()
    {
        return Prefs.getIntegerPref(DELIMITER_MATCHING_MOVING_MATCH_TYPE, DEFAULT_MATCH_TYPE_MOUSING);
    }

    public static void setDelimMatchTypeWhileMousing(int matchType)
    {
        // The mousing variant allows the same match styles as typing. Only the key differs.
        if ((matchType!=BALANCE) && (matchType!=UNDERLINE) && (matchType!= HIGHLIGHT))
            throw new IllegalArgumentException("Must be BALANCE, UNDERLINE, or HIGHLIGHT");
        else
            Prefs.setIntegerPref(DELIMITER_MATCHING_MOVING_MATCH_TYPE, matchType);
    }

    public static int getDelimMismatchTypeWhileMousing()
    {
        return Prefs.getIntegerPref(DELIMITER_MATCHING_MOVING_MISMATCH_TYPE, DEFAULT_MISMATCH_TYPE_MOUSING);
    }

    public static void setDelimMismatchTypeWhileMousing(int mismatchType)
    {
        // The allowed values are the same as for the typing mismatch setter. A rejected value
        // leaves the stored preference unchanged.
        if ((mismatchType!=BEEP) && (mismatchType!=STRIKETHRU) && (mismatchType!= NONE))
            throw new IllegalArgumentException("Must be BEEP, STRIKETHRU, or NONE");
        else
            Prefs.setIntegerPref(DELIMITER_MATCHING_MOVING_MISMATCH_TYPE, mismatchType);
    }

    public static void registerForDelimMatchingPrefs(PrefListener listener)
    {
        // The same listener is added once per key, so it hears changes to any of the six delimiter
        // settings.
        Prefs.addListener(listener, DELIMITER_MATCHING_TYPING);
        Prefs.addListener(listener, DELIMITER_MATCHING_MOVING);
        Prefs.addListener(listener, DELIMITER_MATCHING_TYPING_MATCH_TYPE);
        Prefs.addListener(listener, DELIMITER_MATCHING_TYPING_MISMATCH_TYPE);
        Prefs.addListener(listener, DELIMITER_MATCHING_MOVING_MATCH_TYPE);
        Prefs.addListener(listener, DELIMITER_MATCHING_MOVING_MISMATCH_TYPE);
    }

    public static boolean didDelimMatchingPrefChange(PrefEvent p)
    {
        String prefKey = p.getPrefKey();
        // The comparison uses exact, case-sensitive equals against the six keys registered above.
        // Any other key, including the tab completion or hint keys, returns false.
        if (prefKey.equals(DELIMITER_MATCHING_TYPING) ||
            prefKey.equals(DELIMITER_MATCHING_MOVING) ||
            prefKey.equals(DELIMITER_MATCHING_TYPING_MATCH_TYPE) ||
            prefKey.equals(DELIMITER_MATCHING_TYPING_MISMATCH_TYPE) ||
            prefKey.equals(DELIMITER_MATCHING_MOVING_MATCH_TYPE) ||
            prefKey.equals(DELIMITER_MATCHING_MOVING_MISMATCH_TYPE))
            return true;
        else
            return false;
    }

}
