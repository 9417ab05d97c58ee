/*
 * Stand-in for MathWorks' com.mathworks.common.icons.VariableIcon (outside code).
 */
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum VariableIcon {
    SAVE_WORKSPACE;

    /**
     * Every icon here is a blank 16 by 16 image, unlike MathWorks' icons, which show drawn
     * artwork.
     */
    private final Icon fIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), name());

    public Icon getIcon() {
        return fIcon;
    }
}
