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
import java.util.regex.Pattern;

final class NativeServices {

    private static final Pattern RELEASE = Pattern.compile("R\\d{4}[ab]");

    private NativeServices() {
    }

    /** @return the preferences folder named by the property matlab.prefdir or MATLAB_PREFDIR, absolute */
    static String nativeGetPreferencesDirectory() {
        String dir = System.getProperty("matlab.prefdir", System.getenv("MATLAB_PREFDIR"));
        return dir == null ? null : new File(dir).getAbsolutePath();
    }

    /**
     * @return beside a preferences folder named for a release (R2024b), the newest sibling folder
     * named for an earlier release, or null
     */
    static String nativeGetPreviousPreferencesDirectory() {
        String dir = nativeGetPreferencesDirectory();
        File current = new File(dir == null ? "" : dir);
        File[] siblings = current.getParentFile() == null ? null : current.getParentFile().listFiles();
        if (siblings == null || !RELEASE.matcher(current.getName()).matches()) {
            return null;
        }
        File previous = null;
        for (File f : siblings) {
            if (f.isDirectory() && RELEASE.matcher(f.getName()).matches()
                && f.getName().compareTo(current.getName()) < 0
                && (previous == null || f.getName().compareTo(previous.getName()) > 0)) {
                previous = f;
            }
        }
        return previous == null ? null : previous.getPath();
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
