package com.mathworks.services.settings;

import java.lang.reflect.Method;

/**
 * Converts between a Java type and what the settings tree stores for it.
 * Built-in converters are registered in {@link Setting}.
 */
public abstract class SettingConverter<T> {

    /** @return the Java type converted */
    protected abstract Class<T> getType();

    /** @return true if a value is stored as a node of settings rather than as one setting */
    protected boolean isNode() {
        return false;
    }

    /** Reads the value of <b>name</b> below <b>path</b>, the active one when <b>level</b> is null. */
    protected abstract T get(SettingPath path, String name, SettingLevel level)
        throws SettingNotFoundException, SettingTypeException;

    /** Writes the value of <b>name</b> below <b>path</b> at <b>level</b>. */
    protected abstract void set(long context, SettingPath path, String name, T value, SettingLevel level)
        throws SettingException;

    protected abstract void unset(Setting<T> setting, SettingLevel level) throws SettingException;

    protected abstract boolean isSet(Setting<T> setting, SettingLevel level) throws SettingException;

    /** Creates the setting <b>name</b> below <b>path</b>. */
    protected abstract void create(SettingPath path, String name, T defaultValue, SettingLevel level,
                                   Method validateMethod) throws SettingException;
}
