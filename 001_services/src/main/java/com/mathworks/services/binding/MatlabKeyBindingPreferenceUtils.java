/*
 * Static helpers that keep key-binding choices in MATLAB preferences: a list of custom set files
 * under one key and the current set ID under another, with the platform default set as the
 * fallback. They also build file names and preference-directory paths for modified default sets,
 * and read localized legacy set names from a resource bundle. deletePrefEntries clears both
 * preference keys.
 */
package com.mathworks.services.binding;

import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.services.PrefUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Encapsulates MATLAB's use of preferences with respect to KeyBindingSets.
 */
public class MatlabKeyBindingPreferenceUtils {
    private static final String CUSTOM_SETS_PREF_KEY = "CustomKeyBindingSets";
    private static final String CURRENT_KEYBINDING_SET = "CurrentKeyBindingSet";
    private static final String DEFAULT_MODIFIED_SET_POSTFIX = "ModifiedDefaultSet.xml";

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle("com.mathworks.services.binding.resources.RES_MatlabKeyBindings");

    private MatlabKeyBindingPreferenceUtils () {} // disabled default constructor

    /**
     * Read the custom files from the preferences.
     * @return The custom files from the preferences.
     */
    public static List<File> readCustomSetFilesFromPrefs() {
        return PrefUtils.readFileListUsingPrefDir(CUSTOM_SETS_PREF_KEY, true);
    }

    static void setCustomSetFilesInPrefs(List<File> customSetFiles) {
        // An empty list is not written.
        if (!customSetFiles.isEmpty()) {
            // Because an empty list is skipped, a list stored earlier stays in the preferences;
            // deletePrefEntries is what removes it.
            PrefUtils.writeFileListUsingPrefDir(CUSTOM_SETS_PREF_KEY, customSetFiles);
        }
    }

    public static String readCurrentSetFromPrefs() {
        // When no current set is stored, the ID of the platform's default set is returned instead.
        return Prefs.getStringPref(CURRENT_KEYBINDING_SET, getDefaultSetForPlatform().getID());
    }

    static void setCurrentSetInPrefs(String currentSet) {
        Prefs.setStringPref(CURRENT_KEYBINDING_SET, currentSet);
    }

    public static DefaultKeyBindingSet getDefaultSetForPlatform() {
        return KeyBindingManager.getDefaultSetForPlatform();
    }

    public static String makeModifiedDefaultSetFilename(DefaultKeyBindingSet defaultSet) {
        // The suffix is appended directly with no separator, so a set ID of "Emacs" gives
        // "EmacsModifiedDefaultSet.xml".
        return defaultSet.getID() + DEFAULT_MODIFIED_SET_POSTFIX;
    }

    public static File resolveToPrefDir(String str) {
        String prefsDir = Prefs.getPropertyDirectory();
        assert (prefsDir != null) && (prefsDir.length() > 0) : "No preferences directory set!";
        // Assertions only run when enabled; with them off, a null directory reaches File(String,
        // String), which then treats str as a path on its own.
        return new File(prefsDir, str);
    }

    static void deletePrefEntries() {
        Prefs.remove(CUSTOM_SETS_PREF_KEY);
        Prefs.remove(CURRENT_KEYBINDING_SET);
    }

    static String lookup(String key) {
        // getString throws MissingResourceException when the key is absent from the bundle.
        return RESOURCE_BUNDLE.getString(key);
    }

    public static String getLegacySetDisplayNameForPlatform() {
        // Windows and Mac each have their own key, and every other platform gets the Emacs legacy
        // name.
        if (PlatformInfo.isWindows()) {
            return lookup("set.windows.legacy");
        } else if (PlatformInfo.isMacintosh()) {
            return lookup("set.mac.legacy");
        } else {
            return lookup("set.emacs.legacy");
        }
    }

}
