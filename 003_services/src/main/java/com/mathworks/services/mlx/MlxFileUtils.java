package com.mathworks.services.mlx;

import com.mathworks.services.Prefs;
import com.mathworks.services.opc.OpcFileUtils;
import com.mathworks.services.opc.OpcPackage;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.io.FilenameUtils;

/**
 * I/O util methods for MLX files.
 */
public class MlxFileUtils {
    static {
        // A load failure is logged instead of thrown so the class still initializes. The native
        // methods then throw UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("nativeservices"); //$NON-NLS-1$
        } catch (Throwable t) {
            Log.logThrowable(t);
        }
    }

    private static boolean sAreLiveFunctionsEnabled = true;

    private static ArrayList<LiveFunctionFlagListener> sLiveFunctionListeners = new ArrayList<LiveFunctionFlagListener>();

    private static final String JS_PLAIN_EDITOR_ENVIRONMENT_VARIABLE = "MATLAB_NEW_EDITOR";
    private static final String MATLAB_FILE_EXTENSION_PREFERENCE_KEY = "AutoSaveAppendExt";
    private static final String MATLAB_FILE_EXTENSION_DEFAULT_VALUE = "m;mlx";
    private static final String MLX_FILE_EXTENSION = "mlx";
    private static final String EMPTY_RICH_CODE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?><w:document " +
            "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p>" +
            "<w:pPr><w:pStyle w:val=\"code\"/></w:pPr><w:r><w:t></w:t></w:r></w:p></w:body></w:document>";
    /**
     * Counts UI file opens in progress. Together with sFirstEditorOpened it decides which editor
     * gets focus.
     */
    private static AtomicInteger sFilesOpening = new AtomicInteger(0);
    private static boolean sFirstEditorOpened = false;
    private static boolean ignoreJSEditorEnvVariable = false;

    /**
     * Cannot instantiate this class
     */
    private MlxFileUtils() {
    }

    /**
     * Read a ".mlx" file
     *
     * @param file the file to read
     * @return a package with the file contents
     */
    public static OpcPackage read(final File file) {
        return nativeReadLiveCodeFile(file.getAbsolutePath()); // Native call
    }

    /**
     * Write a package back into a ".mlx" file
     *
     * @param file The file to write to
     * @param op   The structure to write to the file
     * @throws IOException if any IO error is encountered
     */
    public static void write(final File file, final OpcPackage op) throws IOException {
        OpcFileUtils.write(file, op);
        notifyFileSystem(file);
    }

    /**
     * Is MLX enabled. Always enabled.
     *
     * @return always {@code true}
     */
    public static boolean isMlxEnabled() {
        return true;
    }

    /**
     * Is MLX available. Always available.
     *
     * @return always {@code true}
     */
    public static boolean isMlxAvailable() {
        return true;
    }

    /**
     * Provides direct way to check whether live functions are available.
     *
     * @return true if live functions are available, else false
     */
    public static boolean areLiveFunctionsAvailable() {
        return sAreLiveFunctionsEnabled;
    }

    /**
     * Sets whether Live Functions are available and notifies the registered listeners.
     *
     * @param areEnabled new value of the flag
     */
    public static void setAreLiveFunctionsAvailable(boolean areEnabled) {
        sAreLiveFunctionsEnabled = areEnabled;
        // Listeners are called on every set, even when the value is unchanged, in registration
        // order.
        for (LiveFunctionFlagListener listener : sLiveFunctionListeners) {
            listener.flagChanged(areEnabled);
        }
    }

    /**
     * Focus goes to every editor opened outside a batch, and to only the first editor within one.
     * Example: two opens start, so the count is 2. The first editor sees the flag false and gets
     * focus, editorOpened then sets it, and the second editor does not get focus. This check must
     * run before editorOpened for the same editor.
     */
    public static boolean shouldEditorGetFocusOnOpen() {
        return sFilesOpening.get() == 0 || !sFirstEditorOpened;
    }

    public static void editorOpened() {
        if (sFilesOpening.get() != 0) {
            sFirstEditorOpened = true;
        }
    }

    public static void setUIOpenStart() {
        sFilesOpening.incrementAndGet();
    }

    /**
     * Each setUIOpenStart needs exactly one matching call here. Only the call that brings the
     * count back to zero clears the first-editor flag for the next batch.
     */
    public static void setUIOpenComplete() {
        if (sFilesOpening.decrementAndGet() == 0) {
            sFirstEditorOpened = false;
        }
    }

    /**
     * Check if plain text code should be displayed in Live Editor.
     *
     * @return {@code true} if plain text code is displayed in Live Editor, {@code false} otherwise
     */
    public static boolean isPlainCodeInLiveEditorSupported() {
        Setting liveEditorEnablePlainCode = getSettingObject("OpenPlainCodeInLiveEditor");
        // The environment variable is read at most once per class load, and only while no
        // user-level value exists. Its result is stored at session level, and then the active
        // value is returned.
        if (!isSettingSet(liveEditorEnablePlainCode, SettingLevel.USER) && !ignoreJSEditorEnvVariable) {
            // Check the environment variable only once, and only if the user setting is not set.
            enableSettingIfEnvVariable(liveEditorEnablePlainCode, SettingLevel.SESSION);
        }
        return getActiveSettingValue(liveEditorEnablePlainCode);
    }

    /**
     * A read that throws is logged and counted as not set.
     */
    private static boolean isSettingSet(Setting liveEditorEnablePlainCode, SettingLevel level) {
        try {
            if (liveEditorEnablePlainCode.get(level) != null) {
                return true;
            }
        } catch (Exception ex) {
            Log.logException(ex);
        }

        return false;
    }



    private static void enableSettingIfEnvVariable(Setting liveEditorEnablePlainCode, SettingLevel level) {
        String isEnvVariableSet = System.getenv(JS_PLAIN_EDITOR_ENVIRONMENT_VARIABLE);
        // Any non-empty value enables the setting. An unset or empty variable writes false.
        setSettingValue(liveEditorEnablePlainCode, level, isEnvVariableSet != null && !isEnvVariableSet.isEmpty());
        ignoreJSEditorEnvVariable = true;
    }

    /**
     * Returns false when the level holds no value or the read throws.
     */
    private static boolean getSettingValue(Setting liveEditorEnablePlainCode, SettingLevel level) {
        boolean liveEditorPlainCodeValue = false;
        try {
            if (isSettingSet(liveEditorEnablePlainCode, level)) {
                liveEditorPlainCodeValue = (Boolean) liveEditorEnablePlainCode.get(level);
            }
        } catch (Exception e) {
            Log.logException(e);
        }
        return liveEditorPlainCodeValue;
    }

    private static boolean getActiveSettingValue(Setting liveEditorEnablePlainCode) {
        return getSettingValue(liveEditorEnablePlainCode, null);
    }

    private static Setting getSettingObject(String settingName) {
        return SettingUtils.getSetting(SettingUtils.getSettingPath("matlab", "desktop"), Boolean.class, settingName);
    }

    private static void setSettingValue(Setting liveEditorEnablePlainCode, SettingLevel level, boolean isViewCodeForPlainTextEnabled) {
        try {
            liveEditorEnablePlainCode.set(Boolean.valueOf(isViewCodeForPlainTextEnabled), level);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Check if file can be displayed in Live Editor.
     *
     * @param fileName the file to check
     * @return {@code true} if file can be displayed in Live Editor, {@code false} otherwise
     */
    public static boolean isFileSupportedInLiveEditor(String fileName) {
        return isMlxExtensionFile(fileName) || isPlainCodeInLiveEditorSupported();
    }

    /**
     * Adds a listener of the Live Functions availability flag
     */
    public static void addLiveFunctionListener(LiveFunctionFlagListener listener) {
        sLiveFunctionListeners.add(listener);
    }

    /**
     * Checks whether Live Classes support is enabled in the settings.
     *
     * @return if Live Classes are enabled
     */
    public static boolean areLiveClassesAvailable() {
        boolean areLiveClassesEnabled = false;
        try {
            Setting liveClassesFlag = SettingUtils.getSetting(SettingUtils.getSettingPath("matlab", "desktop"), Boolean.class, "EnableLiveClassSupport");
            areLiveClassesEnabled = (Boolean) liveClassesFlag.get();
        } catch (Exception ex) {
            Log.logException(ex);
        }
        return areLiveClassesEnabled;
    }

    /**
     * Check if file is an MLX file.
     *
     * @param fileName the file to check
     * @return {@code true} if file is an MLX file, {@code false} otherwise
     */
    public static boolean isMlxFile(String fileName) {
        return isMlxExtensionFile(fileName);
    }

    /**
     * Check if the file title has MLX extension and the editor has modifier on it.
     *
     * @param fileTitle a string in the format of "mlx [modifierChar] [other stuff]"
     * @return {@code true} if the file has MLX extension title and has modifier.
     */
    public static boolean isMlxFileWithModifierInTitle(String fileTitle) {
        String ext = FilenameUtils.getExtension(fileTitle);
        // Example: "foo.mlx * - Editor" yields the extension "mlx * - Editor", whose first four
        // characters equal "mlx " ignoring case. A bare "foo.mlx" yields "mlx", which is too
        // short, so the result is false.
        return ext.length() >= MLX_FILE_EXTENSION.length() + 1 &&
                ext.substring(0, MLX_FILE_EXTENSION.length() + 1).
                        equalsIgnoreCase(MLX_FILE_EXTENSION + " ");
    }

    /**
     * Returns true if the given file path is associated with a MATLAB file;
     * false otherwise.
     */
    public static boolean isMatlabFile(String filePath) {
        // Extensions come from the AutoSaveAppendExt preference, default "m;mlx", split on ';' and
        // compared ignoring case, so "Foo.M" matches "m".
        if (filePath.isEmpty()) {
            return false;
        }
        String filePathLowerCase = filePath.toLowerCase();
        final String extensionList = Prefs.getStringPref(MATLAB_FILE_EXTENSION_PREFERENCE_KEY, MATLAB_FILE_EXTENSION_DEFAULT_VALUE);
        String[] extensions = extensionList.split(";");
        for (String extension : extensions) {
            if (checkFileExtension(filePathLowerCase, extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if a given file is a mlx file based on the file extension.
     *
     * @param filePath the file path to check
     * @return returns a Boolean stating whether the given file is mlx or not.
     */
    public static boolean isMlxExtensionFile(final String filePath) {
        // Empty paths return false, and the extension comparison ignores case.
        String filePathLowerCase = filePath.toLowerCase();
        return !filePath.isEmpty() && checkFileExtension(filePathLowerCase, MLX_FILE_EXTENSION);
    }

    /**
     * Checks whether the file has the specified extension
     *
     * @param fileName      the file name to check
     * @param extensionName the extension to look for
     * @return Boolean indicating whether or not the specified file has the specified extension
     */
    public static boolean checkFileExtension(final String fileName, final String extensionName) {
        // Only the file name is lowercased here and the comparison is exact, so callers pass the
        // extension in lower case.
        return FilenameUtils.isExtension(fileName.toLowerCase(), extensionName);
    }

    /**
     * Get the plain-text code in the file.
     *
     * @param file The file to read
     * @return the plain-text code in the file
     * @throws java.io.IOException if any IO errors are encountered
     */
    public static String getCode(final File file) throws IOException {
        assertIsMlxFile(file);

        final String code;

        try {
            code = nativeReadMlxFile(file.getAbsolutePath());
        } catch (Exception ex) {
            throw new IOException(ex);
        }

        return code;
    }

    /**
     * Write plain-text code to a ".mlx" file.
     *
     * @param file The file to write to
     * @param code the plain-text code
     * @throws java.io.IOException if any IO errors are encountered
     */
    public static void writeCode(final File file, final String code) throws IOException {
        assertIsMlxFile(file);

        // Code containing the CDATA terminator "]]>" is converted into a rich-script package and
        // written through write(). Only the other branch replaces control characters and uses the
        // native plain-code writer.
        if (hasCDATAEndingSequence(code)) {
            try {
                write(file, convertMToRichScript(file.getParent(), code));
            } catch (Exception ex) {
                throw new IOException(ex);
            }
        } else {

            // Replace control characters before saving
            final String mlxCode = encodeControlCharacters(code);

            try {
                nativeWriteMlxFile(file.getAbsolutePath(), mlxCode);
                notifyFileSystem(file);
            } catch (Exception ex) {
                throw new IOException(ex);
            }
        }
    }

    private static void notifyFileSystem(File file) {
        FileUtils.notifyFileSystemOfFileChange(file, file.exists());
    }

    /**
     * The parser class is resolved by name at call time, so its absence surfaces here as an
     * exception that writeCode wraps in IOException.
     */
    private static OpcPackage convertMToRichScript(String tempCodePath, String code) throws Exception {
        Class parser = Class.forName("com.mathworks.publishparser.PublishParser");
        Method convertMToRichScript = parser.getMethod("convertMToRichScript", String.class, String.class);
        return (OpcPackage) convertMToRichScript.invoke(parser, tempCodePath, code);
    }

    private static boolean hasCDATAEndingSequence(String code) {
        return code.contains("]]>");
    }

    /**
     * Saves code from {@link Document} to MLX file.
     *
     * @param file     The file to save to
     * @param document The document containing the code
     * @throws IOException if any IO errors occur
     */
    public static void writeCode(final File file, final Document document) throws IOException {
        // A BadLocationException is logged and nothing is written. I/O failures from writeCode
        // still propagate.
        final StringWriter out = new StringWriter();

        try {
            FileUtils.writeDocumentContents(document, out);
            writeCode(file, out.toString());
        } catch (final BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * Create empty Matlab Live script file. A file only with code, but not with formatting
     *
     * @param file The new file
     * @throws IOException if any IO errors occur
     */
    public static void createEmptyMlxFile(final File file) throws IOException {
        // The empty string contains no "]]>", so this takes the native plain-code path.
        writeCode(file, "");
    }

    /**
     * Create empty Live script file with formatting. A file with more than only code, but with rich formatting
     *
     * @param file The new file
     * @throws IOException if any IO errors occur
     */
    public static void createEmptyLiveCodeFile(final File file) throws IOException {
        try {
            // This path writes through native code and, unlike write(), does not notify the file
            // system.
            final OpcPackage op = OpcUtils.createEmptyLiveScriptFile();
            nativeWriteLiveCodeFile(file.getAbsolutePath(), op);
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Checks whether the provided file represents plain text Live code
     *
     * @return {@code true} if the file is a plain text MLX file or the check fails
     */
    public static boolean isPlainTextMlx(File document) {
        // Any failure, including an unloaded native library, reports true. Non-MLX paths return
        // false without making the native call.
        try {
            final String path = document.getAbsolutePath();
            return isMlxFile(path) && nativeIsPlainCode(path);
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Is Rich Script format enabled
     *
     * @return {@code true} if Rich Script format should be enabled, {@code false} otherwise.
     */
    public static boolean isRichScriptEnabled() {
        return true;
    }

    private static native void nativeWriteMlxFile(String absoluteFile, String code);

    private native static String nativeReadMlxFile(String absoluteFile);

    private native static void nativeWriteLiveCodeFile(String filePath, OpcPackage op);

    private native static OpcPackage nativeReadLiveCodeFile(String filePath);

    private native static boolean nativeIsPlainCode(String filePath);

    /**
     * Replace any UTF control characters in <code>source</code> with "?"
     *
     * @param source string to parse. Cannot be <code>null</code>.
     * @return a string containing only visible UTF8 characters plus carriage
     * return,  line feed, or tab.
     */
    public static String encodeControlCharacters(final String source) {

        // This is checked only when assertions are enabled. Otherwise a null source fails with
        // NullPointerException at source.length().
        assert (source != null) : "Source string cannot be null"; //$NON-NLS-1$

        final StringBuffer buf = new StringBuffer();

        for (int k = 0; k < source.length(); k++) {
            final char c = source.charAt(k);

            // Convert any invisible characters to '?'
            if (isCharacterNotVisible(c)) {
                buf.append('?');
            } else {
                buf.append(c);
            }
        }

        return buf.toString();
    }

    private static boolean isCharacterNotVisible(char c) {
        return Character.isISOControl(c) && (c != '\n') && (c != '\r') && (c != '\t');
    }

    /**
     * Runs only with assertions enabled. Otherwise a non-MLX file reaches the native code
     * unchecked.
     */
    private static void assertIsMlxFile(final File file) {
        assert isMlxFile(file.getAbsolutePath()) :
                "File " + file.getAbsolutePath() + " is not an MLX file.";
    }

    public interface LiveFunctionFlagListener {
        public void flagChanged(boolean newFlag);
    }
}
