/*
 * Stand-in for MATLAB's native library "nativeservices", Java side: stubs/native/nativeservices.c
 * hands native methods of this library on to the static methods of the same name here.
 */
package com.mathworks.services;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

final class NativeServices {

    private NativeServices() {
    }

    /** @return the preferences folder named by the property matlab.prefdir or MATLAB_PREFDIR, absolute */
    static String nativeGetPreferencesDirectory() {
        String dir = System.getProperty("matlab.prefdir", System.getenv("MATLAB_PREFDIR"));
        return dir == null ? null : new File(dir).getAbsolutePath();
    }

    static int nativeGetNumberOfProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    static String nativeFormatDateTime(long milliseconds) {
        return DateFormat.getDateTimeInstance().format(new Date(milliseconds));
    }

    static String nativeLegacyEncoding() {
        return System.getProperty("native.encoding");
    }

    /** Charset detection by ICU4J; UTF-8 when it finds none. */
    static String nativeDetectCharset(String fileName, byte[] data, long length) {
        CharsetDetector detector = new CharsetDetector();
        detector.setText(Arrays.copyOf(data, (int) length));
        CharsetMatch match = detector.detect();
        return match == null ? "UTF-8" : match.getName();
    }
}
