/*
 * Maps color preference keys to stored colors with built-in defaults, and keeps a registry of
 * listeners keyed by color type. getColorPref reads a key through PrefsAWT and passes
 * getDefaultColor as the fallback, which picks a default from the key's prefix. getTextColor and
 * getBackgroundColor check the use-system-colors flag first. Listeners added with addColorListener
 * sit in one static vector and are reached only through notifyColorListeners, which runs them on
 * the Swing event thread. The AutoFix background methods pass a separate boolean flag and its
 * listeners straight through to Prefs.
 */
package com.mathworks.services;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class ColorPrefs {

    public final static String TEXT_COLOR = "ColorsText";
    public final static String BACKGROUND_COLOR = "ColorsBackground";
    public final static String USE_SYSTEM_COLORS = "ColorsUseSystem";
    public final static String M_COLORS = "Colors_M_";
    public final static String HTML_COLORS = "Colors_HTML_";
    private static final String USE_MLINT_AUTOFIX_BACKGROUND = "ColorsUseMLintAutoFixBackground";
    public static final String MLINT_AUTOFIX_BACKGROUND_COLOR = "ColorsMLintAutoFixBackground";

    public static final Color purple = new Color(0xA0, 0x20, 0xF0);
    public static final Color green = new Color(0x22, 0x8b, 0x22);

    /**
     * Category suffixes. The first six build M_CATEGORIES and the seventh builds the only HTML
     * key, so their order is tied to both arrays.
     */
    private static final String[] CATEGORIES = new String[]{
        "Keywords",
        "Comments",
        "Strings",
        "UnterminatedStrings",
        "SystemCommands",
        "Errors",
        "HTMLLinks"
    };

    /**
     * Default colors in the same order as the first six categories; M_DEFAULT_COLORS copies them
     * by index, so reordering either array changes which category gets which color.
     */
    private static final Color[] PALETTE = {
        Color.blue,
        green,
        purple,
        Color.red.darker(),
        Color.orange.darker(),
        Color.red
    };

    public final static String[] M_CATEGORIES = new String[]{
        M_COLORS + CATEGORIES[0],
        M_COLORS + CATEGORIES[1],
        M_COLORS + CATEGORIES[2],
        M_COLORS + CATEGORIES[3],
        M_COLORS + CATEGORIES[4],
        M_COLORS + CATEGORIES[5]
    };

    public final static String[] HTML_CATEGORIES = new String[]{
        HTML_COLORS + CATEGORIES[6]
    };
    public static Color DEFAULT_TEXT_COLOR = Color.black;
    public static Color DEFAULT_BACKGROUND_COLOR = Color.white;
    /**
     * Parallel to M_CATEGORIES: getDefaultColor returns the entry at the index where the key
     * matched. It is public and non-final, so the array or its slots can be replaced at runtime.
     */
    public static Color[] M_DEFAULT_COLORS = new Color[]{
        PALETTE[0],
        PALETTE[1],
        PALETTE[2],
        PALETTE[3],
        PALETTE[4],
        PALETTE[5]
    };
    /**
     * Holds ColorListener pairs of color type and listener; the same pair may be added more than
     * once.
     */
    private static Vector sColorListeners = new Vector();

    public ColorPrefs() {
        super();
    }

    public static void addColorListener(String color, PrefListener listener) {
        sColorListeners.addElement(new ColorListener(color, listener));
    }

    /**
     * Removes only the first entry whose type and listener both match, so a pair added twice needs
     * two calls; no match leaves the vector unchanged.
     */
    public static void removeColorListener(String color, PrefListener listener) {
        for (int i = 0; i < sColorListeners.size(); i++) {
            ColorListener colorListener = (ColorListener) sColorListeners.elementAt(i);
            if (colorListener.getType().equals(color) &&
                    colorListener.getListener().equals(listener)) {
                sColorListeners.remove(i);
                break;
            }
        }
    }

    public static void setColorPref(final String keyName, final Color value) {
        PrefsAWT.setColorPref(keyName, value);
    }

    public static Color getColorPref(final String keyName) {
        return PrefsAWT.getColorPref(keyName, getDefaultColor(keyName));
    }

    /**
     * Picks a default by key prefix. An exact M_ category gets its palette color, e.g.
     * "Colors_M_Strings" matches index 2 and yields purple. Any HTML key yields the stored
     * command-window link color, which itself defaults to blue. The AutoFix key yields its fixed
     * tan color. Any other key, including an unlisted M_ key, stays black.
     */
    public static Color getDefaultColor(final String keyName) {
        Color defaultColor = Color.black;

        if (keyName.startsWith(M_COLORS)) {
            for (int i = 0; i < M_CATEGORIES.length; i++) {
                if (M_CATEGORIES[i].equals(keyName)) {
                    defaultColor = M_DEFAULT_COLORS[i];
                    break;
                }
            }
        } else if (keyName.startsWith(HTML_COLORS)) {
            defaultColor = Prefs.getColorPref("CommandWindowLinkColor", getDefaultHyperlinkColor());
        } else if (keyName.equals(MLINT_AUTOFIX_BACKGROUND_COLOR)) {
            defaultColor = getDefaultMLintAutofixColor();
        }

        return defaultColor;
    }

    public static Color getDefaultHyperlinkColor() {
        return Color.blue;
    }

    public static Color getDefaultMLintAutofixColor() {
        return new Color(238, 225, 180); // EEE1B4
    }

    //<editor-fold desc="MLint AutoFix background color flag and listeners">
    
    public static boolean isMLintAutoFixBackgroundEnabled() {
        return Prefs.getBooleanPref(USE_MLINT_AUTOFIX_BACKGROUND, getDefaultMLintAutoFixBackgroundEnabled());
    }

    public static boolean getDefaultMLintAutoFixBackgroundEnabled() {
        return true;
    }

    public static void setMLintAutoFixBackgroundEnabled(boolean useBackgroundColor) {
        Prefs.setBooleanPref(USE_MLINT_AUTOFIX_BACKGROUND, useBackgroundColor);
    }

    public static void addUseMLintAutoFixBackgroundListener(final PrefListener listener) {
        Prefs.addListener(listener, USE_MLINT_AUTOFIX_BACKGROUND);
    }

    public static void removeUseMLintAutoFixBackgroundListener(final PrefListener listener) {
        Prefs.removeListener(listener, USE_MLINT_AUTOFIX_BACKGROUND);
    }
    
    //</editor-fold>

    public static Color getTextColor() {
        // The system-colors flag counts as set unless stored as false, and while it is set the
        // stored text color is ignored.
        return (getUseSystemColors()) ? getSystemTextColor() : PrefsAWT.getColorPref(TEXT_COLOR, DEFAULT_TEXT_COLOR);
    }

    public static Color getBackgroundColor() {
        return (getUseSystemColors()) ? getSystemBackgroundColor() : PrefsAWT.getColorPref(BACKGROUND_COLOR, DEFAULT_BACKGROUND_COLOR);
    }

    public static Color getSystemTextColor() {
        // Under the X11 toolkit on X Windows a fixed black is returned instead of the platform's
        // text color; elsewhere the SystemColor value is used.
        return (PlatformInfo.isXWindows() && "sun.awt.X11.XToolkit".equals(Toolkit.getDefaultToolkit().getClass().getName())) ?
                Color.black : SystemColor.textText;
    }

    public static Color getSystemBackgroundColor() {
        return (PlatformInfo.isXWindows() && "sun.awt.X11.XToolkit".equals(Toolkit.getDefaultToolkit().getClass().getName())) ?
                Color.white : SystemColor.text;
    }

    private static boolean getUseSystemColors() {
        return Prefs.getBooleanPref(USE_SYSTEM_COLORS, true);
    }

    /**
     * Carries a color type onto the event queue so notifyColorListenersMethod runs on the event
     * dispatch thread.
     */
    private static class NotifyColorListenerThread implements Runnable {

        private String fLangType;

        public NotifyColorListenerThread(String langType) {
            super();
            fLangType = langType;
        }

        @Override
        public void run() {
            notifyColorListenersMethod(fLangType);
        }
    }

    /**
     * Calls every listener whose registered type equals colorType. Each gets its own new PrefEvent
     * with no source that names the type as the changed key.
     */
    private static void notifyColorListenersMethod(String colorType) {
        for (int i = 0; i < sColorListeners.size(); i++) {
            ColorListener listener = (ColorListener) sColorListeners.elementAt(i);
            if (listener.getType().equals(colorType)) {
                listener.getListener().prefChanged(new PrefEvent(null, colorType, PrefEvent.PREF_CHANGE));
            }
        }
    }

    /**
     * Runs the listeners at once when already on the event thread; otherwise queues them, so the
     * call returns before any listener has run.
     */
    public static void notifyColorListeners(String colorType) {
        if (SwingUtilities.isEventDispatchThread()) {
            notifyColorListenersMethod(colorType);

        } else {
            SwingUtilities.invokeLater(new NotifyColorListenerThread(colorType));
        }
    }

    private static class ColorListener {

        private String fType;
        private PrefListener fListener;

        public ColorListener(String type, PrefListener listener) {
            fType = type;
            fListener = listener;
        }

        public String getType() {
            return fType;
        }

        public PrefListener getListener() {
            return fListener;
        }
    }
}
