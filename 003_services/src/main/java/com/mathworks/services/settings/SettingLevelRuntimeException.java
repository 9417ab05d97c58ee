package com.mathworks.services.settings;

/**
 * Thrown when a value is written at a level that is not permitted.
 */
public class SettingLevelRuntimeException extends RuntimeException {
    /**
     * Unchecked, so level errors need no throws clause on callers.
     */
    public SettingLevelRuntimeException(String message) {
        super(message);
    }
}
