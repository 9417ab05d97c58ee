/*
 * Central lookup for editor and window color preferences, keyed by string names. Reads and writes
 * first check getMatlabColorForKey: a key owned by a MatlabColor constant that carries a Setting
 * uses that Setting, and every other key goes to PrefsAWT with a fallback chosen by
 * getDefaultColor. Text and background colors come either from the platform SystemColor values or
 * from stored prefs, depending on a boolean pref. A lock-guarded listener list lets callers
 * register per language type and be notified on the Swing event thread. getSyntaxHighlighterColors
 * flattens selected colors into nested maps of red, green and blue integers.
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

public class ColorPrefs
{
    //
    // General color prefs
    //
    public static final String TEXT_COLOR = "ColorsText";
    public static final String BACKGROUND_COLOR = "ColorsBackground";
    /**
     * Boolean pref read by getUseSystemColors; when unset it counts as true, so system colors win
     * by default.
     */
    public static final String USE_SYSTEM_COLORS = "ColorsUseSystem";
    
    //
    // Colors for M-files
    //
    public static final String M_COLORS = "Colors_M_";
    public static final String HTML_COLORS = "Colors_HTML_";

    /**
     * Resolves to "Colors_HTML_HTMLLinks"; no MatlabColor owns it, so its default comes from the
     * hyperlink branch of getDefaultColor.
     */
    public static final String HYPERLINK_COLOR = HTML_COLORS+"HTMLLinks";
    /**
     * Prefix only; searchColorKey appends an index, and getDefaultColor parses that index back out
     * to pick from the defaults array.
     */
    private static final String SEARCH_RESULT_HIGHLIGHT = "ColorsSearchResult";
    /**
     * Defaults for index 0 and 1; getSearchResultColor clamps any larger term to the last entry,
     * so this length sets how many distinct highlight colors exist.
     */
    private static final Color[] SEARCH_RESULT_HIGHLIGHT_DEFAULTS =
            {new Color(153, 255, 255),Color.YELLOW};
    
    private static final String CMD_WIN_WARNINGS_COLOR = "Color_CmdWinWarnings";
    private static final String CMD_WIN_ERRORS_COLOR = "Color_CmdWinErrors";

    /**
     * Each key is the prefix plus a suffix, e.g. "Colors_M_Keywords", and serves as the ID of the
     * matching MatlabColor constant.
     */
    private static final String M_KEYWORDS = M_COLORS+"Keywords";
    private static final String M_COMMENTS = M_COLORS+"Comments";
    private static final String M_STRINGS = M_COLORS+"Strings";
    private static final String M_UNTERMINATED_STRINGS = M_COLORS+"UnterminatedStrings";
    private static final String M_SYSTEM_COMMANDS = M_COLORS+"SystemCommands";
    private static final String M_WARNINGS = M_COLORS+"Warnings";
    private static final String M_ERRORS = M_COLORS+"Errors";
    private static final String M_TYPE_SECTION = M_COLORS+"TypeSection";

    /**
     * Wraps the checked SettingException in a RuntimeException so callers need not declare it.
     */
    private static Setting<Color> getColorSetting(SettingPath aSettingPath, String aColorPrefName)
    {
        try {
            return new Setting<Color>(aSettingPath, Color.class, aColorPrefName);
        }
        catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    public static final String USE_MLINT_AUTOFIX_BACKGROUND  = "ColorsUseMLintAutoFixBackground";
    public static final String MLINT_AUTOFIX_BACKGROUND_COLOR  = "ColorsMLintAutoFixBackground";
    
    public static final Color DEFAULT_TEXT_COLOR = Color.black;
    public static final Color DEFAULT_BACKGROUND_COLOR = Color.white;
    
    @Deprecated
    public static final String[] M_CATEGORIES = {M_KEYWORDS,M_COMMENTS, M_STRINGS, M_UNTERMINATED_STRINGS, M_SYSTEM_COMMANDS, M_ERRORS, M_WARNINGS };
    
    /**
     * Registry of language type and listener pairs; adds, removals and the snapshot copy all
     * happen under COLOR_LISTENERS_LOCK.
     */
    private static final List<ColorListener> COLOR_LISTENERS = new Vector<ColorListener>();
    private static final Object COLOR_LISTENERS_LOCK = new Object();

    private ColorPrefs()
    {
    }

    public static Color getHyperlinkColor()
    {
        return getColorPref(HYPERLINK_COLOR);
    }
    
    /**
     * Known color keys with built-in defaults; the key string is what links a constant to the
     * generic getColorPref and setColorPref paths.
     */
    public static enum MatlabColor {
        // Legacy default colors are used only when no color setting is present.
        KEYWORD(ColorPrefs.M_KEYWORDS, new Color(0x0e, 0x00, 0xff), null),
        COMMENT(ColorPrefs.M_COMMENTS, new Color(0x00, 0x80, 0x13), null),
        STRING(ColorPrefs.M_STRINGS, new Color(0xa7, 0x09, 0xf5), null),
        UNTERMINATED_STRING(ColorPrefs.M_UNTERMINATED_STRINGS, new Color(0x90, 0x26, 0x22), null),
        SYSTEM_COMMAND(ColorPrefs.M_SYSTEM_COMMANDS, new Color(0x8b, 0x66, 0x06), null),
        ERROR(ColorPrefs.M_ERRORS, new Color(0xb7, 0x31, 0x2c), null),
        TYPE_SECTION(ColorPrefs.M_TYPE_SECTION, new Color(0xa0, 0x52, 0x2d), null),
        WARNING(ColorPrefs.M_WARNINGS, new Color(0xed, 0xb1, 0x20), null),
        MLINT_AUTOFIX_BACKGROUND(ColorPrefs.MLINT_AUTOFIX_BACKGROUND_COLOR, new Color(0xff, 0xf5, 0xbc), null),
        CW_WARNING(ColorPrefs.CMD_WIN_WARNINGS_COLOR, new Color(0xb3, 0x62, 0x05), null),
        CW_ERROR(ColorPrefs.CMD_WIN_ERRORS_COLOR, new Color(0xb7, 0x31, 0x2c), null);

        private final Color iLegacyDefaultColor;
        private final String iID;
        /**
         * Optional; when null, reads and writes for this key go through PrefsAWT and the default
         * is the legacy color.
         */
        private Setting<Color> iColorSetting;

        private MatlabColor(String aID, Color aLegacyDefaultColor, Setting<Color> aColorSetting)
        {
            iLegacyDefaultColor = aLegacyDefaultColor;
            iID = aID;
            iColorSetting = aColorSetting;
        }

        /**
         * Returns the factory level of the attached Setting when there is one, otherwise the
         * legacy color; a SettingException becomes a RuntimeException.
         */
        public Color getDefaultColor()
        {
            if (iColorSetting != null) {
                try {
                    return iColorSetting.get(SettingLevel.FACTORY);
                }
                catch (SettingException e) {
                    throw new RuntimeException(e);
                }
            }
            return iLegacyDefaultColor;
        }
        
        public String getKey() {return iID; }
        
        public Color getPreferredColor() { return ColorPrefs.getColorPref(getKey());  }
        
    }

    /**
     * Linear scan over values(); returns null for any key no constant owns, which callers treat as
     * a plain PrefsAWT key.
     */
    private static MatlabColor getMatlabColorForKey(String aKey)
    {
        for (MatlabColor c : MatlabColor.values()) {
            if (c.getKey().equals(aKey)) {
                return c;
            }
        }
        return null;
    }

    public static void addColorListener(String aLangType, PrefListener aPrefListener) 
    {
        // The same pair can be added twice; each add makes a separate entry.
        synchronized(COLOR_LISTENERS_LOCK) {
        	 COLOR_LISTENERS.add(new ColorListener(aLangType,aPrefListener));
        }
    }
    
    public static void removeColorListener(String aLangType, PrefListener aPrefListener) 
    {
        synchronized(COLOR_LISTENERS_LOCK) {
	        for (ColorListener cur : COLOR_LISTENERS)
	            if (cur.getIType().equals(aLangType) && cur.getIListener().equals(aPrefListener)) {
	                // Breaking right after remove stops the for-each before its iterator advances
	                // again, which would otherwise throw ConcurrentModificationException; only the
	                // first matching entry is removed.
	                COLOR_LISTENERS.remove(cur);
	                break;
	            }
        }
    }
    
    /**
     * Writes to the constant's Setting when the key names a MatlabColor that has one; all other
     * keys are stored through PrefsAWT.
     */
    public static void setColorPref(String aPrefKey, Color aColor)
    {
        MatlabColor matlabColor = getMatlabColorForKey(aPrefKey);
        if (matlabColor != null) {
            Setting<Color> setting = matlabColor.iColorSetting;
            if (setting != null) {
                try {
                    setting.set(aColor);
                }
                catch (SettingException e) {
                    // A failed write trips this only with assertions enabled; otherwise it passes
                    // silently, and the return still skips PrefsAWT.
                    assert(false);
                }
                return;
            }
        }
        PrefsAWT.setColorPref(aPrefKey, aColor);
    }
    
    /**
     * Mirrors setColorPref: the Setting value if present, else the PrefsAWT value with
     * getDefaultColor as fallback, e.g. key "ColorsSearchResult0" with nothing stored gives (153,
     * 255, 255).
     */
    public static Color getColorPref(String aPrefKey)
    {
        MatlabColor matlabColor = getMatlabColorForKey(aPrefKey);
        if (matlabColor != null) {
            Setting<Color> setting = matlabColor.iColorSetting;
            if (setting != null) {
                try {
                    return setting.get();
                }
                catch (SettingException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return PrefsAWT.getColorPref(aPrefKey,getDefaultColor(aPrefKey));
    }
    
    public static Color getDefaultColor(String aPrefKey)
    {
        // Black is the result for any key that is neither a MatlabColor key, the hyperlink key,
        // nor a search-result key.
        Color theDefaultColor = Color.black;
        MatlabColor matlabColor = getMatlabColorForKey(aPrefKey);
        if (matlabColor != null) {
            theDefaultColor = matlabColor.getDefaultColor();
        }
        else {
            // The hyperlink default is itself a pref, so it inherits the Command Window link
            // color, falling back to (22, 86, 167). For a search key the text after the prefix is
            // parsed as an index: "ColorsSearchResult1" gives 1 and so yellow; a non-numeric or
            // out-of-range suffix throws.
            if (aPrefKey.equals(HYPERLINK_COLOR))
                theDefaultColor = Prefs.getColorPref("CommandWindowLinkColor", getDefaultHyperlinkColor());
            else if (aPrefKey.startsWith(SEARCH_RESULT_HIGHLIGHT))
                theDefaultColor = SEARCH_RESULT_HIGHLIGHT_DEFAULTS[Integer.valueOf(aPrefKey.substring(SEARCH_RESULT_HIGHLIGHT.length()))];
        }
        return theDefaultColor;
    }
    
    public static Color getDefaultHyperlinkColor()
    {
        return new Color(22,86,167);
    }


    public static boolean isMLintAutoFixBackgroundEnabled()
    {
        return Prefs.getBooleanPref(USE_MLINT_AUTOFIX_BACKGROUND,getDefaultMLintAutoFixBackgroundEnabled());
    }

    public static boolean getDefaultMLintAutoFixBackgroundEnabled()
    {
        return true; 
    }
    
    public static void setMLintAutoFixBackgroundEnabled(boolean on)
    {
        Prefs.setBooleanPref(USE_MLINT_AUTOFIX_BACKGROUND,on);   
    }

    public static void addUseMLintAutoFixBackgroundListener(PrefListener aPrefListener)
    {
        Prefs.addListener(aPrefListener, USE_MLINT_AUTOFIX_BACKGROUND);           
    }
    
    public static void removeUseMLintAutoFixBackgroundListener(PrefListener aPrefListener)
    {
        Prefs.removeListener(aPrefListener, USE_MLINT_AUTOFIX_BACKGROUND);           
    }
    
    /** Return the text color that should be used
     *  @return  Color
     */
    public static Color getTextColor ()
    {
        Color theColor;
        // The system-colors flag is read on each call, so a change to it applies to the next
        // lookup.
        if (getUseSystemColors())
            theColor = ColorPrefs.getSystemTextColor();
        else
            theColor = PrefsAWT.getColorPref(ColorPrefs.TEXT_COLOR,ColorPrefs.DEFAULT_TEXT_COLOR);
        
        return theColor;
    }
    
    /** Return the background color that should be used
     *  @return  Color
     */
    public static Color getBackgroundColor ()
    {
        Color theColor;
        if (getUseSystemColors())
            theColor = ColorPrefs.getSystemBackgroundColor();
        else
            theColor = PrefsAWT.getColorPref(ColorPrefs.BACKGROUND_COLOR,ColorPrefs.DEFAULT_BACKGROUND_COLOR);
        
        return theColor;
    }
    
    /** Return the system text color.
     *  @return  Color
     */
    public static Color getSystemTextColor ()
    {
        return SystemColor.textText;
    }
    
    /** Return the system text background color.
     *  @return  Color
     */
    public static Color getSystemBackgroundColor ()
    {
        return SystemColor.text;
    }

    /** Returns 'true' if the preference that is used to decide whether system
     *  specific colors should be used or not, is set to 'true'.
     *  @return Boolean
     */
    private static boolean getUseSystemColors ()
    {
        return Prefs.getBooleanPref(ColorPrefs.USE_SYSTEM_COLORS,true);
    }

    private static void notifyColorListenersMethod(String aLangType)
    {
        List<ColorListener> tmpList;
        synchronized(COLOR_LISTENERS_LOCK) {
        	// Copying under the lock and calling listeners outside it lets a listener add or
        	// remove listeners during its callback without deadlock or concurrent modification.
        	tmpList = new Vector<ColorListener>(COLOR_LISTENERS);
        }
        // Each listener whose type equals aLangType gets a new PrefEvent with a null source and
        // the language type as the pref name.
        for (ColorListener cur : tmpList)
            if (cur.getIType().equals(aLangType))
                cur.getIListener().prefChanged(new PrefEvent(null, aLangType, PrefEvent.PREF_CHANGE));
    }
    
    public static void notifyColorListeners(String aLangType)
    {
        // Listeners always run on the Swing event thread: directly when already on it, otherwise
        // queued with invokeLater, in which case this returns before they run.
        if (SwingUtilities.isEventDispatchThread())
            notifyColorListenersMethod(aLangType);
        else
            SwingUtilities.invokeLater(new NotifyColorListenerThread(aLangType));
    }

    /**
     * A Runnable, not a Thread; it carries the language type into the queued notification.
     */
    private static class NotifyColorListenerThread implements Runnable
    {
        private final String iLangType;
        private NotifyColorListenerThread(String aLangType)
        {
            iLangType = aLangType;
        }
        public void run()
        {
            notifyColorListenersMethod(iLangType);
        }
    }

    /**
     * Immutable pairing of a language type and its PrefListener; removeColorListener matches both
     * with equals.
     */
    private static class ColorListener
    {
        private final String iType;
        private final PrefListener iListener;
        private ColorListener(String aType, PrefListener aListener)
        {
            iType = aType;
            iListener = aListener;
        }

        public String getIType()
        {
            return iType;
        }

        public PrefListener getIListener()
        {
            return iListener;
        }
    }
    
    /**
     * Negative terms are rejected; larger ones clamp to the last default, e.g. term 5 becomes
     * min(5, 1) = 1, key "ColorsSearchResult1", whose default is yellow.
     */
    public static Color getSearchResultColor(final int searchTerm) {
    	if(searchTerm < 0) {
    		throw new IllegalArgumentException("searchTerm must be >=0 ");
    	}
    	return getColorPref(searchColorKey(Math.min(searchTerm, SEARCH_RESULT_HIGHLIGHT_DEFAULTS.length-1)));
    }
  
    private static String searchColorKey(final int searchTerm) {
    	// Uses the literal prefix, which must stay equal to SEARCH_RESULT_HIGHLIGHT for
    	// getDefaultColor to find and parse the index.
    	return "ColorsSearchResult"+searchTerm;
    }

    @Deprecated
    public static final String[] HTML_CATEGORIES = { HYPERLINK_COLOR };


	/**
	 * Builds one entry per listed pref, keyed by its low-level name, e.g. the keyword color
	 * becomes "KEYWORDS" mapped to r, g and b values from 0 to 255; only these seven keys are
	 * included, in HashMap order.
	 */
	public static Map<String,Map<String, Integer>> getSyntaxHighlighterColors() {
		final Map<String,String> pref2LowLevelMap = new HashMap<String, String>();
		pref2LowLevelMap.put(MatlabColor.KEYWORD.getKey(), "KEYWORDS");
		pref2LowLevelMap.put(MatlabColor.COMMENT.getKey(), "COMMENTS");
		pref2LowLevelMap.put(MatlabColor.STRING.getKey(), "STRINGS");
		pref2LowLevelMap.put(MatlabColor.UNTERMINATED_STRING.getKey(), "UNTERMINATED_STRINGS");
		pref2LowLevelMap.put(MatlabColor.SYSTEM_COMMAND.getKey(), "SYSTEM_COMMANDS");
		pref2LowLevelMap.put(MatlabColor.ERROR.getKey(), "ERRORS");
		pref2LowLevelMap.put(MatlabColor.TYPE_SECTION.getKey(), "TYPE_SECTION");
		
		final Map<String,Map<String, Integer>> colorValues = new HashMap<String, Map<String,Integer>>();
		for (final String pref : pref2LowLevelMap.keySet()) {
			// Reads through Prefs directly rather than getColorPref, so neither the MatlabColor
			// Setting path nor getDefaultColor applies here.
			final Color color = Prefs.getColorPref(pref);
			final Map<String, Integer> components = new HashMap<String, Integer>();
			components.put("r", color.getRed());
			components.put("g", color.getGreen());
			components.put("b", color.getBlue());
			colorValues.put(pref2LowLevelMap.get(pref), components);
		}
		
		return colorValues;
	}
}
