package com.mathworks.services.settings;

/**
 * Thrown when a node or setting does not exist.
 */
public class SettingNotFoundException extends SettingException {
    /**
     * The message is just the missing path, with no added text.
     */
    public SettingNotFoundException(String path) {
        super(path);
    }
}
