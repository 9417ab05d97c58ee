package com.mathworks.services.settings;

/**
 * Type and value of a setting, passed between Java and the settings tree.
 */
public class SettingInfo<T> {

    private T fValue;
    private final Class<T> fType;

    @SuppressWarnings("unchecked")
    public SettingInfo(T value) {
        fValue = value;
        fType = (Class<T>) value.getClass();
    }

    public SettingInfo(Class<T> type) {
        fType = type;
    }

    public T getValue() {
        return fValue;
    }

    public Class<T> getType() {
        return fType;
    }

    public void setValue(T value) {
        fValue = value;
    }
}
