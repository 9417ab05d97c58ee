/*
 * Stand-in for MathWorks' com.mathworks.util.CharBuffer (outside code): a growable char buffer.
 */
package com.mathworks.util;

import java.util.Arrays;

public class CharBuffer {

    private char[] fBuf;
    private int fLength;
    private final int fIncrement;

    public CharBuffer(int initialSize, int increment) {
        fBuf = new char[initialSize];
        fIncrement = Math.max(1, increment);
    }

    /** Sets the length; the characters kept are cleared unless <b>keep</b>. */
    public void setSize(int size, boolean keep) {
        if (size > fBuf.length) {
            fBuf = Arrays.copyOf(fBuf, size);
        }
        if (!keep) {
            Arrays.fill(fBuf, 0, size, '\0');
        }
        fLength = size;
    }

    public void append(char c) {
        if (fLength == fBuf.length) {
            fBuf = Arrays.copyOf(fBuf, fBuf.length + fIncrement);
        }
        fBuf[fLength++] = c;
    }

    /** @return the buffer itself; its first length() characters are the content */
    public char[] getRawBuf() {
        return fBuf;
    }

    public int length() {
        return fLength;
    }

    @Override
    public String toString() {
        return new String(fBuf, 0, fLength);
    }
}
