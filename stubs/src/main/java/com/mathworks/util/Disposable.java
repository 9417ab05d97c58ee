/*
 * Stand-in for MathWorks' com.mathworks.util.Disposable (outside code).
 */
package com.mathworks.util;

public interface Disposable {
    void dispose();
}
