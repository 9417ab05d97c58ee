/*
 * Maps a Color to three Integers (red, green, blue) and back; alpha is not stored, so colors are
 * restored opaque.
 */
package com.mathworks.services.settings;

import java.awt.Color;

/**
 * Stores a Color as the setting Integer[]{red, green, blue}.
 *
 * @see SettingConverter
 */
public class SettingColorConverter extends SettingKeyConverter<Color, Integer[]> {
    @Override
    protected Color createObject(Integer[] keyValue) throws SettingTypeException {
        // Any other length is a type error, e.g. a stored four-element array.
        if (keyValue.length != 3) {
            throw new SettingTypeException("3");
        }
        // Components outside 0 to 255 make the Color constructor throw IllegalArgumentException.
        return new Color(keyValue[0], keyValue[1], keyValue[2]);
    }

    @Override
    protected Integer[] createKeyValue(Color setting) {
        return new Integer[] {setting.getRed(), setting.getGreen(), setting.getBlue()};
    }

    @Override
    protected Class<Color> getType() {
        return Color.class;
    }
}
