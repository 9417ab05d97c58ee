/*
 * Stand-in for MathWorks' mwswing key-binding library (outside code).
 */
package com.mathworks.mwswing.binding;

import com.mathworks.util.PlatformInfo;
import java.awt.event.InputEvent;

public final class KeyStrokeUtils {

    /** The menu-shortcut modifier of the platform: meta on a Mac, ctrl elsewhere (no Toolkit needed). */
    @SuppressWarnings("deprecation")
    public static final int MENU_SHORTCUT_KEY_MASK = PlatformInfo.isMacintosh() ? InputEvent.META_MASK : InputEvent.CTRL_MASK;

    private KeyStrokeUtils() {
    }
}
