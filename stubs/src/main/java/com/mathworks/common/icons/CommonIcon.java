/*
 * Stand-in for MathWorks' com.mathworks.common.icons.CommonIcon (outside code): blank icons, the
 * same one on each call.
 */
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum CommonIcon {
    COPY, CUT, FIND, HELP, NEW, OPEN, PASTE, PRINT, REDO, REFRESH, SAVE, SAVE_AS, SETTINGS, UNDO;

    private final Icon fIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), name());

    public Icon getIcon() {
        return fIcon;
    }
}
