package com.mathworks.services;

import com.mathworks.mwswing.FontSize;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.Font;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.commons.lang.Validate;

/**
 * Class that allows access to the font preferences of the Desktop
 * There are currently two families of font preferences:
 *   The deprecated fonts from the OldFontPrefs class
 *   The fonts tracked by this class
 * <p>
 *  This class both allows access to the font preferences and notifies listeners
 *  of any changes to these fonts.  
 * <p>
 *  This class specifically tracks the fonts of text in specific locations (components/controls/areas).
 *  The fonts in these areas are stored in preferences keyed by one of 3 font types.
 *  <ul>
 *  <li>CODE - The font preference used when a control is displaying code
 *  <li>TEXT - The general text font preference
 *  <li>CUSTOM - A font type usually set by the user through the font preferences
 *  </ul> 
 *  Controls using CUSTOM fonts will have individual listeners registered with that component's
 *  preference key.  Controls using the TEXT or CODE fonts will have individual listeners registered
 *  with that component's preference key and a general listener registered with the 
 *  CODE or TEXT preference.
 *  @see OldFontPrefs
 */
public final class FontPrefs
{
    private FontPrefs() {}

    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.services.resources.RES_Services");

    static final int DEFAULT_CODE_FONT_SIZE_DISPLAY_MAC = 13;
    static final int DEFAULT_CODE_FONT_SIZE_DISPLAY = 10;

    public static final String FONT_PREF_KEY_PREFIX = "Desktop.Font.";
    public static final String CUSTOM_FONT_SUFFIX = "2.Custom";

    public static final String HTML_FONT_COMPONENT_NAME = BUNDLE.getString("Fonts.HtmlProportionalTextName");

    public static final Font DEFAULT_CODE_FONT = new Font(Font.MONOSPACED, Font.PLAIN, 13);
    private static final Font DEFAULT_CODE_FONT_DISPLAY = new Font(Font.MONOSPACED, Font.PLAIN, DEFAULT_CODE_FONT_SIZE_DISPLAY);
    private static final Font DEFAULT_CODE_FONT_DISPLAY_MAC = new Font(Font.MONOSPACED, Font.PLAIN, DEFAULT_CODE_FONT_SIZE_DISPLAY_MAC);

    public static final Font DEFAULT_TEXT_FONT = FontUtils.getSystemUIFont();

    public static final Font DEFAULT_CUSTOM_FONT = FontUtils.getDefaultReadingFont();

    private static final String USE_SYSTEM_FONT_PREF_KEY = "GeneralTextUseSystemFont";

    /**
     * The static List of all the controls we support for both deprecated and new font tracking,
     * based on the {@code FontItem} class to allow us to track additional font type info
     * to allow the user to select a shared font family of either CUSTOM, CODE, or TEXT
     * for each control.
     */
    private static final List<FontItem> sComponents = new Vector<FontItem>();

    /**
     * Contains the listeners specific to the TEXT or CODE preferences.
     */
    private static final Map<FontType, List<FontListener>> sFontListeners =
            new EnumMap<FontType, List<FontListener>>(FontType.class);

    static
    {
        registerComponents();
        OldFontPrefs.deprecateOldFonts(sComponents);
    }

    /**
     * Convenience class used for bundling font related information of a registered component.
     */
    // NOTE: fFontType and fCustomFont can change on FontItems
    // and should not be final
    public static class FontItem
    {
        private final String fComponentName;
        private final String fPrefsTag;
        private FontType fFontType;
        private Font fCustomFont;
        private final List<FontListener> fListener = new Vector<FontListener>();
    
        public FontItem(String componentName, String prefsTag,
                        FontType fontType, Font customFont)
        {
            Validate.notNull(componentName, "'componentName' cannot be null");
            Validate.notNull(prefsTag, "'prefsTag' cannot be null");
            Validate.notNull(fontType, "'fontType' cannot be null");
            Validate.notNull(customFont, "'customFont' cannot be null");
            fComponentName = componentName;
            fPrefsTag = prefsTag;
            fFontType = fontType;
            fCustomFont = customFont;
        }

        public String getComponentName()
        {
            return fComponentName;
        }

        public String getPrefsTag()
        {
            return fPrefsTag;
        }

        public FontType getFontType()
        {
            return fFontType;
        }

        public Font getCustomFont()
        {
            return fCustomFont;
        }

        public void setFontType(final FontType fontType)
        {
            fFontType = fontType;
        }

        public void setCustomFont(final Font customFont)
        {
            fCustomFont = customFont;
        }

        public List<FontListener> getFontListeners()
        {
            return Collections.unmodifiableList(fListener);
        }

        public void addFontListener(FontListener listener)
        {
            fListener.add(listener);
        }

        public void removeFontListener(FontListener listener)
        {
            fListener.remove(listener);
        }

        public String toString()
        {
            return fComponentName;
        }
    }

    public static void registerComponents()
    {
        sComponents.clear();
        registerComponent("com.mathworks.mde.cmdwin.CmdWinPrefs");
        registerComponent("com.mathworks.mde.cmdhist.CmdHistoryPrefs");
        registerComponent("com.mathworks.mde.editor.EditorFontPrefs");
        registerComponent("com.mathworks.mlwidgets.explorer.model.ExplorerPrefs$ExplorerFontPrefs");
        registerComponent("com.mathworks.mde.workspace.WorkspaceFontPrefs");
        registerComponent("com.mathworks.mde.array.ArrayEditorFontPrefs");
        registerComponent("com.mathworks.mde.functionbrowser.FunctionBrowserFontPrefs");
        registerComponent(new HtmlFontPrefs());
    }

    public static void addFontListener(final String componentName, final FontListener listener)
    {
        boolean found = false;
        for (FontItem item : sComponents) {
            if (item.getComponentName().equals(componentName)) {
                item.addFontListener(listener);
                found = true;
                break;
            }
        }
        if(!found) {
            System.out.println("FontPrefs: unable to find font for component " + componentName);
        }
    }

    public static void removeFontListener(final String componentName, final FontListener listener)
    {
        for (FontItem item : sComponents) {
            if (item.getComponentName().equals(componentName)) {
                item.removeFontListener(listener);
                break;
            }
        }
    }

    /**
     * @param componentName the specified component
     * @return either the CUSTOM, CODE, or TEXT font registered to that component
     *   for use by controls that are reflecting the 'Use desktop font' checkbox.
     *   This method should never return <code>null</code>.
     */
    public static Font getFontForComponent(String componentName)
    {
        Font font = DEFAULT_TEXT_FONT;
        for (FontItem item : sComponents) {
            if (item.getComponentName().equals(componentName)) {
                if (item.getFontType() == FontType.TEXT) {
                    font = getTextFont();
                } else if (item.getFontType() == FontType.CODE) {
                    font = getCodeFont();
                } else {
                    font = item.getCustomFont();
                }
                break;
            }
        }
        assert font != null : "Should not return null";
        return font;
    }

    /**
     * Get's the font type for a given component
     * @param componentName the specified component
     * @return TEXT, CODE, CUSTOM font type set by the user, for this component,
     *   or null if the component is not registered
     */
    public static FontType getFontTypeForComponent(String componentName)
    {
        for (FontItem item : sComponents) {
            if (item.getComponentName().equals(componentName)) {
                return item.getFontType();
            }
        }
        return null;
    }

    /**
     * Return a list of components that are using the desktop TEXT or CODE fonts.
     * They will pay attention to changes to that font. 
     * @param fontType one of CODE or TEXT
     * @return comma separated list of component names
     */
    public static String getComponentsUsingDesktopFont(FontType fontType)
    {
        StringBuilder result = new StringBuilder();
        for (FontItem item : sComponents) {
            if (item.getFontType() == fontType &&
                !item.getComponentName().equals(HTML_FONT_COMPONENT_NAME)) {
                if (result.length() != 0) {
                    result.append(", ");
                }
                result.append(item.getComponentName());
            }
        }
        return result.toString();
    }

    /**
     * Register a component with the given class name.  Used to register Components that implement
     * class FontPrefsComponent. Classes that cannot be loaded or instantiated are skipped.
     * @param className  the fully qualified class name
     */
    private static void registerComponent(final String className)
    {
        try {
            registerComponent((FontPrefsComponent) Class.forName(className).newInstance());
        } catch (Exception e) {}
    }

    /**
     * Register a component with the given FontPrefsComponent.
     * @param component component implementing the FontPrefsComponent interface
     */
    private static void registerComponent(FontPrefsComponent component)
    {
        final String prefsTag = FONT_PREF_KEY_PREFIX + component.getFontPrefsTagName();
        final FontType defaultType = component.getDefaultFont();

        //See if the FontType is already set for that component, if not use the default
        final String fontTypeStr = Prefs.getStringPref(prefsTag, defaultType.getName());
        final FontType fontType = FontType.lookup(fontTypeStr);

        final String customTypePrefsTag = prefsTag + CUSTOM_FONT_SUFFIX;
        final Font javaFontPref = getJavaFont(customTypePrefsTag, 
                                              convertJavaFontToDisplayFont(DEFAULT_CUSTOM_FONT));

        final String displayName = component.getDisplayName();
        sComponents.add(new FontItem(displayName, prefsTag, fontType, javaFontPref));
    }

    static public List<FontItem> getRegisteredComponents()
    {
        return Collections.unmodifiableList(sComponents);
    }

    /**
     *  Store the font types and custom fonts from the given model in the registered components
     *  and in the preferences.
     *  <p>
     *  Listeners are notified when a component's font type changes, or when its CUSTOM font changes.
     * @param fontListModel Model with all the new font preference values
     */
    public static void saveCustomFonts(final Vector<FontItem> fontListModel)
    {
        for (int i = 0; i < fontListModel.size(); i++) {
            FontItem item = fontListModel.elementAt(i);
            FontItem prefItem = sComponents.get(i);

            // Notify listeners when the font type changes
            FontType oldfontFamily = prefItem.getFontType();
            FontType newFontFamily = item.getFontType();
            if (!oldfontFamily.equals(newFontFamily)) {
                prefItem.setFontType(newFontFamily);

                if (newFontFamily == FontType.CODE) {
                    notifyComponentListeners(prefItem, getCodeFont());
                } else if (newFontFamily == FontType.TEXT) {
                    notifyComponentListeners(prefItem, getTextFont());
                } else {
                    notifyComponentListeners(prefItem, item.getCustomFont());
                }
                // The desktop preference has changed, so store it in the prefs.
                Prefs.setStringPref(prefItem.getPrefsTag(), newFontFamily.getName());
             }
            // Check to see if the font has changed
            if( (newFontFamily == FontType.CUSTOM) && 
                !prefItem.getCustomFont().equals(item.getCustomFont()) ) {
                prefItem.setCustomFont(item.getCustomFont());
                notifyComponentListeners(prefItem, item.getCustomFont());
                // Store the custom font in the prefs.
                PrefsAWT.setFontPref(item.getPrefsTag() + CUSTOM_FONT_SUFFIX, 
                                     convertJavaFontToDisplayFont(item.getCustomFont()));
            }
        }
    }

    private static void notifyComponentListeners(final FontItem fontItem, final Font font)
    {
        for (FontListener fontListener : fontItem.getFontListeners()) {
            notifyListener(fontListener, font);
        }
    }

    /**
     * @return the CODE font
     */
    public static Font getCodeFont()
    {
        Font defaultCodeFont = DEFAULT_CODE_FONT_DISPLAY;
        if (PlatformInfo.isMacintosh()) {
            defaultCodeFont = DEFAULT_CODE_FONT_DISPLAY_MAC;
        }
        return getJavaFont(FontType.CODE.getKey(), defaultCodeFont);
    }

    /**
     * @return the TEXT font
     */
    public static Font getTextFont()
    {
        if (isTextFontSystemFont()) {
            return DEFAULT_TEXT_FONT;
        } else {
            return getJavaFont(FontType.TEXT.getKey(), convertJavaFontToDisplayFont(DEFAULT_TEXT_FONT));
        }
    }

    public static Font getHtmlProportionalFont()
    {
        return getFontForComponent(HTML_FONT_COMPONENT_NAME);
    }

    /**
     * The Preference controlling
     *  whether the Text font should default to the FontUtils.getSystemUIFont().
     * @return true when the text font should be the FontUtils.getSystemUIFont(), and
     *          false when the user sets the text font to something else.
     */
    public static boolean isTextFontSystemFont()
    {
        return Prefs.getBooleanPref(USE_SYSTEM_FONT_PREF_KEY, true);
    }

    public static void setTextUseSystemFont(boolean useSystemFont)
    {
        Prefs.setBooleanPref(USE_SYSTEM_FONT_PREF_KEY, useSystemFont);
    }

    public static void setCodeFont(Font font)
    {
        FontType.CODE.setCurrentFont(font);
    }

    public static void setTextFont(Font font)
    {
        FontType.TEXT.setCurrentFont(font);
    }

    public static void addTextFontListener(FontListener listener)
    {
        addFontListener(FontType.TEXT, listener);
    }

    public static void addCodeFontListener(FontListener listener)
    {
        addFontListener(FontType.CODE, listener);
    }

    public static void removeTextFontListener(FontListener listener)
    {
        removeFontListener(FontType.TEXT, listener);
    }

    public static void removeCodeFontListener(FontListener listener)
    {
        removeFontListener(FontType.CODE, listener);
    }

    private static void addFontListener(final FontType fontFamily, final FontListener listener)
    {
        Validate.notNull(listener, "'listener' cannot be null");
        getListeners(fontFamily).add(listener);
    }

    private static void removeFontListener(final FontType fontFamily, final FontListener listener)
    {
        Validate.notNull(listener, "'listener' cannot be null");
        getListeners(fontFamily).remove(listener);
    }

    private static List<FontListener> getListeners(FontType fontFamily)
    {
        List<FontListener> listeners = sFontListeners.get(fontFamily);
        if (listeners == null) {
            listeners = new Vector<FontListener>();
            sFontListeners.put(fontFamily, listeners);
        }
        return listeners;
    }

    private static void notifyListeners(final FontType fontfamily, final Font newFont)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                for (FontItem component : sComponents) {
                    if (component.getFontType() == fontfamily) {
                        for (FontListener fontListener : component.getFontListeners()) {
                            fontListener.fontChanged(newFont);
                        }
                    }
                }
                for (FontListener fontListener : getListeners(fontfamily)) {
                    fontListener.fontChanged(newFont);
                }
            }
        });
    }

    private static void notifyListener(final FontListener listener, final Font newFont)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                listener.fontChanged(newFont);
            }
        });
    }

    /**
     * Multi-platform and DPI-scaling aware conversion utility.
     * <p>
     * Convert incoming "displayFont" to a "javaFont", preserving the os point size of the
     * font being converted, and applying any user specified scaling.
     * @param aFont font used to query the sizing of the returned "javaFont".
     * @return a "javaFont" with a size to preserve "displayFont's" point size
     */
    public static Font convertDisplayFontToJavaFont(Font aFont)
    {
        FontSize fontSize = FontSize.createFromPointSize(aFont.getSize());
        float javaFontSize = fontSize.getJavaSize();
        if (ResolutionUtils.performingUserSpecifiedScaling()) {
            double userSizeFactor = ResolutionUtils.userSpecifiedScaleFactor();
            javaFontSize *= userSizeFactor;
        }
        return aFont.deriveFont(javaFontSize);
    }

    /**
     * @param aFont Java font to convert to a display font.
     * @return the font sized for display, with any user specified scaling removed
     */
    public static Font convertJavaFontToDisplayFont(Font aFont)
    {
        FontSize fontSize = FontSize.createFromJavaFont(aFont);
        float displaySize = fontSize.getDisplaySizeAsInt();
        if (ResolutionUtils.performingUserSpecifiedScaling()) {
            double userSizeFactor = ResolutionUtils.userSpecifiedScaleFactor();
            displaySize /= userSizeFactor;
        }
        return aFont.deriveFont(displaySize);
    }

    public static Font getJavaFont(String preferenceKey, Font defaultFont)
    {
        Font displayFont = PrefsAWT.getFontPref(preferenceKey, defaultFont);

        if (!FontUtils.validateFont(displayFont)) {
            displayFont = defaultFont;
        }
        return convertDisplayFontToJavaFont(displayFont);
    }

    public enum FontType
    {
        /**
         * Represents a code font.
         */
        CODE("CodeFont", "Code2"),

        /**
         * Represents a text font.
         */
        TEXT("TextFont", "Text2"),

        /**
         * Represents a custom font, where the font comes from the user selecting the font
         * via the check box
         */
        CUSTOM("CustomFont", null);

        private String fPrefValue;
        private String fPrefKey;

        FontType(String pref, String key)
        {
            fPrefValue = pref;
            fPrefKey = (key == null) ? null : FONT_PREF_KEY_PREFIX + key;
        }

        public String getName()
        {
            return fPrefValue;
        }

        public String getKey()
        {
            return fPrefKey;
        }

        private static FontType lookup(final String name)
        {
            for (FontType fontFamily : FontType.values()) {
                if (fontFamily.getName().equals(name)) {
                    return fontFamily;
                }
            }
            //CHECKSTYLE:OFF
            assert(false) : "No font type named " + name + "; returning TEXT";
            //CHECKSTYLE:ON
            return FontType.TEXT;
        }

        private void setCurrentFont(Font newFont)
        {
            Validate.notNull(newFont, "'newFont' cannot be null");
            
            //CHECKSTYLE:OFF
            assert(this != CUSTOM) : "CUSTOM does not have a single font preference";
            //CHECKSTYLE:ON
            Font displayFont = FontPrefs.convertJavaFontToDisplayFont(newFont);
            Prefs.setFontPref(fPrefKey, displayFont);

            FontPrefs.notifyListeners(this, newFont);
        }
    }

    /**
     * Font preferences for the HTML proportional text component, which defaults
     * to the CUSTOM font type.
     */
    private static class HtmlFontPrefs implements FontPrefsComponent
    {
        public String getDisplayName()
        {
            return HTML_FONT_COMPONENT_NAME;
        }

        public String getFontPrefsTagName()
        {
            return "HTML";
        }

        public FontType getDefaultFont()
        {
            return FontType.CUSTOM;
        }
    }
}
