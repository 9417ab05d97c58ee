package com.mathworks.services;

import java.awt.Font;
import java.util.EventListener;

/**
 * Listener told when a font preference changes.
 * @see FontPrefs
 */
public interface FontListener extends EventListener {
    /**
     * FontPrefs passes fonts already converted from points to Java size.
     */
    void fontChanged(Font newFont);
}
