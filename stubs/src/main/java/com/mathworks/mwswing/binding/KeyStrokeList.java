/*
 * Stand-in for MathWorks' mwswing key-binding library (outside code): a sequence of key strokes
 * bound to an action, such as ctrl X, ctrl S.
 */
package com.mathworks.mwswing.binding;

import java.util.Arrays;
import javax.swing.KeyStroke;

public final class KeyStrokeList {

    private final KeyStroke[] fKeyStrokes;

    public KeyStrokeList(KeyStroke... keyStrokes) {
        fKeyStrokes = keyStrokes.clone();
    }

    public KeyStroke[] toKeyStrokeArray() {
        return fKeyStrokes.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KeyStrokeList && Arrays.equals(fKeyStrokes, ((KeyStrokeList) other).fKeyStrokes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fKeyStrokes);
    }

    /** @return the key strokes as KeyStroke.toString gives them, joined by ", " */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (KeyStroke k : fKeyStrokes) {
            b.append(b.length() == 0 ? "" : ", ").append(k);
        }
        return b.toString();
    }
}
