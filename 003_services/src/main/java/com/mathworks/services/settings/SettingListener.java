package com.mathworks.services.settings;

import java.util.EventListener;

/**
 * Listener of the changes to a setting or to the settings below a node.
 * @see SettingAdapter
 */
public interface SettingListener extends EventListener {

    /**
     * Each callback receives an event whose source is the Setting or SettingPath this listener was
     * added to.
     */
    void settingChanged(SettingChangeEvent evt);

    void settingAdded(SettingChangeEvent evt);

    void settingRemoved(SettingChangeEvent evt);

    void settingRenamed(SettingChangeEvent evt);

    /**
     * Creates the event for a change of the child <b>name</b> of the node <b>settingPath</b>.
     * @param source the Setting or SettingPath the listener was added to
     */
    SettingChangeEvent createEvent(Object source, String[] settingPath, String name, String oldName, boolean isChildNode);
}
