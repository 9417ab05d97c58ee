package com.mathworks.services.settings;

/**
 * Base of the checked exceptions of the settings API.
 */
public class SettingException extends Exception {
    /**
     * Checked, so callers must handle or declare every settings failure.
     */
    public SettingException(String message) {
        super(message);
    }
}
