package com.mathworks.services.clipboardservice;

import java.io.Serializable;
import java.util.Objects;

/**
 * Bean class used to return the result of the stream reading
 * and encoding guessing in GuessEncoding
 *
 */
public class StreamResultValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final GuessEncoding.EncodingType encodingType;
    private final byte[] byteArray;

    /**
     * Create a new <code>StreamResultValue</code> with the given encoding type and bytes
     * @param encodingType
     * @param byteArray
     * @throws NullPointerException if the encodingType is null
     */
    StreamResultValue( final GuessEncoding.EncodingType encodingType, final byte[] byteArray ) throws NullPointerException {
        this.encodingType = Objects.requireNonNull(encodingType, "encodingType must not be null.");
        this.byteArray = byteArray;
    }

    public GuessEncoding.EncodingType getEncodingType() {
        return encodingType;
    }

    public byte[] getByteArray() {
        return byteArray;
    }
}
