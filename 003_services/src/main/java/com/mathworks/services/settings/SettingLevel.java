package com.mathworks.services.settings;

/**
 * Levels of a setting value, lowest priority first: the active value is the one at the highest
 * level that holds one.
 */
public enum SettingLevel {
    FACTORY("factory"),
    DEFAULT("default"),
    USER("user"),
    SESSION("session");

    private final String fValue;

    SettingLevel(String value) {
        fValue = value;
    }

    /** @return the name of the level in the settings tree */
    public String value() {
        return fValue;
    }

    /** @return the level of the given name, or null */
    public static SettingLevel getLevel(String value) {
        for (SettingLevel level : values()) {
            if (level.fValue.equals(value)) {
                return level;
            }
        }
        return null;
    }
}
