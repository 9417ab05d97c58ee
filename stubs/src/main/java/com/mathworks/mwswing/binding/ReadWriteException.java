/*
 * Stand-in for MathWorks' mwswing key-binding library (outside code): a key-binding file that cannot
 * be read or written.
 */
package com.mathworks.mwswing.binding;

public class ReadWriteException extends Exception {
    public ReadWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
