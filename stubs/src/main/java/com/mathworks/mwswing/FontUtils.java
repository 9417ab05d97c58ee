/*
 * Stand-in for MathWorks' com.mathworks.mwswing.FontUtils (outside code).
 */
package com.mathworks.mwswing;

import java.awt.Font;

public final class FontUtils {

    private FontUtils() {
    }

    public static Font getSystemUIFont() {
        return new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    public static Font getDefaultReadingFont() {
        return new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    }

    /** @return true if the font can be used: not null and of a positive size */
    public static boolean validateFont(Font font) {
        return font != null && font.getSize2D() > 0;
    }
}
