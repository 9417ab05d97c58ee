package com.mathworks.services.settings;

/**
 * Thrown when a node or setting is added under a name that its parent already holds.
 */
public class SettingNameDuplicationException extends SettingException {
    /**
     * The message is just the duplicated name, with no added text.
     */
    public SettingNameDuplicationException(String name) {
        super(name);
    }
}
