/*
 * Stand-in for MathWorks' com.mathworks.mwswing.MInputMap (outside code).
 */
package com.mathworks.mwswing;

import javax.swing.InputMap;

public class MInputMap extends InputMap {
}
