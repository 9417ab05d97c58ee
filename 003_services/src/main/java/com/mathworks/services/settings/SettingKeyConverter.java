/*
 * Lets a subclass store a value of type T as one plain setting of key type K. The get, set, unset,
 * isSet and create methods each build a Setting<K> at the same path and name, converting with
 * createObject and createKeyValue. Subclasses supply only those two conversions and getType.
 */
package com.mathworks.services.settings;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

/**
 * Converter that stores a value of type T as one plain setting holding a key value of type K.
 */
public abstract class SettingKeyConverter<T, K> extends SettingConverter<T> {

    protected abstract T createObject(K keyValue) throws SettingTypeException;

    protected abstract K createKeyValue(T setting);

    @SuppressWarnings("unchecked")
    private Class<K> getKeyType() {
        // Reads K from the subclass declaration, e.g. Integer[] for SettingColorConverter. The
        // runtime class must extend SettingKeyConverter directly with concrete type arguments, or
        // the cast to ParameterizedType fails.
        return (Class<K>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
    }

    @Override
    protected T get(SettingPath path, String name, SettingLevel level)
        throws SettingNotFoundException, SettingTypeException {
        Setting<K> key = new Setting<K>(path, name);
        // A null level reads the active value; a null stored value returns null without calling
        // createObject.
        K value = level == null ? key.get() : key.get(level);
        return value == null ? null : createObject(value);
    }

    @Override
    protected void set(long context, SettingPath path, String name, T value, SettingLevel level)
        throws SettingException {
        new Setting<K>(path, name).set(context, createKeyValue(value), level);
    }

    @Override
    protected void unset(Setting<T> setting, SettingLevel level) throws SettingException {
        new Setting<K>(setting.getPath(), setting.getName()).unset(level);
    }

    @Override
    protected boolean isSet(Setting<T> setting, SettingLevel level) throws SettingException {
        return new Setting<K>(setting.getPath(), setting.getName()).isSet(level);
    }

    @Override
    protected void create(SettingPath path, String name, T defaultValue, SettingLevel level,
                          Method validateMethod) throws SettingException {
        // A null default is passed on unconverted.
        path.addSetting(name, defaultValue == null ? null : createKeyValue(defaultValue), level, getKeyType(),
            validateMethod);
    }
}
