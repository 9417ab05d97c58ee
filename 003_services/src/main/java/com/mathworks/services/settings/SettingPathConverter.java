package com.mathworks.services.settings;

/**
 * This class is intended for internal use only.
 *
 * @see SettingConverter
 */
public abstract class SettingPathConverter {
    public abstract int findCompositeSetting(String[] keys, String name, int offset);
}
