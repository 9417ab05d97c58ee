package com.mathworks.services.settings;

/**
 * Thrown for a name that is not a valid setting or node name.
 */
public class SettingNameRuntimeException extends RuntimeException {
    public SettingNameRuntimeException(String name) {
        // The name is quoted; a null name yields Invalid name "null".
        super("Invalid name \"" + name + "\"");
    }
}
