/*
 * Reports a setting type mismatch with a message built from the setting's full path. Only the
 * three-argument constructor keeps the actual type for getActualType.
 */
package com.mathworks.services.settings;

/**
 * Thrown when the type of a setting does not match the type asked for.
 */
public class SettingTypeException extends SettingException {

    private final Class<?> fActualType;

    public SettingTypeException(String message) {
        super(message);
        fActualType = null;
    }

    public SettingTypeException(Setting<?> setting) {
        super("Wrong kind of element for \"" + setting.fullPath() + "\"");
        fActualType = null;
    }

    public SettingTypeException(Setting<?> setting, Class<?> actualType, Class<?> expectedType) {
        // For example, a String found where an Integer was expected ends with "is
        // java.lang.String, not java.lang.Integer".
        super("\"" + setting.fullPath() + "\" is " + actualType.getName() + ", not " + expectedType.getName());
        fActualType = actualType;
    }

    public Class<?> getActualType() {
        return fActualType;
    }
}
