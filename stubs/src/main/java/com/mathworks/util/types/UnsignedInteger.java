/*
 * Stand-in for MathWorks' com.mathworks.util.types.UnsignedInteger (outside code).
 */
package com.mathworks.util.types;

/** An unsigned 32-bit number. */
public final class UnsignedInteger {

    private final long fValue;

    public UnsignedInteger(long value) {
        fValue = value & 0xFFFFFFFFL;
    }

    @Override
    public String toString() {
        return Long.toString(fValue);
    }
}
