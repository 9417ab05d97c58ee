package com.mathworks.services.settings;

/**
 * Shortcuts to the settings tree that give null where a path or setting does not exist.
 */
public class SettingUtils {

    private SettingUtils() {
    }

    /** @return the path of the given elements, or null if it does not exist */
    public static SettingPath getSettingPath(String... elements) {
        // Any runtime exception from building the path gives null instead.
        try {
            return new SettingPath(elements);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** @return the setting <b>name</b> of the given type below <b>path</b>, or null */
    public static <T> Setting<T> getSetting(SettingPath path, Class<T> type, String name) {
        // A null path gives null; only SettingException becomes null, and runtime exceptions still
        // propagate.
        try {
            return path == null ? null : new Setting<T>(path, type, name);
        } catch (SettingException e) {
            return null;
        }
    }
}
