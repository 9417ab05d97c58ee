/*
 * Stand-in for MathWorks' com.mathworks.util.FileUtils (outside code): the members this library calls.
 */
package com.mathworks.util;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtils {

    private static volatile String sPreferencesDirectory;

    private FileUtils() {
    }

    public static void setPreferencesDirectory(String directory) {
        sPreferencesDirectory = directory;
    }

    /** Copies <b>from</b> to <b>to</b>, overwriting it. */
    public static void copyFile(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Creates a new folder in the system temp folder; deleted with its content at exit if asked. */
    public static File createUniqueTempDir(String prefix, boolean deleteOnExit) throws IOException {
        File dir = Files.createTempDirectory(prefix).toFile();
        if (deleteOnExit) {
            org.apache.commons.io.FileUtils.forceDeleteOnExit(dir);
        }
        return dir;
    }

    /** Tells the host's file-system watchers of a change; nothing watches here. */
    public static void notifyFileSystemOfFileChange(File file, boolean exists) {
    }

    public static void writeDocumentContents(javax.swing.text.Document document, Writer out)
        throws javax.swing.text.BadLocationException, IOException {
        out.write(document.getText(0, document.getLength()));
    }
}
