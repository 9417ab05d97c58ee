package com.mathworks.services.binding;

import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.services.PrefUtils;
import com.mathworks.services.Prefs;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.ResourceBundle;

public class MatlabKeyBindingPreferenceUtils {
    private static final String CUSTOM_SETS_PREF_KEY = "CustomKeyBindingSets";
    private static final String CURRENT_KEYBINDING_SET = "CurrentKeyBindingSet";
    private static final String DEFAULT_MODIFIED_SET_POSTFIX = "ModifiedDefaultSet.xml";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.mathworks.services.binding.resources.RES_MatlabKeyBindings");
    private static Long sTestId;

    private MatlabKeyBindingPreferenceUtils() {
    }

    public static List<File> readCustomSetFilesFromPrefs() {
        //read the user preference as a list of path names, and returns corresponding File objects
        return PrefUtils.readFileListUsingPrefDir(CUSTOM_SETS_PREF_KEY, true);
    }

    static void setCustomSetFilesInPrefs(List<File> files) {
        if (!files.isEmpty()) {
            PrefUtils.writeFileListUsingPrefDir(CUSTOM_SETS_PREF_KEY, files);
        }
    }

    public static String readCurrentSetFromPrefs() {
        //read the user preference as the absolute path or ID for the keybinding set
        return Prefs.getStringPref(getTestPrefix() + CURRENT_KEYBINDING_SET, getDefaultSetForPlatform().getID());
    }

    static void setCurrentSetInPrefs(String id){
        Prefs.setStringPref(getTestPrefix() + CURRENT_KEYBINDING_SET, id);
    }

    public static DefaultKeyBindingSet getDefaultSetForPlatform() {
        return KeyBindingManager.getDefaultSetForPlatform();
    }

    public static String makeModifiedDefaultSetFilename(DefaultKeyBindingSet defaultSet) {
        return getTestPrefix() + defaultSet.getID() + DEFAULT_MODIFIED_SET_POSTFIX;
    }

    /**
     * Causes the preferences to refer to a uniquely identifiable entry for this
     * run of MATLAB.  Once a test-id has been set, the current set preference key and
     * the modified default file names are prefixed with 'Test' followed by the unique
     * identifier, thus this should only be called by a testing context.
     * @param value If true, prefixes the keys with a unique identifier, otherwise no prefix
     * is added. To stop prefixing the keys, simply (re-)call with false.
     */
    public static void setIsTesting(boolean value) {
        if (value) {
            sTestId = new Random().nextLong();
        } else {
            sTestId = null;
        }
    }

    public static String getTestPrefix() {
        return sTestId == null ? "" : "Test" + sTestId;
    }

    public static File resolveToPrefDir(String filename) {
        String directory = Prefs.getPropertyDirectory();
        assert directory != null && directory.length() > 0 : "No preferences directory set!";
        return new File(directory, filename);
    }

    static void deletePrefEntries() {
        Prefs.remove(CUSTOM_SETS_PREF_KEY);
        Prefs.remove(getTestPrefix() + CURRENT_KEYBINDING_SET);
    }

    static String lookup(String key) {
        return RESOURCE_BUNDLE.getString(key);
    }
}
