/*
 * Stand-in for MathWorks' com.mathworks.mwswing.FontSize (outside code): a font size in points
 * (display size) and in Java units, java size = point size x screen dpi / 72 (1:1 without a screen).
 */
package com.mathworks.mwswing;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

public final class FontSize {

    private final float fPointSize;

    private FontSize(float pointSize) {
        fPointSize = pointSize;
    }

    private static float javaUnitsPerPoint() {
        return GraphicsEnvironment.isHeadless() ? 1f : Toolkit.getDefaultToolkit().getScreenResolution() / 72f;
    }

    public static FontSize createFromPointSize(int pointSize) {
        return new FontSize(pointSize);
    }

    public static FontSize createFromJavaFont(Font font) {
        return new FontSize(font.getSize2D() / javaUnitsPerPoint());
    }

    public float getJavaSize() {
        return fPointSize * javaUnitsPerPoint();
    }

    public int getDisplaySizeAsInt() {
        return Math.round(fPointSize);
    }
}
