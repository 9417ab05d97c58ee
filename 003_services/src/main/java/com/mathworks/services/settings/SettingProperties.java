package com.mathworks.services.settings;

import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

/**
 * Type safe settings information.
 *
 * Wraps the properties of a setting to group the values in one object.
 *
 * @see SettingLevel
 * @see SettingConverter
 * @see SettingPath#addSetting
 */
public class SettingProperties<T> extends SettingBaseProperties {
    public Class<T> type;
    public SettingConverter<T> converter;

    public SettingProperties(@Nullable SettingLevel level, @Nullable Class<T> type, @Nullable SettingConverter<T> converter, @Nullable Method validateMethod) throws IllegalArgumentException {
        // supplied values are not cloned
        super(level, validateMethod);
        this.level = level;
        this.type = type;
        this.converter = converter;
        if (validateMethod != null) {
            setValidateMethod(validateMethod);    
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SettingBaseProperties)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        @SuppressWarnings("unchecked")
        SettingProperties<Object> other = (SettingProperties<Object>)obj;
        return equ(type, other.type) && equ(converter, other.converter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return super.hashCode() + (type == null ? 0 : type.hashCode()) + (converter == null ? 0 : converter.hashCode());
    }
}
