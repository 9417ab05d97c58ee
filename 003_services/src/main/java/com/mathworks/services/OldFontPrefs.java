package com.mathworks.services;

import java.awt.Font;
import java.util.List;

/**
 * This class contains utility functions to deprecate the Desktop Font preferences introduced
 * in previous releases.
 */
final public class OldFontPrefs {
    private static final String OLD_JAVA_CODE_FONT_PREFERENCE = "Desktop.Font.Code"; //NON-NLS
    private static final String OLD_JAVA_TEXT_FONT_PREFERENCE = "Desktop.Font.Text"; //NON-NLS
    private static final String OLD_CUSTOM_FONT_SUFFIX = ".Custom"; //NON-NLS
    
    private OldFontPrefs() {}

    /**
     * This method checks FontPrefs for the existence of old preference
     * types and converts them to their analogous new preferences. If
     * any yet-to-be-converted old pref is found, we switch to using that new
     * pref and then delete the old pref.
     * @param fontItems The list of font items
     */
    public static void deprecateOldFonts(List<FontPrefs.FontItem> fontItems) {
        deprecateCodeFont();
        deprecateTextFont();
        deprecateCustomFont(fontItems);
    }

    private static void deprecateCodeFont() {
        if (Prefs.exists(OLD_JAVA_CODE_FONT_PREFERENCE)) {
            // The old value is read with the current default as fallback and then removed, so the
            // migration runs only once.
            FontPrefs.setCodeFont(PrefsAWT.getFontPref(OLD_JAVA_CODE_FONT_PREFERENCE, FontPrefs.DEFAULT_CODE_FONT));
            Prefs.remove(OLD_JAVA_CODE_FONT_PREFERENCE);
        }
    }

    private static void deprecateTextFont() {
        if (Prefs.exists(OLD_JAVA_TEXT_FONT_PREFERENCE)) {
            FontPrefs.setTextFont(PrefsAWT.getFontPref(OLD_JAVA_TEXT_FONT_PREFERENCE, FontPrefs.DEFAULT_TEXT_FONT));
            Prefs.remove(OLD_JAVA_TEXT_FONT_PREFERENCE);
        }
    }

    private static void deprecateCustomFont(List<FontPrefs.FontItem> fontItems) {
        for (FontPrefs.FontItem fi : fontItems) {
            if (fi.getFontType() == FontPrefs.FontType.CUSTOM) {
                // For a tag T, the old key is T.Custom.
                final String oldFontName = fi.getPrefsTag() + OLD_CUSTOM_FONT_SUFFIX;
                if (Prefs.exists(oldFontName)) {
                    final Font oldFont = PrefsAWT.getFontPref(oldFontName, FontPrefs.DEFAULT_CUSTOM_FONT);
                    // The item gets the old font as stored, while the new key stores its
                    // display-font conversion.
                    fi.setCustomFont(oldFont);
                    final Font displayFont = FontPrefs.convertJavaFontToDisplayFont(oldFont);
                    // For a tag T, the converted font is written under T2.Custom before T.Custom
                    // is removed.
                    PrefsAWT.setFontPref(fi.getPrefsTag() + "2" + OLD_CUSTOM_FONT_SUFFIX, displayFont);
                    Prefs.remove(oldFontName);
                }
            }
        }
    }
    
}
