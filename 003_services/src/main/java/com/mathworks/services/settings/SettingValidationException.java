package com.mathworks.services.settings;

/**
 * Returned by a validation method for a value it refuses; thrown by {@link Setting#set}.
 */
public class SettingValidationException extends SettingException {
    /**
     * Checked and a SettingException, so Setting#set callers must handle it.
     */
    public SettingValidationException(String message) {
        super(message);
    }
}
