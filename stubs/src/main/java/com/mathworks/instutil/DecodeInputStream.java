/*
 * Stand-in for MathWorks' installer utilities (outside code): a stream that scrambles each byte with a
 * fixed mask; the transform is its own inverse, so it both encodes and decodes.
 */
package com.mathworks.instutil;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecodeInputStream extends FilterInputStream {

    private static final int MASK = 0x5A;

    public DecodeInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        return b < 0 ? b : (b ^ MASK);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = super.read(buffer, offset, length);
        for (int i = offset; i < offset + n; i++) {
            buffer[i] ^= MASK;
        }
        return n;
    }
}
