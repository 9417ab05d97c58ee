/*
 * Maps a Font to three strings (family name, style number and point size) and back, for storage
 * through SettingKeyConverter.
 */
package com.mathworks.services.settings;

import java.awt.Font;

/**
 * Stores a Font as the setting String[]{name, style, size}.
 *
 * @see SettingConverter
 */
public class SettingFontConverter extends SettingKeyConverter<Font, String[]> {
    @Override
    protected Font createObject(String[] keyValue) throws SettingTypeException {
        // Exactly three parts are needed, and the message gives that count.
        if (keyValue.length != 3) {
            throw new SettingTypeException("3");
        }
        try {
            // For example, {"Monospaced", "1", "12"} gives a bold 12-point Monospaced font; a
            // non-numeric style or size becomes a SettingTypeException.
            return new Font(keyValue[0], Integer.parseInt(keyValue[1]), Integer.parseInt(keyValue[2]));
        } catch (NumberFormatException e) {
            throw new SettingTypeException(e.getMessage());
        }
    }

    @Override
    protected String[] createKeyValue(Font setting) {
        return new String[] {setting.getName(), Integer.toString(setting.getStyle()), Integer.toString(setting.getSize())};
    }

    @Override
    protected Class<Font> getType() {
        return Font.class;
    }
}
