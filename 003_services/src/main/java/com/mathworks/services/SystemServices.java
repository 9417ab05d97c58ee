/*
 * Gives the platform's native services library a Java interface: date formatting, the legacy
 * encoding, charset detection and processor count are all delegated to native methods. It also
 * converts the Shift_JIS charset name between the form used by ICU and the name the JVM uses, in
 * both directions.
 */
package com.mathworks.services;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Date;

public class SystemServices {

    static {
        // If loading fails, the stack trace is printed and the class still initializes, but any
        // later call into a native method then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("nativeservices");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    static final String ICU_Shift_JIS = "Shift_JIS";
    static final String JVM_Shift_JIS = "windows-31j";
    
    private SystemServices() {}

    public static String formatDateTime(Date date) {
        return nativeFormatDateTime(date.getTime());
    }

    public static String getLegacyEncoding() {
        return nativeLegacyEncoding();
    }

    /**
     * A null file is reported as "<unknown>" with no data, and a file that does not exist is
     * passed by name with an empty byte array. The native detector then decides from the file name
     * alone.
     */
    public static String detectCharset(File file) {
        String filename = "<unknown>";
        byte[] data = new byte[0];
        if (file != null) {
            filename = file.getName();
            if (file.exists()) {
                try {
                    data = Files.readAllBytes(file.toPath());
                } catch (Exception e) {
                    // Fall back to UTF-8 if the file can't be read
                    return "UTF-8";
                }
            }
        }
        return nativeDetectCharset(filename, data, data.length);
    }

    public static String detectCharset(byte[] data) {
        return nativeDetectCharset("<unknown>", data, data.length);
    }

    // Work around the ICU/JVM name mismatch for Shift_JIS
    public static Charset CharsetForName(String name) {
        // Maps ICU's Shift_JIS name to the name Java's Charset lookup expects; any other name is
        // passed through unchanged.
        if (name.equals(ICU_Shift_JIS)) {
            name = JVM_Shift_JIS;
        }
        return Charset.forName(name);
    }

    public static String NameForCharset(Charset charset) {
        String name = charset.name();
        // Reverses CharsetForName, so a charset obtained from it reports the ICU name again.
        if (name.equals(JVM_Shift_JIS)) {
            name = ICU_Shift_JIS;
        }
        return name;
    }

    public static int getNumberOfProcessors() {
        return nativeGetNumberOfProcessors();
    }

    private static native int nativeGetNumberOfProcessors();

    private static native String nativeFormatDateTime(long milliseconds);

    private static native String nativeLegacyEncoding();

    private static native String nativeDetectCharset(String fileName, byte[] data, long length);

    private static native void nativeEnableSinkTextEventPublishing();

    private static native void nativeDisableSinkTextEventPublishing();

}
