/*
 * Converts a Rectangle to and from a four-element Double array of x, y, width and height, so it
 * can be stored as a setting key value.
 */
package com.mathworks.services.settings;

import java.awt.Rectangle;

/**
 * This class is intended for internal use only.
 *
 * @see SettingConverter
 */
public class SettingRectangleConverter extends SettingKeyConverter<Rectangle, Double[]> {
    @Override
    protected Rectangle createObject(Double[] keyValue) throws SettingTypeException {
        // Other lengths are rejected before indexing, so keyValue[3] is never read out of range.
        if (keyValue.length != 4) {
            throw new SettingTypeException("4"); //$NON-NLS-1$
        }
        Rectangle r = new Rectangle();
        // Rectangle holds ints, so fractional doubles become enclosing integer bounds.
        r.setRect(keyValue[0], keyValue[1], keyValue[2], keyValue[3]);
        return r;
    }
    @Override
    protected Double[] createKeyValue(Rectangle setting) {
        return new Double[] {setting.getX(), setting.getY(), setting.getWidth(), setting.getHeight()};
    }

    @Override
    protected Class<Rectangle> getType() {
        return Rectangle.class;
    }
}
