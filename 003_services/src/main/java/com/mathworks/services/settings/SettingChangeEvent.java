package com.mathworks.services.settings;

import java.util.EventObject;

/**
 * Event of a change in the settings tree; its source is the Setting or SettingPath listened to.
 */
public class SettingChangeEvent extends EventObject {

    /**
     * Returned by getOriginalEvent; may be null.
     */
    private final SettingChangeEvent fOriginalEvent;

    public SettingChangeEvent(Setting<?> source, SettingPath path, String name, SettingChangeEvent originalEvent) {
        // The source must be non-null, since EventObject throws IllegalArgumentException
        // otherwise.
        super(source);
        fOriginalEvent = originalEvent;
    }

    public SettingChangeEvent(SettingPath source, SettingPath path, String name, String oldName,
                              boolean isChildNode, SettingChangeEvent originalEvent) {
        // Same non-null source rule as the Setting constructor.
        super(source);
        fOriginalEvent = originalEvent;
    }

    public SettingChangeEvent(SettingPath source, SettingPath path, String name, String oldName,
                              boolean isChildNode, SettingChangeEvent originalEvent, RuntimeException error) {
        this(source, path, name, oldName, isChildNode, originalEvent);
    }

    /** @return the event of the underlying tree change, or null */
    public SettingChangeEvent getOriginalEvent() {
        return fOriginalEvent;
    }
}
