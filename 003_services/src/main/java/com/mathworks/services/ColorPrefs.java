/*
 * Reads and writes color preferences by string key and tells registered listeners when a color
 * changes. getColorPref first looks for a MatlabColor constant with that key. If the constant has
 * a Setting, the value comes from the settings store; otherwise it comes from PrefsAWT, with
 * getDefaultColor supplying the fallback. Listeners are kept as (type, listener) pairs in one
 * shared Vector guarded by a lock. notifyColorListeners delivers PREF_CHANGE events to the pairs
 * whose type matches, always on the Swing event thread.
 */
package com.mathworks.services;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingPath;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The Color Preferences.
 */
public class ColorPrefs {
    //
    // ColorsM preferences
    //
    public static final String TEXT_COLOR = "ColorsText";
    public static final String BACKGROUND_COLOR = "ColorsBackground";
    public static final String USE_SYSTEM_COLORS = "ColorsUseSystem";
    public static final String M_COLORS = "Colors_M_";
    public static final String HTML_COLORS = "Colors_HTML_";
    public static final String HYPERLINK_COLOR = HTML_COLORS + "HTMLLinks";
    private static final String SEARCH_RESULT_HIGHLIGHT = "ColorsSearchResult";
    /**
     * Indexed by search term number: term 0 gets the light cyan and term 1 gets yellow, and
     * getSearchResultColor clamps every higher term to the last entry.
     */
    private static final Color[] SEARCH_RESULT_HIGHLIGHT_DEFAULTS = {new Color(153, 255, 255), Color.YELLOW};

    private static final String CMD_WIN_WARNINGS_COLOR = "Color_CmdWinWarnings";
    private static final String CMD_WIN_ERRORS_COLOR = "Color_CmdWinErrors";

    private static final String M_KEYWORDS = "Colors_M_Keywords";
    private static final String M_COMMENTS = "Colors_M_Comments";
    private static final String M_STRINGS = "Colors_M_Strings";
    private static final String M_UNTERMINATED_STRINGS = "Colors_M_UnterminatedStrings";
    private static final String M_SYSTEM_COMMANDS = "Colors_M_SystemCommands";
    private static final String M_WARNINGS = "Colors_M_Warnings";
    private static final String M_ERRORS = "Colors_M_Errors";
    private static final String M_TYPE_SECTION = "Colors_M_TypeSection";

    public static final String USE_MLINT_AUTOFIX_BACKGROUND = "ColorsUseMLintAutoFixBackground";
    public static final String MLINT_AUTOFIX_BACKGROUND_COLOR = "ColorsMLintAutoFixBackground";

    //
    // Defaults for color categories
    //

    public static final Color DEFAULT_TEXT_COLOR = Color.black;
    public static final Color DEFAULT_BACKGROUND_COLOR = Color.white;

    /**
     * @deprecated Please use the enum instead.
     * @see com.mathworks.services.ColorPrefs.MatlabColor
     */
    @Deprecated
    public static final String[] M_CATEGORIES = {
            M_KEYWORDS,
            M_COMMENTS,
            M_STRINGS,
            M_UNTERMINATED_STRINGS,
            M_SYSTEM_COMMANDS,
            M_ERRORS,
            M_WARNINGS,
    };

    /**
     * Adds, removals and the snapshot taken before notifying all happen under
     * COLOR_LISTENERS_LOCK, and the same (type, listener) pair may be stored more than once.
     */
    private static final List<ColorListener> COLOR_LISTENERS = new Vector<>();
    private static final Object COLOR_LISTENERS_LOCK = new Object();

    /**
     * Every member is static, so no instance is ever needed.
     */
    private ColorPrefs() {}

    public static Color getHyperlinkColor() {
        return getColorPref(HYPERLINK_COLOR);
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static final String[] HTML_CATEGORIES = {HYPERLINK_COLOR};

    /**
     * Each constant pairs a preference key with a built-in default color and an optional Setting
     * that, when present, replaces the PrefsAWT storage for that key.
     */
    public enum MatlabColor {

        KEYWORD(M_KEYWORDS, new Color(14, 0, 255), null),
        COMMENT(M_COMMENTS, new Color(2, 128, 9), null),
        STRING(M_STRINGS, new Color(170, 4, 249), null),
        UNTERMINATED_STRING(M_UNTERMINATED_STRINGS, new Color(196, 0, 0), null),
        SYSTEM_COMMAND(M_SYSTEM_COMMANDS, Color.orange.darker(), null),
        ERROR(M_ERRORS, Color.red, null),
        TYPE_SECTION(M_TYPE_SECTION, new Color(160, 82, 45), null),
        WARNING(M_WARNINGS, new Color(255, 148, 0), null),
        MLINT_AUTOFIX_BACKGROUND(MLINT_AUTOFIX_BACKGROUND_COLOR, new Color(238, 225, 180), null),
        CW_WARNING(CMD_WIN_WARNINGS_COLOR, new Color(255, 100, 0), null),
        CW_ERROR(CMD_WIN_ERRORS_COLOR, new Color(230, 0, 0), null),
        ;

        private final String iID;
        private final Color iLegacyDefaultColor;
        /**
         * When null, getColorPref and setColorPref fall back to PrefsAWT, and getDefaultColor
         * returns iLegacyDefaultColor.
         */
        private Setting<Color> iColorSetting;

        private MatlabColor(final String aID, final Color aDef, final Setting<Color> setting) {
            iLegacyDefaultColor = aDef;
            iID = aID;
            iColorSetting = setting;
        }

        /**
         * With a Setting, the default is its FACTORY-level value, and a SettingException is
         * rethrown unchecked.
         */
        public Color getDefaultColor() {
            if (iColorSetting != null) {
                try {
                    return iColorSetting.get(SettingLevel.FACTORY);
                } catch (final SettingException e) {
                    throw new RuntimeException(e);
                }
            }
            return iLegacyDefaultColor;
        }

        public String getKey() {
            return iID;
        }

        /**
         * Goes through getColorPref, so it yields the stored value or, when none is stored, the
         * same default getDefaultColor gives.
         */
        public Color getPreferredColor() {
            return getColorPref(getKey());
        }
    }

    /**
     * Wraps a checked SettingException in a RuntimeException so callers need no try block.
     */
    private static Setting<Color> getColorSetting(final SettingPath path, final String key) {
        try {
            return new Setting<>(path, Color.class, key);
        } catch (final SettingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Linear scan over the eleven constants. It returns null for keys such as TEXT_COLOR,
     * HYPERLINK_COLOR or a search result key, which sends callers down their non-enum paths.
     */
    private static MatlabColor getMatlabColorForKey(final String key) {
        for (final MatlabColor currColor : MatlabColor.values()) {
            if (currColor.getKey().equals(key)) {
                return currColor;
            }
        }
        return null;
    }

    /**
     * No duplicate check: registering the same pair twice yields two prefChanged calls per
     * notification.
     */
    public static void addColorListener(final String aType, final PrefListener aListener) {
        synchronized (COLOR_LISTENERS_LOCK) {
            COLOR_LISTENERS.add(new ColorListener(aType, aListener));
        }
    }

    /**
     * Matches by equals on both type and listener and removes only the first match. Leaving the
     * loop straight after remove keeps the for-each iterator from being used on the modified list.
     */
    public static void removeColorListener(final String aType, final PrefListener aListener) {
        synchronized (COLOR_LISTENERS_LOCK) {
            for (ColorListener aColorListener : COLOR_LISTENERS) {
                if (aColorListener.getIType().equals(aType)
                    && aColorListener.getIListener().equals(aListener)) {
                    COLOR_LISTENERS.remove(aColorListener);
                    break;
                }
            }
        }
    }

    //
    // Set/Get methods
    //

    public static void setColorPref(final String key, final Color c) {
        final Setting<Color> setting;
        // Keys with an enum Setting are written through it. All other keys, including enum keys
        // whose Setting is null, go to PrefsAWT. No listener is notified here, so callers must
        // call notifyColorListeners themselves.
        final MatlabColor mc = getMatlabColorForKey(key);
        if (mc != null && (setting = mc.iColorSetting) != null) {
            try {
                setting.set(c);
            } catch (final SettingException e) {
                assert false;
            }
        } else {
            PrefsAWT.setColorPref(key, c);
        }
    }

    public static Color getColorPref(final String aType) {
        final Setting<Color> setting;
        final MatlabColor mc = getMatlabColorForKey(aType);
        // Same routing as setColorPref, but a SettingException here is rethrown unchecked instead
        // of being swallowed.
        if (mc != null && (setting = mc.iColorSetting) != null) {
            try {
                return setting.get();
            } catch (final SettingException e) {
                throw new RuntimeException(e);
            }
        }

        // The default is computed on every call, so a hyperlink lookup also reads the
        // CommandWindowLinkColor preference.
        return PrefsAWT.getColorPref(aType, getDefaultColor(aType));
    }

    public static Color getDefaultColor(final String aType) {
        // Black is returned for keys that no branch below recognises, such as TEXT_COLOR and
        // BACKGROUND_COLOR.
        Color result = Color.black;
        final MatlabColor mc = getMatlabColorForKey(aType);

        if (mc != null) {
            result = mc.getDefaultColor();
        } else if (aType.equals(HYPERLINK_COLOR)) {
            // The hyperlink default follows the command window link color preference and falls
            // back to blue when that is unset.
            result = Prefs.getColorPref("CommandWindowLinkColor", getDefaultHyperlinkColor());
        } else if (aType.startsWith(SEARCH_RESULT_HIGHLIGHT)) {
            // The suffix after the prefix is the term index, so "ColorsSearchResult1" parses to 1
            // and yields yellow. A non-numeric suffix throws NumberFormatException, and an index
            // above 1 throws ArrayIndexOutOfBoundsException.
            int searchTerm = Integer.valueOf(aType.substring(SEARCH_RESULT_HIGHLIGHT.length()));
            result = SEARCH_RESULT_HIGHLIGHT_DEFAULTS[searchTerm];
        }
        return result;
    }

    public static Color getDefaultHyperlinkColor() {
        return Color.blue;
    }

    public static boolean isMLintAutoFixBackgroundEnabled() {
        // Reads as true when the user never stored a value.
        return Prefs.getBooleanPref(USE_MLINT_AUTOFIX_BACKGROUND, getDefaultMLintAutoFixBackgroundEnabled());
    }

    public static boolean getDefaultMLintAutoFixBackgroundEnabled() {
        return true;
    }

    public static void setMLintAutoFixBackgroundEnabled(boolean enabled) {
        Prefs.setBooleanPref(USE_MLINT_AUTOFIX_BACKGROUND, enabled);
    }

    public static void addUseMLintAutoFixBackgroundListener(final PrefListener listener) {
        Prefs.addListener(listener, USE_MLINT_AUTOFIX_BACKGROUND);
    }

    public static void removeUseMLintAutoFixBackgroundListener(final PrefListener listener) {
        Prefs.removeListener(listener, USE_MLINT_AUTOFIX_BACKGROUND);
    }

    public static Color getTextColor() {
        // With system colors on (the default when unset), the stored TEXT_COLOR is ignored.
        if (getUseSystemColors()) {
            return getSystemTextColor();
        } else {
            return PrefsAWT.getColorPref(TEXT_COLOR, DEFAULT_TEXT_COLOR);
        }
    }

    public static Color getBackgroundColor() {
        // Same switch as getTextColor, so both colors change together when USE_SYSTEM_COLORS
        // flips.
        if (getUseSystemColors()) {
            return getSystemBackgroundColor();
        } else {
            return PrefsAWT.getColorPref(BACKGROUND_COLOR, DEFAULT_BACKGROUND_COLOR);
        }
    }

    public static Color getSystemTextColor() {
        return SystemColor.textText;
    }

    public static Color getSystemBackgroundColor() {
        return SystemColor.text;
    }

    /**
     * Missing preference counts as true.
     */
    private static boolean getUseSystemColors() {
        return Prefs.getBooleanPref(USE_SYSTEM_COLORS, true);
    }

    private static void notifyColorListenersMethod(final String aType) {
        // let's construct a local list of color listeners
        // for synchronization purposes.
        List<ColorListener> aLocalColorListeners;
        // Copying under the lock means prefChanged runs without the lock held, so a listener may
        // add or remove listeners during its callback without a ConcurrentModificationException or
        // deadlock.
        synchronized (COLOR_LISTENERS_LOCK) {
            aLocalColorListeners = new Vector<>(COLOR_LISTENERS);
        }

        for (ColorListener theColorListener : aLocalColorListeners) {
            if (theColorListener.getIType().equals(aType)) {
                // A fresh event with a null source is built for each matching listener.
                PrefEvent theEvent = new PrefEvent(null,
                        aType, PrefEvent.PREF_CHANGE);

                // call the prefChanged() method of the
                // color listeners.
                theColorListener.getIListener().prefChanged(theEvent);
            }
        }
    }

    // this constraints all calls to notifyColorListeners to take place
    // on the swing event thread
    public static void notifyColorListeners(final String type) {
        // On the event thread listeners run before this returns; from any other thread they run
        // later, after this method has already returned.
        if (SwingUtilities.isEventDispatchThread()) {
            notifyColorListenersMethod(type);
        } else {
            SwingUtilities.invokeLater(new NotifyColorListenerThread(type));
        }
    }

    //
    // some utility classes...
    //

    private static class NotifyColorListenerThread implements Runnable {
        /**
         * Key whose listeners the queued run will notify.
         */
        private final String iLangType;

        private NotifyColorListenerThread(final String aLangType) {
            iLangType = aLangType;
        }

        public void run() {
            notifyColorListenersMethod(iLangType);
        }
    }

    /**
     * Plain holder with no equals override; removeColorListener compares its fields instead.
     */
    private static class ColorListener {
        private final String iType;
        private final PrefListener iListener;

        private ColorListener(final String aType, final PrefListener aListener) {
            iType = aType;
            iListener = aListener;
        }

        public String getIType() {
            return iType;
        }

        public PrefListener getIListener() {
            return iListener;
        }
    }

    // colors for "find in command window" highlighting
    public static Color getSearchResultColor(final int searchTerm) {
        // Example: searchTerm 5 gives index min(5, 1) = 1, key "ColorsSearchResult1", and with no
        // stored value getColorPref returns yellow from getDefaultColor.
        if (searchTerm < 0) {
            throw new IllegalArgumentException("searchTerm must be >=0 ");
        }
        int index = Math.min(searchTerm, SEARCH_RESULT_HIGHLIGHT_DEFAULTS.length - 1);
        return getColorPref(searchColorKey(index));
    }

    private static String searchColorKey(final int searchTerm) {
        return SEARCH_RESULT_HIGHLIGHT + searchTerm;
    }

    /**
     * Returns the values set via the preferences UI (or defaults, if
     * the user hasn't set a value).
     *
     * @return The colors in the format <tokenType,<r/g/b,intValue>>
     *         For example:
     *         <br>{KEYWORDS,{r,255}}
     *         <br>{KEYWORDS,{g,0}}
     *         <br>{KEYWORDS,{b,255}}
     */
    public static Map<String, Map<String, Integer>> getSyntaxHighlighterColors() {

        // Translation map between SyntaxHighlighter constants and color prefs
        Map<String, String> elementToPrefKey = new HashMap<>();
        // Maps preference keys to token names. WARNING, MLINT_AUTOFIX_BACKGROUND and the command
        // window colors are left out, so they never appear in the result.
        elementToPrefKey.put(MatlabColor.KEYWORD.getKey(), "KEYWORDS");
        elementToPrefKey.put(MatlabColor.COMMENT.getKey(), "COMMENTS");
        elementToPrefKey.put(MatlabColor.STRING.getKey(), "STRINGS");
        elementToPrefKey.put(MatlabColor.UNTERMINATED_STRING.getKey(), "UNTERMINATED_STRINGS");
        elementToPrefKey.put(MatlabColor.SYSTEM_COMMAND.getKey(), "SYSTEM_COMMANDS");
        elementToPrefKey.put(MatlabColor.ERROR.getKey(), "ERRORS");
        elementToPrefKey.put(MatlabColor.TYPE_SECTION.getKey(), "TYPE_SECTION");

        // Put into format <mapTokenType,<r/g/b,intValue>>
        Map<String, Map<String, Integer>> colorMap = new HashMap<>();
        // Each color is resolved through getColorPref, so stored values win over defaults. For
        // example, an unset keyword color gives KEYWORDS mapped to r 14, g 0, b 255, each
        // component in 0 to 255.
        for (String key : elementToPrefKey.keySet()) {
            Color color = getColorPref(key);
            Map<String, Integer> subMap = new HashMap<>();
            subMap.put("r", color.getRed());
            subMap.put("g", color.getGreen());
            subMap.put("b", color.getBlue());
            colorMap.put(elementToPrefKey.get(key), subMap);
        }
        return colorMap;
    }

}
