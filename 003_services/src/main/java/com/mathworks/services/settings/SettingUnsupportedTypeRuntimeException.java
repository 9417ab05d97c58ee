package com.mathworks.services.settings;

/**
 * Thrown for a value whose type the settings tree cannot hold.
 */
public class SettingUnsupportedTypeRuntimeException extends RuntimeException {
    public SettingUnsupportedTypeRuntimeException(Class<?> type, SettingPath path, String name) {
        super("Type " + (type == null ? null : type.getName()) + " not supported for \""
            + (path == null || path.isEmpty() ? name : path + "." + name) + "\"");
    }
}
