/*
 * Stand-in for MathWorks' com.mathworks.util.event.GlobalEventListener (outside code).
 */
package com.mathworks.util.event;

public interface GlobalEventListener {
    void actionPerformed(String eventName);
}
