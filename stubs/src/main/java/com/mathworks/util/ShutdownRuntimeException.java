/*
 * Stand-in for MathWorks' com.mathworks.util.ShutdownRuntimeException (outside code).
 */
package com.mathworks.util;

/** Thrown when a subsystem is used while it shuts down. */
public class ShutdownRuntimeException extends RuntimeException {
}
