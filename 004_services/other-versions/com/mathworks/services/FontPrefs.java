/*
 * Keeps the desktop code and text fonts and a registry of named components, each of which uses the
 * code font, the text font or its own custom font. The static initializer loads both fonts from
 * preferences, rescales them from points to screen size, and registers components by reflecting on
 * known preference classes, so later calls see a filled registry. Setters and saveCustomFonts
 * store changes and notify listeners. Those listeners are the per-component ones held in each
 * FontItem, plus global code and text font listeners kept in a separate vector. Notification runs
 * on the Swing event thread, directly or through invokeLater.
 */
package com.mathworks.services;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Font;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class FontPrefs {

    public static final String CODE_FONT = "CodeFont";
    public static final String TEXT_FONT = "TextFont";
    public static final String CUSTOM_FONT = "CustomFont";
    /**
     * The ratio of JAVA_DPI to ACTUAL_DPI rescales sizes between stored points and
     * screen-dependent Java sizes. ACTUAL_DPI is read once when the class loads, so a later
     * resolution change is not picked up.
     */
    private static final float JAVA_DPI = 72.0f;
    private static final float ACTUAL_DPI = Toolkit.getDefaultToolkit().getScreenResolution();
    public static Font DEFAULT_CODE_FONT;
    public static Font DEFAULT_TEXT_FONT;
    private static Font sCodeFont;
    private static Font sTextFont;
    /**
     * FontItem entries in registration order; saveCustomFonts relies on this order to pair entries
     * by index.
     */
    private static Vector sComponents = new Vector();
    /**
     * FontListenerItem pairs for the global code and text font listeners, kept apart from the
     * per-component listeners.
     */
    private static Vector sFontListeners = new Vector();

    static {
        // Base point size, 12 on Mac and 10 elsewhere. The defaults stay in points and are
        // converted wherever they become active fonts.
        int size = 10;
        if (PlatformInfo.isMacintosh()) {
            size = 12;
        }

        DEFAULT_CODE_FONT = new Font("Monospaced", Font.PLAIN, size);
        DEFAULT_TEXT_FONT = new Font(LanguageUtils.getDefaultProportionalFontName(), Font.PLAIN, size);

        // Convert from the point values stored in the preferences into Java values which depend on screen resolution.
        sCodeFont = convertPointToJavaFont(PrefsAWT.getFontPref("GeneralCodeFont", DEFAULT_CODE_FONT));
        sTextFont = convertPointToJavaFont(PrefsAWT.getFontPref("GeneralTextFont", DEFAULT_TEXT_FONT));

        // if it's not validated, set to default
        if (!MJUtilities.validateFont(sCodeFont)) {
            sCodeFont = convertPointToJavaFont(DEFAULT_CODE_FONT);
        }
        if (!MJUtilities.validateFont(sTextFont)) {
            sTextFont = convertPointToJavaFont(DEFAULT_TEXT_FONT);
        }

        // Each class is loaded by reflection. Classes that are absent or lack any of the three
        // methods are skipped without a message, so fewer components than listed may be
        // registered.
        registerComponent("com.mathworks.mde.cmdwin.CmdWinPrefs");
        registerComponent("com.mathworks.mde.cmdhist.CmdHistoryPrefs");
        registerComponent("com.mathworks.mde.editor.EditorFontPrefs");
        registerComponent("com.mathworks.mde.help.HelpNavigatorFontPrefs");
        registerComponent("com.mathworks.mlwidgets.html.HTMLRendererFontPrefs");
        registerComponent("com.mathworks.mde.filebrowser.CurrentDirectoryFontPrefs");
        registerComponent("com.mathworks.mde.workspace.WorkspaceFontPrefs");
        registerComponent("com.mathworks.mde.array.ArrayEditorFontPrefs");

        // The project explorer entry is added only when the ProjectEnabled preference is true at
        // class load time.
        if (Prefs.getBooleanPref("ProjectEnabled", false)) {
            registerComponent("com.mathworks.mde.projects.ProjectExplorerFontPrefs");
        }
    }

    /**
     * Convert from a font specified in Java size into a point font.
     */
    public static Font convertJavaToPointFont(final Font javaFont) {
        // Example at 96 dpi: a Java size of 13.33 is read back by getSize as 13, giving 13 × 72 /
        // 96 = 9.75 points, so a round trip through both conversions can lose a fraction of a
        // point.
        return javaFont.deriveFont(javaFont.getSize() * (JAVA_DPI / ACTUAL_DPI));
    }

    /**
     * Convert from a font specified in point size into a Java font.
     */
    public static Font convertPointToJavaFont(final Font pointFont) {
        // Example at 96 dpi: a 10 point font becomes 10 × 96 / 72 ≈ 13.33. getSize supplies the
        // whole-number size, so any fraction already in pointFont is dropped before scaling.
        return pointFont.deriveFont(pointFont.getSize() * (ACTUAL_DPI / JAVA_DPI));
    }

    /**
     *  Add a font listener so that when the font changes we notify all the listeners.
     */
    public static void addFontListener(final String componentName, final FontListener listener) {
        FontItem item;

        // Make sure that the component is listening...
        int i = 0;
        boolean found = false;
        // Attaches the listener to the first component whose display name matches. If none does, a
        // message is printed and the listener is kept nowhere, so it will never be called.
        for (i = 0; i < sComponents.size(); i++) {
            item = (FontItem) sComponents.elementAt(i);
            if (item.getComponentName().equals(componentName)) {
                item.addFontListener(listener);
                found = true;
                break;
            }
        }
        if (!found) {
            System.out.println("FontPrefs: unable to find font for component " + componentName);
        }
    }

    /**
     * Removes one equal listener from the first matching component; unknown names and absent
     * listeners are ignored.
     */
    public static void removeFontListener(final String componentName, final FontListener listener) {
        for (int i = 0; i < sComponents.size(); i++) {
            FontItem item = (FontItem) sComponents.elementAt(i);
            if (item.getComponentName().equals(componentName)) {
                item.removeFontListener(listener);
                break;
            }
        }
    }

    /**
     *  Method to query which font to use for component
     */
    public static Font getFontForComponent(final String componentName) {
        // The first component with a matching display name decides. A type of TEXT_FONT or
        // CODE_FONT returns the current shared font, and any other type returns that component's
        // own custom font. The unknown-name fallback is the point-size default, not converted like
        // the shared fonts.
        for (int i = 0; i < sComponents.size(); i++) {
            FontItem item = (FontItem) sComponents.elementAt(i);
            if (item.getComponentName().equals(componentName)) {
                if (item.getFontType().equals(TEXT_FONT)) {
                    return getTextFont();
                } else if (item.getFontType().equals(CODE_FONT)) {
                    return getCodeFont();
                } else {
                    return item.getCustomFont();
                }
            }
        }
        // Unknown component: fall back to the default text font.
        return DEFAULT_TEXT_FONT;
    }

    /**
     * Builds a comma-separated list of the display names whose type equals fontType, in
     * registration order, e.g. "A, B"; returns an empty string when none match.
     */
    public static String getComponentsUsingDesktopFont(String fontType) {
        String componentNames = "";

        for (int i = 0; i < sComponents.size(); i++) {
            FontItem item = (FontItem) sComponents.elementAt(i);
            if (item.getFontType().equals(fontType)) {
                if (!componentNames.equals("")) {
                    componentNames += ", ";
                }
                componentNames += item.getComponentName();
            }
        }
        return componentNames;
    }

    /**
     * Register the specified component with the FontPrefs class. The class name
     * passed in must support three static public methods:
     *   getDefaultFont()
     *   getDisplayName()
     *   getFontPrefsTagName()
     */
    private static void registerComponent(final String className) {
        // All three static methods must return non-null strings. callClassMethod returns null on
        // any failure, so one missing method skips the whole component.
        final String name = (String) callClassMethod(className, "getDisplayName");
        final String prefsTag = (String) callClassMethod(className, "getFontPrefsTagName");
        final String defaultFontType = (String) callClassMethod(className, "getDefaultFont");
        if ((name != null) && (prefsTag != null) && (defaultFontType != null)) {
            registerComponent(name, prefsTag, defaultFontType, null);
        }
    }

    /**
     *  Register a component with the FontPrefs by specifying if the component wants
     *  the default text font, the default code font, or a custom font.
     */
    private static void registerComponent(final String name, final String freeTag,
                                          final String defaultType, final Font defaultFont) {
        // The active type is stored under "Font" plus the tag, and the custom font under that key
        // plus "Custom". With no stored value, the component starts with the class's default type
        // and a SansSerif 10 point font rescaled to screen size.
        final String prefsTag = "Font" + freeTag;
        final String activeFontType = Prefs.getStringPref(prefsTag, defaultType);
        final Font lastCustomFont = PrefsAWT.getFontPref(prefsTag + "Custom",
                FontPrefs.convertPointToJavaFont(new Font("SansSerif", Font.PLAIN, 10)));
        sComponents.add(new FontItem(name, prefsTag, activeFontType, lastCustomFont));
    }

    /**
     * Call a specified public static method on a class.
     */
    private static Object callClassMethod(final String className, final String methodName) {
        // Looks up a public no-argument method and invokes it with a null target, which succeeds
        // only for static methods. Any exception, such as a missing class, a missing method or a
        // non-static method, yields null.
        Class c = null;
        Method method = null;
        Object returnObject = null;
        final boolean reportErrors = false;
        try {
            c = Class.forName(className);
            if (c != null) {
                method = c.getMethod(methodName);
                if (method != null) {
                    returnObject = method.invoke(null);
                }
            }
        } catch (Exception e) {
            // By default, don't report errors since a number of
            // components are registered that don't have a corresponding class.
            if (reportErrors) {
                System.err.println("FontPrefs: unable to find class " + className + ", with method " + methodName + ".");
            }
        }

        return returnObject;
    }

    /**
     * Returns the live registry vector, not a copy, so changes made through it change what every
     * other method sees.
     */
    public static Vector getRegisteredComponents() {
        return sComponents;
    }

    /*
     * Save the information about all the custom fonts into the preferences. Check if the type of font
     * (code, text, custom) changed and if so, notify the listeners. Do the same for a custom font.
     */
    public static void saveCustomFonts(final Vector aCustomFonts) {
        // Pairs each entry with the registry entry at the same index, so aCustomFonts must hold
        // items in registration order. More entries than the registry throws
        // ArrayIndexOutOfBoundsException. Only the type and custom font of each incoming item are
        // read, plus its prefs tag when a custom font is stored; its listeners are ignored.
        for (int i = 0; i < aCustomFonts.size(); i++) {
            final FontItem item = (FontItem)aCustomFonts.elementAt(i);
            final FontItem prefItem = (FontItem)sComponents.elementAt(i);
            final String currentType = prefItem.getFontType();
            final String newType = item.getFontType();
            // On a type change, the component's listeners get the font for the new type, and the
            // new type is stored under the component's prefs tag.
            if (!currentType.equals(newType)) {
                // Update the type
                prefItem.setFontType(newType);
                // Notify the listeners
                if (newType.equals(CODE_FONT)) {
                    notifyComponentListeners(prefItem, sCodeFont);
                } else if (newType.equals(TEXT_FONT)) {
                    notifyComponentListeners(prefItem, sTextFont);
                } else {
                    notifyComponentListeners(prefItem, item.fCustomFont);
                }

                Prefs.setStringPref(prefItem.getPrefsTag(), newType);
            }
            // If the component is set to use a custom font and its
            // custom font differs from the current one
            if (newType.equals(CUSTOM_FONT) &&
                !(prefItem.getCustomFont().equals(item.getCustomFont()))) {
                prefItem.setCustomFont(item.fCustomFont);
                // Notify the listeners
                notifyComponentListeners(prefItem, item.fCustomFont);
                PrefsAWT.setFontPref(item.getPrefsTag() + "Custom", item.fCustomFont);
            }
        }
    }


    /**
     * Notifies only this component's listeners, each through notifyListener, so off the event
     * thread each call is queued separately.
     */
    private static void notifyComponentListeners(final FontItem f, final Font newFont)
    {
        final Vector listeners = f.getFontListeners();
        for (int j = 0; j < listeners.size(); j++) {
            notifyListener((FontListener)listeners.elementAt(j), newFont);
        }
    }

    public static Font getCodeFont() {
        return sCodeFont;
    }

    public static Font getTextFont() {
        return sTextFont;
    }

    /**
     * Takes a point-size font. The converted form is compared and becomes the active font, while
     * the point form is what gets stored. An equal converted font changes nothing and notifies no
     * one.
     */
    public static void setCodeFont(final Font font) {
        //Convert from point to Java font
        Font newFont = convertPointToJavaFont(font);
        if (!newFont.equals(sCodeFont)) {
            sCodeFont = newFont;
            Prefs.setFontPref("GeneralCodeFont", font);
            notifyListeners(CODE_FONT, sCodeFont);
        }
    }

    /**
     * Same steps as setCodeFont, applied to the text font and its own preference key.
     */
    public static void setTextFont(final Font font) {
        //Convert from point to Java font
        Font newFont = convertPointToJavaFont(font);
        if (!newFont.equals(sTextFont)) {
            sTextFont = newFont;
            Prefs.setFontPref("GeneralTextFont", font);
            notifyListeners(TEXT_FONT, sTextFont);
        }
    }

    public static void addTextFontListener(final FontListener listener) {
        sFontListeners.add(new FontListenerItem(TEXT_FONT, listener));
    }

    public static void addCodeFontListener(final FontListener listener) {
        sFontListeners.add(new FontListenerItem(CODE_FONT, listener));
    }

    /**
     * Removes only the first entry matching both the listener and TEXT_FONT, so the same listener
     * registered for the code font stays.
     */
    public static void removeTextFontListener(final FontListener listener) {
        for (int i = 0; i < sFontListeners.size(); i++) {
            FontListenerItem item = (FontListenerItem) sFontListeners.elementAt(i);
            if (item.getFontListener().equals(listener) &&
                item.getFontType().equals(TEXT_FONT)) {
                sFontListeners.remove(i);
                break;
            }
        }
    }

    public static void removeCodeFontListener(final FontListener listener) {
        for (int i = 0; i < sFontListeners.size(); i++) {
            FontListenerItem item = (FontListenerItem) sFontListeners.elementAt(i);
            if (item.getFontListener().equals(listener) &&
                item.getFontType().equals(CODE_FONT)) {
                sFontListeners.remove(i);
                break;
            }
        }
    }

    /**
     *   Notify all the listeners about new font set
     */
    private static class NotifyListenersThread implements Runnable {

        private String fFontType;
        private Font fNewFont;

        public NotifyListenersThread(final String fontType, final Font newFont) {
            fFontType = fontType;
            fNewFont = newFont;
        }

        public void run() {
            notifyListenersMethod(fFontType, fNewFont);
        }
    }

    /**
     * Runs notification at once on the event thread, or else queues it with the font captured now,
     * so listeners still receive this font even if another set call happens before the queue runs.
     */
    private static void notifyListeners(final String fontType, final Font newFont) {
        if (SwingUtilities.isEventDispatchThread()) {
            notifyListenersMethod(fontType, newFont);
        } else {
            SwingUtilities.invokeLater(new NotifyListenersThread(fontType, newFont));
        }
    }

    /**
     * First notifies the listeners of every component whose type equals fontType, then the global
     * listeners of that type. Components set to a custom font are not reached by the code or text
     * font updates sent here.
     */
    private static void notifyListenersMethod(final String fontType, final Font newFont) {
        FontItem item;
        for (int i = 0; i < sComponents.size(); i++) {
            item = (FontItem)sComponents.elementAt(i);
            if (item.getFontType().equals(fontType)) {
                Vector listeners = item.getFontListeners();
                for (int j = 0; j < listeners.size(); j++) {
                    FontListener listener = (FontListener) listeners.elementAt(j);
                    listener.fontChanged(newFont);
                }
            }
        }

        for (int i = 0; i < sFontListeners.size(); i++) {
            FontListenerItem item2 = (FontListenerItem) sFontListeners.elementAt(i);
            if (item2.getFontType().equals(fontType)) {
                item2.getFontListener().fontChanged(newFont);
            }
        }
    }

    /**
     *   Notify a listener about a new font
     */
    private static class NotifyListenerThread implements Runnable {

        private FontListener fListener;
        private Font fNewFont;

        public NotifyListenerThread(final FontListener listener, final Font newFont) {
            fListener = listener;
            fNewFont = newFont;
        }

        public void run() {
            notifyListenerMethod(fListener, fNewFont);
        }
    }

    /**
     * Same thread rule as notifyListeners, applied to a single listener.
     */
    private static void notifyListener(final FontListener listener, final Font newFont) {
        if (SwingUtilities.isEventDispatchThread()) {
            notifyListenerMethod(listener, newFont);
        } else {
            SwingUtilities.invokeLater(new NotifyListenerThread(listener, newFont));
        }
    }

    private static void notifyListenerMethod(final FontListener listener, final Font newFont) {
        listener.fontChanged(newFont);
    }

    /**
     * Pairs a global listener with the shared font type it follows.
     */
    private static class FontListenerItem {

        private String fFontType;
        private FontListener fListener;

        public FontListenerItem(final String fontType, final FontListener listener) {
            fFontType = fontType;
            fListener = listener;
        }

        public String getFontType() {
            return fFontType;
        }

        public FontListener getFontListener() {
            return fListener;
        }
    }

    /**
     * Registry entry for one component, holding its display name, prefs key, active type, last
     * custom font and its own listeners. The same type carries the edited values passed to
     * saveCustomFonts.
     */
    public static class FontItem {

        private String fComponentName;
        private String fPrefsTag;
        private String fFontType;
        private Font   fCustomFont;
        /**
         * Listeners of this component only; addFontListener allows duplicates and
         * removeFontListener drops one equal entry per call.
         */
        private Vector fListener = new Vector();

        public FontItem(final String compName, final String aPrefsTag,
                        final String aFontType, final Font aCustomFont) {
            fComponentName = compName;
            fPrefsTag = aPrefsTag;
            fFontType = aFontType;
            fCustomFont = aCustomFont;
        }

        public String getComponentName() {
            return fComponentName;
        }

        public String getPrefsTag() {
            return fPrefsTag;
        }

        public String getFontType() {
            return fFontType;
        }

        public Font getCustomFont() {
            return fCustomFont;
        }

        public void setFontType(final String newType) {
            fFontType = newType;
        }

        public void setCustomFont(final Font newFont) {
            fCustomFont = newFont;
        }

        public Vector getFontListeners() {
            return fListener;
        }

        public void addFontListener(final FontListener listener) {
            fListener.addElement(listener);
        }

        public void removeFontListener(final FontListener listener) {
            fListener.removeElement(listener);
        }

        /**
         * Returns the display name only, so lists of FontItems show component names.
         */
        public String toString() {
            return fComponentName;
        }
    }
}
