package com.mathworks.services.clipboardservice;

import com.mathworks.util.logger.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Utility class to read an InputStream and get the the first byte array
 * the byte array is always returned without BOM. Knowing that all Strings in Java
 * are UTF-16.
 *
 * <p> The EncodingType encounter is returned too. When is UNDEFINE then the stream
 * has an undefined encoding or could be UTF-8 without BOM. Then the UTF-8 encoding is
 * used by default</p>
 *
 *
 */
public class GuessEncoding {

    private static final Log LOGGER = new Log(GuessEncoding.class);

    private static final byte ZERO = 0X00;
    public static final byte BB = (byte) 0XBB;
    public static final byte BF = (byte) 0XBF;
    public static final byte EF = (byte) 0XEF;
    public static final byte FE = (byte) 0XFE;
    public static final byte FF = (byte) 0XFF;

    /**
     * UNDEFINE's name is not a charset name, so callers must map it to a real encoding, as the
     * clipboard service does with UTF-8, before decoding.
     */
    public static enum EncodingType {
        UTF_8("UTF-8"), UTF_16LE("UTF-16LE"), UTF_16BE("UTF-16BE"), UNDEFINE("UNDEFINE");

        private String nameForType;

        EncodingType(final String nameForType) {
            this.nameForType = nameForType;
        }

        public String getNameForType() {
            return nameForType;
        }

    }

    /**
     * Read the InputStream and get the the first byte array
     * @param inputStream
     * @return A StreamResultValue object that contain a byte array and the ByteOrder used
     * @throws IOException
     */
    public static StreamResultValue readStreamAndGuessEncoding(final InputStream inputStream) throws IOException {
        return readStreamAndGuessEncoding(inputStream, true);
    }

    /**
     * Reads an InputStream and returns the byte array and the encoding type.
     * @param inputStream The InputStream.
     * @param removeBOM   A Boolean indicating if the BOM must be removed.
     * @return A StreamResultValue object that contain a byte array and the ByteOrder used.
     * @throws NullPointerException if the inputStream is null.
     */
    public static StreamResultValue readStreamAndGuessEncoding(final InputStream inputStream, final boolean removeBOM) throws NullPointerException {
        Objects.requireNonNull( inputStream, "inputStream must not be null." );
        final List<Byte> list = new ArrayList<>();
        try {
            // reset rewinds to the last mark, so bytes already consumed by an earlier reader are
            // read again. The stream is closed afterwards in every case.
            if (inputStream.markSupported()) {
                try {
                    inputStream.reset();
                } catch (IOException e) {
                    // No mark was set: the stream is read from where it stands
                }
            }
            int readedByte;
            while ((readedByte = inputStream.read()) != -1) {
                list.add((byte) readedByte);
            }
        } catch (IOException e) {
            // A read error keeps the bytes read so far and still returns a result; this method
            // never throws IOException.
            LOGGER.error(e, "The input stream can not be readed.");
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                LOGGER.error(e, "The input stream for encoding detection can not be closed.");
            }
        }
        // This must run before the copy below, because guessEncodingType removes the BOM from this
        // same list and so the returned bytes start after it.
        final EncodingType encodingType = guessEncodingType(list, removeBOM);
        final byte[] result = new byte[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return new StreamResultValue(encodingType, result);
    }

    /**
     * Guess the encoding used in a list of bytes
     * @param byteList The list of bytes read from the stream
     * @param removeBOM   A Boolean indicating if the BOM must be removed.
     * @return The EncodingType encounter in the byte list. When is undefine
     * then is a asumption
     * @throws NullPointerException if the byteList is null.
     */
    public static EncodingType guessEncodingType(final List<Byte> byteList, final boolean removeBOM) throws NullPointerException {
        Objects.requireNonNull( byteList, "byteList must not be null." );
        EncodingType encodingType = EncodingType.UNDEFINE;
        // Fewer than two bytes give UNDEFINE. Without a BOM, a zero in just one of the first two
        // bytes marks UTF-16 by byte order: 41 00 is "A" in UTF-16LE and 00 41 is "A" in UTF-16BE.
        // Only the marked forms set BOMSize.
        if (byteList.size() > 1) {
            //Remove BOM if it is set
            int BOMSize = 0;
            if (byteList.get(0) == FF && byteList.get(1) == FE) {
                BOMSize = 2;
                encodingType = EncodingType.UTF_16LE;
            } else if (byteList.get(0) != ZERO && byteList.get(1) == ZERO) {
                encodingType = EncodingType.UTF_16LE;
            } else if (byteList.get(0) == FE && byteList.get(1) == FF) {
                BOMSize = 2;
                encodingType = EncodingType.UTF_16BE;
            } else if (byteList.get(0) == ZERO && byteList.get(1) != ZERO) {
                encodingType = EncodingType.UTF_16BE;
            } else if (byteList.size() > 2 && byteList.get(0) == EF && byteList.get(1) == BB && byteList.get(2) == BF) {
                BOMSize = 3;
                encodingType = EncodingType.UTF_8;
            }
            if (removeBOM && BOMSize > 0) {
                removeFirstByte(byteList, BOMSize);
            }
        }
        return encodingType;
    }

    /**
     * Removes the N bytes from the list of bytes
     *
     * @param byteList
     * @param BOMSize
     * @return
     * @throws NullPointerException if the byteList is null
     */
    private static List<Byte> removeFirstByte(final List<Byte> byteList, final int BOMSize) throws NullPointerException {
        Objects.requireNonNull( byteList, "byteList must not be null." );
        // A list shorter than the count is left unchanged.
        if (byteList.size() >= BOMSize) {
            for (int BOMByteCount = 0; BOMByteCount < BOMSize; BOMByteCount++) {
                byteList.remove(0);
            }
        }
        return byteList;
    }

}
