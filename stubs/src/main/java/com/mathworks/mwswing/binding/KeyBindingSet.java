/*
 * Stand-in for MathWorks' mwswing key-binding library (outside code): a set of key bindings.
 */
package com.mathworks.mwswing.binding;

public interface KeyBindingSet {
    String getID();

    String getName();
}
