/*
 * Checks charset detection and charset name mapping on files written in two encodings, and several
 * system queries against the JDK values they mirror. It also checks the log4j setup that attaches
 * a NullAppender to a fixed list of packages.
 */
package com.mathworks.services;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemServicesTest {

    @Rule
    public final TemporaryFolder fDir = new TemporaryFolder();

    /**
     * A run of non-ASCII text long enough that detection has multibyte data to work on.
     */
    private static final String JAPANESE = "\u65e5\u672c\u8a9e\u306e\u30c6\u30ad\u30b9\u30c8\u3067\u3059\u3002"
        + "\u3053\u308c\u306f\u6587\u5b57\u30b3\u30fc\u30c9\u306e\u691c\u51fa\u306e\u305f\u3081\u306e\u6587\u7ae0\u3067\u3059\u3002";

    @Test
    public void detectsCharsetsAndReportsTheSystem() throws Exception {
        File sjis = fDir.newFile("sjis.m");
        Files.write(sjis.toPath(), JAPANESE.getBytes(SystemServices.CharsetForName("Shift_JIS")));
        File utf8 = fDir.newFile("utf8.m");
        Files.write(utf8.toPath(), JAPANESE.getBytes("UTF-8"));
        assertEquals("Shift_JIS", SystemServices.detectCharset(sjis));
        assertEquals("UTF-8", SystemServices.detectCharset(utf8));
        // CharsetForName maps the name Shift_JIS to the windows-31j charset, and NameForCharset
        // maps it back.
        assertEquals("windows-31j", SystemServices.CharsetForName("Shift_JIS").name());
        assertEquals("Shift_JIS", SystemServices.NameForCharset(Charset.forName("windows-31j")));
        assertEquals(Runtime.getRuntime().availableProcessors(), SystemServices.getNumberOfProcessors());
        Date now = new Date();
        assertEquals(DateFormat.getDateTimeInstance().format(now), SystemServices.formatDateTime(now));
        assertEquals(System.getProperty("native.encoding"), SystemServices.getLegacyEncoding());
    }

    @Test
    public void log4jConfigurationSilencesNoisyLoggers() throws Exception {
        // Loading the class by name runs its static initialization, so any setup it does has
        // happened before the appenders are checked.
        Class.forName(Log4JConfiguration.class.getName());
        for (String pkg : Log4JConfiguration.PACKAGES_TO_ADD_APPENDER) {
            // Only the first appender of each listed logger is checked.
            assertTrue(Logger.getLogger(pkg).getAllAppenders().nextElement() instanceof NullAppender);
        }
    }
}
