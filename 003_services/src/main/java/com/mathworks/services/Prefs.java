/*
 * Keeps a process-wide table of typed preference values that is read from a text file in the
 * preferences directory when the class loads, and written back by a background thread shortly
 * after changes and again on the shutdown event. A mapping read from CSV files ties many keys to
 * settings. For those keys the getters first refresh the value from the settings, the setters
 * write through to the settings at user level, and setting-change listeners push new values back
 * and notify PrefListeners. While a flag file holds 'T', existing file values are copied into the
 * settings and the flag is then set to 'F'. Each entry is a pairSet whose boolean tells whether
 * the value belongs in the file (true) or comes from settings (false), and savePrefs writes only
 * the former.
 */
package com.mathworks.services;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.FileUtils;
import com.mathworks.util.ShutdownRuntimeException;
import com.mathworks.util.ThreadUtils;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

//
// Provides persistent, platform independent storage for general user settings.
//
public class Prefs {
    /**
     * Keys used by callers, either whole or as parts of longer keys. GENERAL and PRINTING share
     * the value "General", and the key GeneralNumFormat2 tested in migrateIt is GENERAL followed
     * by NUMERIC_FORMAT.
     */
    public static final String DOCUMENTS = "Documents";

    public static final String COMMAND_WINDOW      = "CommandWindow";
    public static final String SESSION_SIZE        = "SessionSize";
    public static final String MIN_SESSION_SIZE    = "MinSessionSize";
    public static final String TAB_COMPLETION      = "TabCompletion";
    public static final String FUNCTION_HINTS      = "FunctionHints";
    public static final String MAX_COMPLETIONS     = "MaxCompletions";
    public static final String WRAP_LINES          = "WrapLines";
    public static final String PRINT_OPTIONS       = "PrintOptions";
    public static final String TEXT_FONT           = "TextFont";
    public static final String HEADER_FONT         = "HeaderFont";
    public static final String LINE_NUMBER_FONT    = "LineNumberFont";
    public static final String HISTORY_OPTIONS     = "HistoryOptions";
    public static final String TAB_NARROWS         = "TabNarrows";
    public static final String COMMAND_HISTORY     = "CommandHistory";
    public static final String SAVE_LINES          = "SaveLines";
    public static final String EDITOR              = "Editor";
    public static final String LIVE_EDITOR         = "LiveEditor";
    public static final String BUILTIN_EDITOR      = "BuiltinEditor";
    public static final String OTHER_EDITOR        = "OtherEditor";
    public static final String SHOW_LINE_NUMBERS   = "ShowLineNumbers";
    public static final String GRAPHICAL_DEBUGGING = "GraphicalDebugging";
    public static final String SYNTAX_HIGHLIGHTING = "SyntaxHighlighting";
    public static final String TAB_MODE            = "TabMode";
    public static final String SOURCE_CONTROL_SYSTEM = "SourceControlSystem";
    public static final String SPACES_PER_TAB      = "SpacesPerTab";
    public static final String BACKGROUND_COLOR    = "BackgroundColor";
    public static final String TEXT_COLOR          = "TextColor";
    public static final String USE_DESKTOP_FONT    = "UseDesktopFont";
    public static final String RELOAD_FILES        = "ReloadFiles";
    public static final String DATATIPS            = "EnableDataTips";
    public static final String SYNTAX_COLOR        = "Syncolor";
    public static final String GENERAL             = "General";
    public static final String ECHO_ON             = "EchoOn";
    public static final String NUMERIC_FORMAT      = "NumFormat2";
    public static final String NUMERIC_DISPLAY     = "NumDisplay";
    public static final String EIGHTY_COLUMNS      = "EightyColumns";
    public static final String SHOW_TOOLTIPS       = "ShowTooltips";
    public static final String USE_TOOLBOX_CACHE   = "UseToolboxCache";
    public static final String USE_PCODE_CACHE     = "UsePCodeCache";    
    public static final String PRINTING                  = "General";
    public static final String USE_DEFAULT_COLORS        = "UseDefaultColors";
    public static final String USE_BLACK_AND_WHITE       = "UseBlackAndWhite";
    public static final String SHOW_VERSION_ON_TITLE     = "ShowVersionOnTitle";
    public static final String SHOW_MLROOT_ON_TITLE      = "ShowMLRootOnTitle";
    public static final String SHOW_JAVA_VERSION_ON_TITLE= "ShowJavaVersionOnTitle";
    public static final String SHOW_BITS_ON_TITLE        = "ShowBitsOnTitle";
    public static final String ARRAY_EDITOR        = "ArrayEditor";
    public static final String FORMAT              = "Format";
    public static final String EXTERNAL            = "External";
    public static final String DOCK_PATH           = "DockPath";
    public static final String RETURN_MODE         = "ReturnMode";
    public static final String INSPECTOR           = "Inspector";
    public static final String WINDOW_BOUNDS       = "WindowBounds";
    public static final String FILEBROWSER         = "FileBrowser";
    public static final String SHOW_LAST_MODIFIED  = "ShowLastModifiedDates";
    public static final String SHOW_DESCRIPTIONS   = "ShowDescriptions";
    public static final String SHOW_COMMENT_BLOCK  = "ShowCommentBlock";
    public static final String ALWAYS_SHOW_CWD     = "AlwaysShowCWD";
    public static final String FILTER              = "Filter";
    public static final String FIVE_COLUMN_WIDTHS  = "FiveColumnWidths";
    public static final String HELP                = "Help";
    public static final String ICEVERSION          = "IceBrowserVersion_R13";  
    public static final String DOCROOT             = "DocRoot";
    public static final String SOURCE_TYPE         = "DocSourceType";
    public static final String LOCAL_DIR           = "LocalDirectory_R13";
    public static final String CDROM_DIR           = "CDROMDirectory";
    public static final String PDF_READER          = "PDF_Reader";
    public static final String HTML_BROWSER_FIXED_FONT = "HTML_Browser_FixedFont_R13";
    public static final String HTML_BROWSER_PROP_FONT  = "HTML_Browser_ProportionalFont_R13";
    public static final String AUTOSYNC_CONTENTS = "AutosyncContents";
    public static final String NAVIGATOR_FONT      = "NavigatorFont";
    public static final String INDEX_SHOWALLPRODUCTS = "IndexShowAllProducts";
    public static final String SEARCH_SHOWALLPRODUCTS = "SearchShowAllProducts";
    public static final String FORWARD_TAB         = "ForwardTab";
    public static final String SHOW_NAVIGATOR      = "ShowNavigator";
    public static final String WORKSPACEBROWSER    = "WorkspaceBrowser";
    public static final String SORT_COLUMN         = "SortColumn";
    public static final String SORT_ASCENDING      = "SortAscending";
    public static final String CLEAR_CONFIRM       = "ClearConfirmation";
    public static final String ALLOW_EDIT          = "AllowEditing";
    public static final String EDIT_LIMIT          = "EditLimit";
    public static final String ALLOW_EXPAND        = "AllowExpansion";
    public static final String EXPAND_LIMIT        = "ExpansionLimit";

    /**
     * Name of the preference file, resolved inside the directory returned by getPropertyDirectory
     * for both load and save.
     */
    private static final String sPropFileName = "matlab.prf";
    /**
     * Written after '#' as the first line of the file; loadPrefs skips it as a comment.
     */
    private static final String sPropFileHeader = "MATLAB Preferences";
    /**
     * The single instance created in the static block. Every static method reads and writes its
     * fields, so it must exist before load() or getPropertyDirectory run.
     */
    private static Prefs sPreferences;
    /**
     * Default font in FontString form: 'F', style 0, size 12, then the family name. This is the
     * layout that fontStringToStyle, fontStringToSize and fontStringToName parse.
     */
    static final FontString sDefaultFontStr = new FontString("F0 12 Dialog");
    /**
     * Default rectangle in RectString form, 'R' followed by four zero numbers. It is returned when
     * no RectString is stored or when the caller passes a null default.
     */
    private static final RectString sDefaultRectStr = new RectString("R0 0 0 0");
    /**
     * Opaque black as an ARGB int: alpha 0xFF in the top byte, and red, green and blue all zero.
     */
    static final int sDefaultColorBlack = 0xFF000000;
    /**
     * Native lookups from the library loaded in the static block. A null directory means the
     * preferences folder couldn't be found.
     */
    private static native String nativeGetPreferencesDirectory();
    private static native String nativeGetPreviousPreferencesDirectory();
    private static native String nativeGetTimestampFileName();

    // This flag determines whether to do the migration.
    // Default == true
    // Set to false when the flag file can't be created or written
    private boolean doMigrateFlag = true;
    // A map from preference key to settings path
    // Key: preference key
    // Value: settings path
    // In most of the cases, we have a preference key mapping to a unique
    // settings path, which is a String with ".", such as "Editor.General.AutoCompleteStrings"
    // However, for Font, we have three settings,
    // preference key ->    setting strings
    // fontname   ->   Editor.Font.Name
    //                 Editor.Font.Style
    //                 Editor.Font.Size
    private TwoWayMap mapPrefsSettings = new TwoWayMap();
    // A map from setting to type
    // Key: ("Editor.General.AutoCompleteStrings")
    // Value: ("Boolean")
    private Map<String,String> mapSettingsType = new HashMap<String, String>();
    // Flag to decide whether to do the preference migration or not
    private boolean migratePref = false;
    // Folder path for the map files, which is a subfolder of settings
    private String csvInputFolder = null;
    /**
     * Table from key to pairSet. The pairSet flag decides whether savePrefs writes the entry to
     * the file.
     */
    private PrefsProperties fPrefs  = new PrefsProperties();
    /**
     * PrefChangeListener entries, walked by index by notifyListeners on each change.
     */
    private Vector fListeners       = new Vector();
    /**
     * Set by dirtyPrefs under the save thread's lock and cleared by save only after a successful
     * write, so save() returns at once while it is false.
     */
    private boolean fDirty;
    /**
     * Background saver, started on demand and reset to null when its loop dies. It also serves as
     * the lock that keeps saving and dirty marking from interleaving.
     */
    private static SavePrefsThread sSavePrefsThread;
    /**
     * Single daemon thread that delivers dirty() calls to the save thread, so setters don't block
     * on the save thread's monitor while a write is in progress.
     */
    private static ExecutorService sExecutorService;
    // Cached previous preferences directory; "0" means it hasn't been looked up yet
    private static String sPreviousDirectory = "0";
    // Until the preferences directory is successfully located, we go back to the native lookup every
    // time a preferences directory is requested.  Since we don't want to keep logging the error,
    // we log it only once.
    private static boolean sFirstPropDirRequest = true;
    // Load resources
    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.services.resources.RES_Services");

    static {
        // A failed library load is only printed, and class setup continues.
        try {
            System.loadLibrary("nativeservices");
        }
        catch (java.lang.Throwable e) {
            e.printStackTrace();
        }
        // The instance must exist before load(), which clears its table and calls
        // getPropertyDirectory, which may write its doMigrateFlag.
        sPreferences = new Prefs();
        // Created before any setter can reach dirtyPrefs, which submits work to it.
        sExecutorService = ThreadUtils.newSingleDaemonThreadExecutor("DirtyPrefsExecutorThread");
        // Static fields are initialised in textual order, so hexDigit, BOOLEAN_TRUE, BOOLEAN_FALSE
        // and sBuf21, declared near the end of the class, are still null at this point. This block
        // may read the file but must not write it directly.
        load();
		// getPropertyDirectory runs again here. The folder and flag file are created only by
		// whichever call first finds the folder missing.
		FileUtils.setPreferencesDirectory(getPropertyDirectory());

		// Convert prefs to settings
		if (sPreferences.doMigrateFlag) {
		    // doMigrateFlag is false when the flag file couldn't be created or written. The
		    // mapping is then never read, mapPrefsSettings stays empty, and every key is kept in
		    // the file.
		    createTwoWayMapPrefsSettings();
        }

        // Save the preferences on shutdown
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            // Final write on the shutdown event. save() does nothing unless a change is still
            // unsaved.
            public void actionPerformed(String eventName) {
                save();
            }
        });
    }

    /**
     * Asks the native side on every call; nothing is cached. When the folder is missing, it is
     * created together with migratePref.txt and, unless that fails, the flag is set to 'T', so a
     * newly created folder leads to migration.
     */
    public static String getPropertyDirectory() {
        String directory=nativeGetPreferencesDirectory();
        if (directory != null) {
            File file = new File(directory);
            if (!file.exists()) {
                file.mkdirs();
                // Create a flag for letting the migration tool know that Prefs
                // has been initialised

				String migrateFlagPath = directory + System.getProperty("file.separator")
						+ "migratePref.txt";
                File migrateFlagFile = new File(migrateFlagPath);
                // The flag file is touched only if it is absent or read-only. createNewFile on an
                // existing file returns false instead of throwing.
                if (!migrateFlagFile.exists() || !migrateFlagFile.canWrite()) {
                    try {
                        migrateFlagFile.createNewFile();

                    } catch (IOException e1) {
                        // The flag file can't be created, so no migration is done
                        sPreferences.doMigrateFlag = false;
                    }
                }

				if (sPreferences.doMigrateFlag) {
					setMigrateFlag(true);
				}
            }
        }
        else {
            // A null directory is reported only on the first failing call. Later calls stay silent
            // but still query the native side.
            if (sFirstPropDirRequest == true)
            {
                System.err.println(sRes.getString("NoPreferenceDirectory"));
                sFirstPropDirRequest = false;
            }
        }
        // May be null. Callers pass it to new File(parent, name), which then resolves the file
        // name on its own.
        return directory;
    }

    /**
     * Returns the previous preferences directory. It is reported only if the timestamp file
     * still exists in the current preferences directory; that file is deleted once it is found.
     */
    public static synchronized String getPreviousPropertyDirectory() {
        // '0' marks a lookup not yet done. After the first call the field holds either a path or
        // null, and neither triggers another native lookup.
        if (sPreviousDirectory != null && sPreviousDirectory.equals("0")) {
            sPreviousDirectory = nativeGetPreviousPreferencesDirectory();
            if (sPreviousDirectory != null) {
                File timestampFile =
                        new File(nativeGetPreferencesDirectory() + System.getProperty("file.separator")
                                + nativeGetTimestampFileName());
                // The previous directory counts only if the timestamp file is present. The file is
                // deleted on this first sighting, so a later process no longer reports the same
                // directory.
                if (timestampFile.exists() && timestampFile.isFile()) {
                    timestampFile.delete();
                } else {
                    sPreviousDirectory = null;
                }
            }
        }
        return sPreviousDirectory;
    }

	// Get the preferences file name
    public static String getPropertyFileName() {
        return sPropFileName;
    }

    // Get the preferences file header
    public static String getPropertyFileHeader() {
        return sPropFileHeader;
    }

    // Load preferences from file
    public static void load() {
        // Clearing first makes load() a full reload. Entries not in the file, including values
        // that came from settings, disappear until they are refreshed.
        sPreferences.fPrefs.clear();
        FileInputStream in = null;
        try {
            // Read preference file
            File propFile = new File(getPropertyDirectory(),sPropFileName);
            // A missing file leaves the table empty without error. Every entry parsed from the
            // file gets the flag true.
            if (propFile.exists() && propFile.isFile()) {
                in = new FileInputStream(propFile);
                // Parse errors go to the one-argument handleException, which prints nothing, so a
                // corrupt file leaves whatever entries were read before the failure.
                sPreferences.loadPrefs(in);
            }
        }
        catch (Exception exc) {
            // Stifle exceptions
            handleException(exc);
        }
        finally {
            if (in != null) {
                try { in.close(); } catch (Exception e) { handleException(e); }
            }
        }
    }

    // Create two way map from preference key to settings path
	public static void createTwoWayMapPrefsSettings() {
        // First check if the preferences exists
        if ( nativeGetPreferencesDirectory() == null) {
            System.err.println(sRes.getString("NoPreferenceDirectory"));
            return;
        }
		Setting<String> setting = null;
        try{
            // A throwaway Setting is created only so that getFactoryDir can be asked for the
            // factory folder. If this fails, the method returns without any mapping.
            setting = new Setting<String>(getSettingPath("matlab"),"dump");
        }
        catch (Exception e){
            Prefs.handleException(e, "Error Setting Operation");
            return;
        }
        // All files in toolbox/matlab/settings/migrateInputs, or in the folder given by the
        // CSV_LOCATION_TESTS variable, are treated as preference migration map files.
          
        String testingFolder = System.getenv("CSV_LOCATION_TESTS");
        // An unset or empty CSV_LOCATION_TESTS selects the settings/migrateInputs folder under the
        // factory directory. Any other value replaces that folder as given.
        if(testingFolder == null || testingFolder.isEmpty()) {
            sPreferences.csvInputFolder = setting.getFactoryDir() + System.getProperty("file.separator")
                    + "matlab" + System.getProperty("file.separator") + "settings"
                    + System.getProperty("file.separator") + "migrateInputs";
        }
        else {
            sPreferences.csvInputFolder = testingFolder;
        }
                    
        File csvInputs = new File(sPreferences.csvInputFolder);
        try {
            // A missing folder is only reported. The steps below still run and meet the absence
            // themselves.
            if (!csvInputs.exists()) {
                throw new IllegalArgumentException("Folder matlab/settings/migrateInputs not exists.");
            }
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }catch (Exception e){
            Prefs.handleException(e, "Error: input folder "+sPreferences.csvInputFolder+" not exists");
        }

        try {
            // MigratePref flag is used to decide whether to do the preference migration or not
            sPreferences.migratePref = readMigrateFlag();
            if (sPreferences.migratePref) {
                // migratePref stays true for the whole migration, so inMapUpdateFromSetting
                // doesn't replace file values with setting values while they are being copied.
                prefsToSettingsMigration(sPreferences.csvInputFolder);
                // Disable preference migration, reset to false
                sPreferences.migratePref = false;
                // Writing 'F' makes later starts take the mapping-only path. If the write fails,
                // doMigrateFlag is cleared instead.
                setMigrateFlag(false);
            }
            else {
                // mapPrefsSettings saves the mapping from preference value to its three setting values
                readmapfile();//create mapPrefsSettings and mapSettingsType, then save setting value to pref map
                loadSettingsValue();

            }
        }
        catch (Exception e) {
            Prefs.handleException(e, "Error in function createtwowaymap");
        }
	}

    private static RGBInteger integerListToRGBInteger(Integer[] colorValue) {
        // Packs a red, green, blue triple, each expected to be 0 to 255, into an opaque ARGB
        // value: [255, 128, 0] gives 0xFF000000 + 0xFF0000 + 0x8000 + 0 = 0xFFFF8000.
        return new RGBInteger(0xFF000000 + (colorValue[0] << 16) + (colorValue[1] << 8)
                + colorValue[2]);
    }

    private static Integer[] rGBIntegerToIntegerList(RGBInteger rgbInteger) {
        // Inverse of integerListToRGBInteger with the alpha byte dropped: 0xFF336699 gives [0x33,
        // 0x66, 0x99], that is [51, 102, 153].
        Integer[] integerList = new Integer[3];
        int i = rgbInteger.intValue();
        integerList[2] = i & 0xFF;
        integerList[1] = (i >> 8) & 0xFF;
        integerList[0] = (i >> 16) & 0xFF;
        return integerList;
    }

    private static FontString createFontString(int fontStyle, int fontSize, String fontName) {
        // Builds the text 'F<style> <size> <name>'. Style 1 and size 10 with name 'Monospaced'
        // give 'F1 10 Monospaced'.
        return new FontString("F" + Integer.toString(fontStyle) + " " + Integer.toString(fontSize)
                + " " + fontName);
    }

    private static int fontStringToStyle(FontString fontInfo) {
        String strfont = fontInfo.toString();
        int spaceidx = strfont.indexOf(" ");
        // Reads the digits between the leading 'F' and the first space, so 'F1 10 Monospaced'
        // gives 1. A string without a space makes substring throw.
        return Integer.parseInt(strfont.substring(1, spaceidx));
    }

    private static int fontStringToSize(FontString fontInfo) {
        String strfont = fontInfo.toString();
        int preidx = strfont.indexOf(" ");
        int lastidx = strfont.indexOf(" ", preidx + 1);
        // Reads the token between the first and second spaces, so 'F1 10 Monospaced' gives 10.
        return Integer.parseInt(strfont.substring(preidx + 1, lastidx));
    }

    private static String fontStringToName(FontString fontInfo) {
        String strfont = fontInfo.toString();
        int preidx = strfont.indexOf(" ");
        int fontnameidx = strfont.indexOf(" ", preidx + 1) + 1;
        // Returns everything after the second space, so family names that contain spaces survive:
        // 'F0 12 Courier New' gives 'Courier New'.
        return strfont.substring(fontnameidx);
    }

	// Load settings values into the preferences
	// and add listeners to the settings
	private static void loadSettingsValue() {
        // Walks every CSV mapping, creates the typed Setting for it, attaches a change listener
        // and replaces the table entry with the setting's current value. Each entry is flagged
        // false so savePrefs leaves it out of the file. Returns early when readmapfile found no
        // usable lines.
        if (sPreferences.mapPrefsSettings.length() == 0)
            return;
        // Iterate the map
        Iterator it = sPreferences.mapPrefsSettings.getForwardIterator();
        try {
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                String prefStr_ = (String) pairs.getKey();
                String[] settingStr_ = (String[]) pairs.getValue();
                // For a Font this is the first of three paths, the family name, and it also
                // supplies the node path used for the style and size settings.
                String fullsettingStr_ = settingStr_[0];
                // Find the position of the final dot'.'
                int pos_ = fullsettingStr_.lastIndexOf(".");
                // The type comes from the fourth CSV field. A path with no registered type gives
                // null, and the equals call below then throws into the catch that skips the entry.
                String settingStrType_ = sPreferences.mapSettingsType.get(settingStr_[0]);
                SettingPath settingPath;
                try {
                    settingPath = getSettingPath(fullsettingStr_.substring(0, pos_));
                }
                // Skip entries whose setting path can't be resolved
                catch (RuntimeException e) {
                    continue;
                }

                String settingStr1_ = fullsettingStr_.substring(pos_ + 1);
                try {
                    // pos_ is the position of the final dot '.'
                    if (settingStrType_.equals("Integer")) {
                        try {
                            // Create the setting
                            Setting<Integer> mysetting = new Setting<Integer>(settingPath,
                                    settingStr1_);
                            // Add listener to the settings
                            addListenerToSetting(mysetting);
                            // Read setting value
                            remove(prefStr_);
                            // remove marks the table dirty when the key was loaded from the file,
                            // so the next save drops the settings-backed value from the file. The
                            // same remove-then-put order is used for every type below.
                            sPreferences.fPrefs.put(prefStr_, new pairSet(mysetting.get(), false));
                        }
                        catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        catch (SettingException e) {
                            System.out.println("Error Read Setting");
                            e.printStackTrace();
                        }
                    }
                    else if (settingStrType_.equals("Boolean")) {
                        try {
                            Setting<Boolean> mysetting = new Setting<Boolean>(settingPath,
                                    settingStr1_);
                            addListenerToSetting(mysetting);
                            remove(prefStr_);
                            sPreferences.fPrefs.put(prefStr_, new pairSet(mysetting.get(), false));
                        }
                        catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        catch (SettingException e) {
                            System.out.println("Error Read Setting");
                            e.printStackTrace();
                        }
                    }
                    else if (settingStrType_.equals("Double")) {
                        try {
                            Setting<Double> mysetting = new Setting<Double>(settingPath,
                                    settingStr1_);
                            addListenerToSetting(mysetting);
                            remove(prefStr_);
                            sPreferences.fPrefs.put(prefStr_, new pairSet(mysetting.get(), false));
                        }
                        catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        catch (SettingException e) {
                            System.out.println("Error Read Setting");
                            e.printStackTrace();
                        }
                    }
                    else if (settingStrType_.equals("String")) {
                        try {
                            Setting<String> mysetting = new Setting<String>(settingPath,
                                    settingStr1_);
                            addListenerToSetting(mysetting);
                            remove(prefStr_);
                            sPreferences.fPrefs.put(prefStr_, new pairSet(mysetting.get(), false));
                        }
                        catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        catch (SettingException e) {
                            System.out.println("Error Read Setting");
                            e.printStackTrace();
                        }
                    }
                    else if (settingStrType_.equals("Color")) {
                        try {
                            Setting<Integer[]> mysetting = new Setting<Integer[]>(settingPath,
                                    Integer[].class, settingStr1_);
                            addListenerToSetting(mysetting);
                            // Settings hold a colour as a three-element Integer array. It is
                            // packed into the RGBInteger form that the colour getters expect.
                            Integer[] colorValue = mysetting.get();
                            remove(prefStr_);
                            sPreferences.fPrefs.put(prefStr_,
                                    new pairSet(integerListToRGBInteger(colorValue),
                                            false));
                        }
                        catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        catch (SettingException e) {
                            System.out.println("Error Read Setting");
                            e.printStackTrace();
                        }
                    }
                    else if (settingStrType_.equals("Rectangle")) {
                        try {
                            Setting<Rectangle> mysetting = new Setting<Rectangle>(settingPath,
                                    Rectangle.class, settingStr1_);
                            addListenerToSetting(mysetting);
                            remove(prefStr_);
                            // Rectangles are kept in the table as RectString text produced by
                            // PrefsAWT, the same form loadPrefs builds from 'R' lines.
                            RectString rectStringValue = new RectString(
                                    PrefsAWT.rectangleToString(mysetting.get()));
                            sPreferences.fPrefs.put(prefStr_, new pairSet(rectStringValue, false));
                        }
                        catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        catch (SettingException e) {
                            System.out.println("Error Read Setting");
                            e.printStackTrace();
                        }
                    }
                    else if (settingStrType_.equals("Font")) {
                        try {
                            Setting<String> fontnameSetting = new Setting<String>(settingPath,
                                    settingStr1_);
                            addListenerToSetting(fontnameSetting);
                            //Create FontStyle setting
                            int pos_font = settingStr_[1].lastIndexOf(".");
                            String settingStr_font = settingStr_[1].substring(pos_font + 1);
                            Setting<Integer> fontStyleSetting = new Setting<Integer>(settingPath,
                                    settingStr_font);
                            addListenerToSetting(fontStyleSetting);
                            //Create FontSize setting
                            pos_font = settingStr_[2].lastIndexOf(".");
                            settingStr_font = settingStr_[2].substring(pos_font + 1);
                            Setting<Integer>       fontSizeSetting  = new Setting<Integer>(settingPath,
                                    settingStr_font);
                            addListenerToSetting(fontSizeSetting);
                            // Get settings value
                            remove(prefStr_);
                            // The three values are combined with createFontString: style 0, size
                            // 12 and name 'Dialog' give 'F0 12 Dialog'.
                            FontString fontStringValue = createFontString(fontStyleSetting.get(),
                                    fontSizeSetting.get(), fontnameSetting.get());
                            sPreferences.fPrefs.put(prefStr_, new pairSet(fontStringValue, false));
                        }
                        catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        catch (SettingException e) {
                            System.out.println("Error Read Setting");
                            e.printStackTrace();
                        }
                    }
                    else if (settingStrType_.equals("StringList")) {
                        try {
                            Setting<String[]> mysetting = new Setting<String[]>(settingPath,
                                    String[].class, settingStr1_);
                            addListenerToSetting(mysetting);
                            remove(prefStr_);
                            // String lists are flattened into one ';'-joined string, so {'a', 'b'}
                            // becomes 'a;b'. This is the form that getStringList and setStringPref
                            // split again.
                            String stringListValue = StringUtils.join(mysetting.get(),
                                    ";");
                            sPreferences.fPrefs.put(prefStr_, new pairSet(stringListValue, false));
                        }
                        catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        catch (SettingException e) {
                            System.out.println("Error Read Setting");
                            e.printStackTrace();
                        }
                    }
                    // No such a type in prefernece support
                    else {
                        try {
                            // An unknown type is reported and that key is left as it was.
                            throw new IllegalArgumentException(
                                    " The type " + settingStrType_ + " is not supported by preference!");
                        }
                        catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Entries that can't be read are skipped
                catch (RuntimeException e) {
                }
            }
        }
        catch (Exception e) {
            Prefs.handleException(e, "Error function loadsettings");
        }
    }

    /**
     * Writes the file only when something is unsaved. It makes sure the file exists and is
     * writable, then holds the save thread's lock so that no table update or dirty marking
     * interleaves. It tries up to three times and clears fDirty only after a clean write.
     */
    public static void save() {
        if (!sPreferences.fDirty) return;
        File propFile = new File(getPropertyDirectory(), sPropFileName);
        // createNewFile creates an absent file so that canWrite can succeed. An existing read-only
        // file stays read-only, and the check below then gives up silently.
        if (!propFile.canWrite()) {
            try {
                propFile.createNewFile();
            } catch (IOException e) {
               // Can't write to the preferences file for some reason.  Don't bother trying to save.
               return;
            }
        }
        if (!propFile.canWrite()) return;
        // Also needed because the lock taken below is the save thread object itself.
        startSavePrefsThread(); // the save thread clears itself when it quits
        synchronized(sSavePrefsThread) {
            String username = System.getProperties().getProperty("user.name");
            // Processes running under this one account name never write the file, and fDirty stays
            // set for them.
            if (username != null && username.equals("batserve")) {
                return;
            }
            FileOutputStream out = null;
            Exception exc = null;
            // Make up to 3 attempts to write out preferences files
            for (int attempt=0; attempt<3; attempt++) {
                exc = null;
                try {
                    out = new FileOutputStream(propFile);
                    sPreferences.savePrefs(out, sPropFileHeader);
                } catch (Exception e) {
                    exc = e;
                } finally {
                    if (out != null) {
                        // A failing close also counts as a failed attempt, because only a fully
                        // written file may clear fDirty.
                        try { out.close(); } catch (Exception e) { exc = e; }
                    }
                }
                if (exc == null) {
                    sPreferences.fDirty = false;
                    break;
                }
                // Attempt the next write in a random amount of time between 1 and 3 secs.
                try {
                    // Pauses a random 1000 to 2999 ms between tries, since Math.random() * 2000
                    // truncates to 0 to 1999. The pause also follows the third failure before the
                    // loop ends.
                    Thread.sleep((int) (Math.random() * 2000) + 1000);
                } catch (Exception e) { }
            }
            if (exc != null) {
                // The one-argument handleException prints nothing. A save that fails three times
                // therefore leaves fDirty set, and only a later dirtying, shutdown or direct save
                // call tries again.
                handleException(exc);
            }
        }
    }

    public static boolean exists(String name) {
        // Checks the table only, without refreshing from settings. A settings-backed key counts
        // only once loadSettingsValue, a migration step or a getter has stored it.
        return sPreferences.fPrefs.containsKey(name);
    }

    public static void remove(String name) {
        // The table is marked dirty only when something was actually removed, so removing an
        // absent key starts no save.
        if (sPreferences.fPrefs.containsKey(name)) {
            sPreferences.fPrefs.remove(name);
            setAsDirty();
        }
    }

    /**
     * Returns the raw stored object after a refresh: a Boolean, Integer, Long, String, RGBInteger,
     * FontString or RectString, or null when the key is absent.
     */
    public static Object getPref(String name) {
        // First, generate an update according to the latest settings, before getting the pref value
        inMapUpdateFromSetting(name);
        return sPreferences.fPrefs.get(name);
    }

    public static boolean getBooleanPref(String name) {
        return getBooleanPref(name, false);
    }

    public static double getDoublePref(String name) {
        return getDoublePref(name, 0.0);
    }

    public static int getIntegerPref(String name) {
        return getIntegerPref(name, 0);
    } 

    public static String getStringPref(String name) {
        return getStringPref(name, "");
    }

    public static int getRGBColorPref(String name) {
        // Falls back to opaque black when the key is missing or holds another type.
        return getRGBColorPref(name, sDefaultColorBlack);
    }

    public static FontString getFontStringPref(String name) {
        return getFontStringPref(name, sDefaultFontStr);
    }

    public static RectString getRectStringPref(String name) {
        return getRectStringPref(name, sDefaultRectStr);
    }

    public static Color getColorPref(String name) {
        // First, generate an update according to the latest settings, before getting the pref value
        inMapUpdateFromSetting(name);
        // Delegates the AWT conversion to PrefsAWT after the refresh, so the returned object
        // reflects the latest setting.
        return PrefsAWT.getColorPref(name);
    }

    public static Font getFontPref(String name) {
        // First, generate an update according to the latest settings, before getting the pref value
        inMapUpdateFromSetting(name);
        return PrefsAWT.getFontPref(name);
    }

    public static Rectangle getRectanglePref(String name) {
        // First, generate an update according to the latest settings, before getting the pref value
        inMapUpdateFromSetting(name);
        return PrefsAWT.getRectanglePref(name);
    }

    /**
     * Refreshes one key from its mapped settings before a read. Unmapped keys, and any failure,
     * leave the stored value untouched; failures are printed with a message.
     */
    private static void inMapUpdateFromSetting(String prefstr) {
        // No updates while the migration is running
        if (sPreferences.migratePref) return;
        if (sPreferences.mapPrefsSettings.contain(prefstr)) {
            String[] str_ = sPreferences.mapPrefsSettings.getForward(prefstr);
            try {
                updatePrefFromSetting(str_, prefstr);
            }
            catch (Exception e) {
                handleException(e, "Error Setting Operation");
            }
        }
    }

    // Read the value of the setting(s) mapped to a preference, in the preference's representation
    private static Object getValuefromSetting(String[] str_) {
        // Find the position of the final dot'.'
        int pos_ = str_[0].lastIndexOf(".");
        // Converts the mapped settings into the table's representation: Color to RGBInteger,
        // Rectangle to RectString, a Font's three settings to one FontString, StringList to a
        // ';'-joined string, and other types as the setting returns them. Any failure is printed
        // and null is returned.
        String settingStrType_ = sPreferences.mapSettingsType.get(str_[0]);
        Object val = null;
        try {
            // We need to convert Integer[] value to RGBColor
            if (settingStrType_.equals("Color")) {
                val = integerListToRGBInteger((Integer[]) createSettingEachType(str_[0]).get());
            }
            else if (settingStrType_.equals("Rectangle")) {
                Object rectangleVal = createSettingEachType(str_[0]).get();
                val = new RectString(PrefsAWT.rectangleToString((Rectangle) rectangleVal));
            }
            else if (settingStrType_.equals("Font")) {
                SettingPath settingPathFont = getSettingPath(str_[0].substring(0, pos_));
                //Create font name setting
                String settingStr1_ = str_[0].substring(pos_ + 1);
                Setting<String> mysetting = new Setting<String>(settingPathFont, settingStr1_);
                String fontname = mysetting.get();
                // Create font style setting
                settingStr1_ = str_[1].substring(pos_ + 1);
                Setting<Integer> mysetting1 = new Setting<Integer>(settingPathFont, settingStr1_);
                Integer fontstyle = mysetting1.get();
                // Create font size setting
                settingStr1_ = str_[2].substring(pos_ + 1);
                Setting<Integer> mysetting2 = new Setting<Integer>(settingPathFont, settingStr1_);
                Integer fontsize = mysetting2.get();
                val = createFontString(fontstyle, fontsize, fontname);
            }
            else if (settingStrType_.equals("StringList")) {
                String[] stringListValue = (String[]) createSettingEachType(str_[0]).get();
                if (stringListValue.length > 0)
                    val = StringUtils.join(stringListValue, ";");
                else
                    val = "";
            }
            else {
                // Integer, Boolean, Double and String settings come back as their boxed values.
                // createSettingEachType returns null for a type it doesn't build, so get then
                // throws and the catch returns null.
                val = createSettingEachType(str_[0]).get();
            }
        }
        catch (Exception e) {
            handleException(e, "Error Setting Operation getValuefromSetting " + settingStrType_);
        }
        return val;
    }

    // Update preference values according to the settings
    private static void updatePrefFromSetting(String[] str_, String prefstr) {
        Object val;
        try {
            // The entry is replaced only when the value changed. remove then marks the table
            // dirty, which lets the next save drop a key that was first loaded from the file.
            val = getValuefromSetting(str_);
            if (!objEquals(val, sPreferences.fPrefs.get(prefstr))) {
                remove(prefstr);
                sPreferences.fPrefs.put(prefstr, new pairSet(val, false));
            }
        }
        catch (Exception e) {
            handleException(e, "Error Setting Operation updatePrefFromSetting");
        }
    }

    // Object equality
    // Two nulls are equal; otherwise both objects must be of the same class
    // and one of the supported preference types. Anything else is not equal.
    private static boolean objEquals(Object a, Object b) {
        boolean isEqual = false;
        if(a == null && b == null){
            isEqual = true;
        }
        else if(a == null || b == null) {
            isEqual = false;
        }
        else if(a.getClass()!=b.getClass()){
            isEqual = false;
        }
        else if(a instanceof Boolean) {
            isEqual = ((Boolean) a).booleanValue() == ((Boolean) b).booleanValue();
        }
        else if(a instanceof Long) {
            isEqual = ((Long) a).longValue() == ((Long) b).longValue();
        }
        else if(a instanceof Integer) {
            isEqual = ((Integer) a).intValue() == ((Integer) b).intValue();
        }
        else if(a instanceof String) {
            isEqual = ((String) a).equals((String) b);
        }
        else if(a instanceof RGBInteger) { //Color
            isEqual = ((RGBInteger) a).intValue() == ((RGBInteger) b).intValue();
        }
        else if(a instanceof FontString) { // Font
            isEqual = ((FontString) a).equals((FontString) b);
        }
        else if(a instanceof RectString) { // rectangle
            isEqual = ((RectString) a).equals((RectString) b);
        }
        else if(a instanceof Double) {
            // Double.equals treats NaN as equal to NaN but 0.0 and -0.0 as different.
            isEqual = ((Double) a).equals((Double) b);
        }
        else if(a instanceof String[]) {
            isEqual = ((String[]) a).equals((String[]) b);
        }
        else {
            // Any other class is reported and counted as unequal, so an update for such a value
            // always goes ahead.
            System.out.println("No such a type comparing objects " + a.getClass().getName() + " and " + b.getClass().getName() +".");
        }
        return isEqual;
    }

    /**
     * Returns defValue both when the key is absent and when it holds a non-Boolean; a stored
     * String 'true', for example, gives defValue.
     */
    public static boolean getBooleanPref(String name, boolean defValue) {
        // First, generate an update according to the latest settings, before getting the pref value
        inMapUpdateFromSetting(name);
        Object ret = sPreferences.fPrefs.get(name);
        if (ret == null) return defValue;
        if (ret instanceof Boolean) {
            return ((Boolean)ret).booleanValue();
        }

        return  defValue;
    }

    public static double getDoublePref(String name, double defValue) {
        // First, generate an update according to the latest settings, before getting the pref value
        inMapUpdateFromSetting(name);
        Object ret = sPreferences.fPrefs.get(name);
        if (ret == null) return defValue;
        if (ret instanceof Double) {
            return ((Double)ret).doubleValue();
        } else if (ret instanceof Long) {
            // A Long holds the raw IEEE bits that setDoublePref stores for keys kept in the file:
            // 4607182418800017408 (0x3FF0000000000000) becomes 1.0.
            return Double.longBitsToDouble(((Long)ret).longValue());
        }
        return defValue;
    }

    public static int getIntegerPref(String name, int defValue) {
        // First, generate an update according to the latest settings, before getting the pref value
        inMapUpdateFromSetting(name);
        Object ret = sPreferences.fPrefs.get(name);
        if (ret == null) return defValue;
        // Only an Integer is accepted. An RGBInteger or a Long under the same key yields defValue.
        if (ret instanceof Integer) {
            return ((Integer)ret).intValue();
        }

        return  defValue;
    }

    public static String getStringPref(String name, String defValue) {
        // First, generate an update according to the latest settings, before getting the pref value
        inMapUpdateFromSetting(name);
        Object ret = sPreferences.fPrefs.get(name);
        if (ret == null) return defValue;
        if (ret instanceof String) {
            return (String)ret;
        }

        return defValue;
    }

    public static int getRGBColorPref(String name, int defValue) {
        // First, generate an update according to the latest settings, before getting the pref value
        inMapUpdateFromSetting(name);
        Object ret = sPreferences.fPrefs.get(name);
        if (ret == null) return defValue;
        if (ret instanceof RGBInteger) {
            return ((RGBInteger)ret).intValue();
        }
        return  defValue;
    }

    public static FontString getFontStringPref(String name, FontString defValue) {
        // First, generate an update according to the latest settings, before getting the pref value
        inMapUpdateFromSetting(name);
        Object ret = sPreferences.fPrefs.get(name);
        // A null default is replaced by sDefaultFontStr, both when the key is absent and when it
        // holds another type.
        if (ret == null && defValue == null) return sDefaultFontStr;
        if (ret == null) return defValue;
        if (ret instanceof FontString) {
            return (FontString)ret;
        }
        if (defValue == null) return sDefaultFontStr;
        return defValue;
    }

    public static RectString getRectStringPref(String name, RectString defValue) {
        // First, generate an update according to the latest settings, before getting the pref value
        inMapUpdateFromSetting(name);
        Object ret = sPreferences.fPrefs.get(name);
        // Uses the same fallback rules as getFontStringPref, with sDefaultRectStr.
        if (ret == null && defValue == null) return sDefaultRectStr;
        if (ret == null) return defValue;
        if (ret instanceof RectString) {
            return (RectString)ret;
        }
        if (defValue == null) return sDefaultRectStr;
        return defValue;
    }

    public static Color getColorPref(String name, Color defValue) {
        // First, generate an update according to the latest settings, before getting the pref value
        inMapUpdateFromSetting(name);
        return PrefsAWT.getColorPref(name, defValue);
    }

    public static Font getFontPref(String name, Font defValue) {
        // First, generate an update according to the latest settings, before getting the pref value
        inMapUpdateFromSetting(name);
        return PrefsAWT.getFontPref(name, defValue);
    }

    public static Rectangle getRectanglePref(String name, Rectangle defValue ) {
        // First, generate an update according to the latest settings, before getting the pref value
        inMapUpdateFromSetting(name);
        return PrefsAWT.getRectanglePref(name, defValue);
    }

    /**
     * Compares against the stored value without refreshing from settings. It writes only when the
     * key is absent, holds another type or differs, so an equal value causes no setting write, no
     * dirtying and no notification.
     */
    public static void setBooleanPref(String name, boolean value) {
        // Keys with characters outside printable ASCII are refused after a diagnostic. writeString
        // would escape such a key, and loadPrefs reads keys without undoing escapes, so the key
        // wouldn't round-trip.
        if (!isKeyValid(name)) return;
        Object ret = sPreferences.fPrefs.get(name);
        if (ret == null || !(ret instanceof Boolean) || ((Boolean)ret).booleanValue() != value) {
            setPrefValue(name, value);
        }
    }

    public static void setDoublePref(String name, double value) {
        if (!isKeyValid(name)) return;
        // Equality is tested against either stored form: a Double directly, or a Long holding the
        // double's bits.
        Object ret = sPreferences.fPrefs.get(name);
        if (ret == null || !(ret instanceof Double) && !(ret instanceof Long) ||
            ret instanceof Double && ((Double)ret).doubleValue() != value ||
            ret instanceof Long && ((Long)ret).longValue() != Double.doubleToLongBits(value)) {
            // The setting receives the double itself while the table stores its raw bits as a
            // Long, which savePrefs writes as a 'J' line. For example, 1.0 is stored as
            // 4607182418800017408.
            setWithPrefValueAndSettingsValue(name, value, Double.doubleToLongBits(value));
        }
    }

    public static void setIntegerPref(String name, int value) {
        if (!isKeyValid(name)) return;
        Object ret = sPreferences.fPrefs.get(name);
        if (ret == null || !(ret instanceof Integer) || ((Integer)ret).intValue() != value) {
            setPrefValue(name, value);
        }
    }

    public static void setStringPref(String name, String value) {
        if (!isKeyValid(name)) return;
        Object ret = sPreferences.fPrefs.get(name);
        if (ret == null || !(ret instanceof String) || !ret.equals(value)) {
            // For a key mapped to a StringList setting, the text is split on ';'. The array goes
            // to the setting while the table keeps the original text, so 'a;b;c' writes {'a', 'b',
            // 'c'}.
            boolean skipStringList = true;
            String[] value_ = new String[0];
            boolean isExists =  sPreferences.mapPrefsSettings.contain(name);
            if (isExists){
                String[] settingStr_ = sPreferences.mapPrefsSettings.getForward(name);
                for (int i = 0; i < settingStr_.length; i++){
                   String tempSetting = settingStr_[i];
                    // Every mapped setting path is checked. For a Font key all three paths carry
                    // type Font, so none of them match.
                    if (sPreferences.mapSettingsType.get(tempSetting).equals("StringList")){
                        value_ = value.split(";");
                        // String.split drops trailing empty parts. A value made only of ';'
                        // therefore gives an empty array and takes the setPrefValue path instead.
                        if (value_.length > 0) skipStringList = false;
                   }
                }
            }
            if (!skipStringList)
                setWithPrefValueAndSettingsValue(name, value_, value);
            else
                setPrefValue(name, value);
        }
    }

    public static void setRGBColorPref(String name, int rgbValue) {
        if (!isKeyValid(name)) return;
        Object ret = sPreferences.fPrefs.get(name);
        if (ret == null || !(ret instanceof RGBInteger) ||
            ((RGBInteger)ret).intValue() != rgbValue) {
            // The setting receives the [r, g, b] triple and the table the RGBInteger: 0xFF336699
            // goes to the setting as [51, 102, 153], without its alpha.
            setWithPrefValueAndSettingsValue(name, rGBIntegerToIntegerList(new RGBInteger(rgbValue)), new RGBInteger(rgbValue));
        }
    }

    /**
     * Font counterpart of setWithPrefValueAndSettingsValue. The FontString is stored, flagged for
     * the file only when the key is unmapped, and its name, style and size go to the three mapped
     * settings at user level. An unmapped key only marks the table dirty, and listeners are
     * notified in both cases.
     */
    private static void setFontPrefValueSettingsValue(String name, FontString value) {
        boolean isExists =  sPreferences.mapPrefsSettings.contain(name);
        // This setter doesn't call remove first, so replacing the value of a mapped key doesn't
        // mark the table dirty.
        sPreferences.fPrefs.put(name, new pairSet(value, !isExists));
        if (isExists){
            String[] settingStr_ = sPreferences.mapPrefsSettings.getForward(name);
            try {
                // Find the position of the final dot '.'
                int pos_ = settingStr_[0].lastIndexOf(".");
                SettingPath settingPath
                        = getSettingPath(settingStr_[0].substring(0, pos_));
                String settingStr1_ = settingStr_[0].substring(pos_ + 1);
                Setting<String> fontnameSetting = new Setting<String>(settingPath, settingStr1_);
                // 'F1 10 Monospaced' writes name 'Monospaced', then style 1, then size 10.
                changeSettingValue(fontnameSetting, fontStringToName(value));
                //Create FontStyle setting
                settingStr1_ = settingStr_[1].substring(pos_ + 1);
                Setting<Integer> fontstylesSetting = new Setting<Integer>(settingPath, settingStr1_);
                changeSettingValue(fontstylesSetting, fontStringToStyle(value));
                //Create FontSize setting
                settingStr1_ = settingStr_[2].substring(pos_ + 1);
                Setting<Integer> fontsizeSetting  = new Setting<Integer>(settingPath, settingStr1_);
                changeSettingValue(fontsizeSetting, fontStringToSize(value));
            }
            catch (SettingException e) {
                System.out.println("Error Change Setting Value");
                e.printStackTrace();
            }
        }
        else {
            setAsDirty();
        }
        notifyListeners(name);
    }

    public static void setFontStringPref(String name, FontString value) {
        if (!isKeyValid(name)) return;
        Object ret = sPreferences.fPrefs.get(name);
        // Compared by PrefString text equality.
        if (ret == null || !(ret instanceof FontString) ||
            !ret.equals(value)) {
            setFontPrefValueSettingsValue(name, value);
        }
    }

    public static void setRectStringPref(String name, RectString value) {
        if (!isKeyValid(name)) return;
        Object ret = sPreferences.fPrefs.get(name);
        if (ret == null || !(ret instanceof RectString) ||
            !ret.equals(value)) {
            // The setting receives a Rectangle that PrefsAWT parses from the RectString text, and
            // the table keeps the RectString.
            setWithPrefValueAndSettingsValue(name, PrefsAWT.rectStringToRectangle(value.toString()), value);
        }
    }

    /**
     * Shared path for values whose table form and setting form are the same. The old entry is
     * removed first, then the new one is stored, flagged for the file only if the key has no
     * mapping. A mapped key's value goes to its setting at user level instead of dirtying the
     * table. Listeners are notified last, once the table already holds the new value.
     */
    private static <T> void setPrefValue(String name, T value) {
        boolean isExists =  sPreferences.mapPrefsSettings.contain(name);
        remove(name);
        // If settings path exists, hide the value until updated through settings
        if (isExists){
            sPreferences.fPrefs.put(name, new pairSet(value, false));
        }
        else {
            sPreferences.fPrefs.put(name, new pairSet(value, true));
        }

        if (isExists){
            String[] str_ = sPreferences.mapPrefsSettings.getForward(name);
            // Font keys must go through setFontPrefValueSettingsValue, because a Font mapping
            // names three settings and createSettingEachType doesn't build Font settings.
            Setting<T> mysetting = (Setting<T>)createSettingEachType(str_[0]);
            changeSettingValue(mysetting, value);
        }
        else {
            setAsDirty();
        }
        notifyListeners(name);
    }

    /**
     * Variant of setPrefValue for types whose setting form differs from the table form, such as
     * double bits, RGB triples, rectangles and string lists. It keeps the same order: remove,
     * store, write the setting or mark dirty, then notify.
     */
    private static <T1, T2> void setWithPrefValueAndSettingsValue(String name, T1 settingValue,  T2 prefValue) {
        boolean isExists =  sPreferences.mapPrefsSettings.contain(name);
        remove(name);
        // If settings path exists, hide the value until updated through settings
        if (isExists){
            sPreferences.fPrefs.put(name, new pairSet(prefValue, false));
        }
        else {
            sPreferences.fPrefs.put(name, new pairSet(prefValue, true));
        }

        if (isExists){
            String[] str_ = sPreferences.mapPrefsSettings.getForward(name);
            String settingStr = str_[0];
            // Font mappings are refused because one value would have to be split across three
            // settings.
            if (sPreferences.mapSettingsType.get(settingStr).equals("Font")) {
                throw new IllegalArgumentException("Font type is not supported in setWithPrefValueAndSettingsValue.");
            }
            Setting<T1> mysetting = (Setting<T1>)createSettingEachType(settingStr);
            changeSettingValue(mysetting, settingValue);
        }
        else {
            setAsDirty();
        }
        notifyListeners(name);
    }

    /**
     * Builds a typed Setting for one mapped path 'node.name', using the registered type to choose
     * the value class; arrays and Rectangle pass their class explicitly. Returns null after
     * printing when the type is unknown, Font included, or when the setting can't be created. An
     * unresolvable node throws RuntimeException from getSettingPath straight to the caller.
     */
    private static Setting createSettingEachType(String str_) {
        int pos_ = str_.lastIndexOf(".");
        String settingStrType_ = sPreferences.mapSettingsType.get(str_);
        Setting ret_setting = null;
        // if the setting is of type either Integer, Boolean, Double, or String
        try {
            SettingPath settingPath = getSettingPath(str_.substring(0, pos_));
            String settingStr1_ = str_.substring(pos_ + 1);
            if (settingStrType_.equals("Integer")) {
                ret_setting = new Setting<Integer>(settingPath, settingStr1_);
            }
            else if (settingStrType_.equals("Boolean")) {
                ret_setting = new Setting<Boolean>(settingPath, settingStr1_);
            }
            else if (settingStrType_.equals("Double")) {
                ret_setting = new Setting<Double>(settingPath, settingStr1_);
            }
            else if (settingStrType_.equals("String")) {
               ret_setting = new Setting<String>(settingPath, settingStr1_);
            }
            // if the setting is Color
            else if (settingStrType_.equals("Color")) {
               ret_setting = new Setting<Integer[]>(settingPath,Integer[].class, settingStr1_);
            }
            else if (settingStrType_.equals("Rectangle")) {
               ret_setting = new Setting<Rectangle>(settingPath, Rectangle.class, settingStr1_);
            }
            else if (settingStrType_.equals("StringList")) {
               ret_setting = new Setting<String[]>(settingPath, String[].class, settingStr1_);
            }
            // No such a type in prefernece support
            else
            {
               throw new IllegalArgumentException(" The type "+ settingStrType_+ " is not supported by preference!");
            }
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (SettingException e) {
            System.out.println("Error Change Setting Value");
            e.printStackTrace();
        }
        return ret_setting;
    }

    /**
     * Writes the value at USER level. Any SESSION-level value is removed first, because it would
     * otherwise mask the user value. Setting failures are only printed.
     */
    private static <T> void changeSettingValue(Setting mysetting, T value) {
        try {
            // Remove any session level value, so that the user level value takes effect
            if (mysetting.isSet(SettingLevel.SESSION)) {
                mysetting.unset(SettingLevel.SESSION);
            }
            // Avoid setting value, when it is the same as the current one
            if ( !mysetting.isSet(SettingLevel.USER) || ((Setting<T>)mysetting).get(SettingLevel.USER) != value ) {
               mysetting.set(value, SettingLevel.USER);
            }
        }
        catch (SettingException e) {
            System.out.println("Error Change Setting Value");
            e.printStackTrace();
        }
    }

    public static void setColorPref(String name, Color value) {
        // Conversion of the AWT value to the stored form is left to PrefsAWT.
        PrefsAWT.setColorPref(name, value);
    }

    public static void setFontPref(String name, Font font) {
        PrefsAWT.setFontPref(name, font);
    }

    public static void setRectanglePref(String name, Rectangle value) {
        PrefsAWT.setRectanglePref(name, value);
    }

    public static void addListener(PrefListener listener, String name) {
        // Registers the listener for every key that starts with name. Adding the same pair twice
        // gives two notifications.
        PrefChangeListener pl = new PrefChangeListener(listener, name);
        sPreferences.fListeners.addElement(pl);
    }

    public static void removeListener(PrefListener listener, String name) {
        for (int i = 0; i < sPreferences.fListeners.size(); i++) {
            // Removes only the first registration that matches both the listener's identity and
            // the name.
            if ((listener == ((PrefChangeListener)(sPreferences.fListeners.elementAt(i))).getListener()) &&
                (name.equals(((PrefChangeListener)(sPreferences.fListeners.elementAt(i))).getString()))) {
                sPreferences.fListeners.removeElementAt(i);
                break;
            }
        }
    }

    public static void removeListener(PrefListener listener) {
        for (int i = 0; i < sPreferences.fListeners.size(); i++) {
            if (listener == ((PrefChangeListener)(sPreferences.fListeners.elementAt(i))).getListener()) {
                sPreferences.fListeners.removeElementAt(i);
                // Steps back after a removal, because the Vector shifts the next element into
                // index i.
                i--;
            }
        }
    }

    /**
     * A listener fires when its registered string is a prefix of the changed key. One registered
     * as 'Editor' fires for 'EditorTabMode', but one registered as 'EditorTabMode' doesn't fire
     * for 'Editor'. The event carries the registered string, not the full changed key.
     */
    private static void notifyListeners(String name) {
        for (int i = 0; i < sPreferences.fListeners.size(); i++) {
            String listenerString = ((PrefChangeListener) sPreferences.fListeners.elementAt(i)).getString();
            if (listenerString.regionMatches(0, name, 0, listenerString.length())) {
                PrefEvent e = new PrefEvent(sPreferences, listenerString, PrefEvent.PREF_CHANGE);
                ((PrefChangeListener) sPreferences.fListeners.elementAt(i)).getListener().prefChanged(e);
            }
        }
    }

    private static void setAsDirty() {
        // Start the save thread if it isn't running yet
        startSavePrefsThread();
        dirtyPrefs();
    }

    private static void dirtyPrefs() {
        // Reading the field once into saveLock keeps the lock choice consistent if the save thread
        // clears the field at the same moment.
        final Object saveLock = sSavePrefsThread; // null once the save thread has quit
        // Holding this lock means fDirty can't be set in the middle of a save, where save's later
        // fDirty = false would wipe out the new change.
        synchronized(saveLock != null ? saveLock : sPreferences) { // not while a save in progress can clear it
            sPreferences.fDirty = true; // must be first as the following code is asynchronous.
        }
        // The save thread may have been cleared; only notify it if it exists.
        if (sSavePrefsThread != null)
        	sExecutorService.execute(new Runnable(){ public void run() {sSavePrefsThread.dirty();}});
    }

	// Create the save thread if it doesn't exist yet
	private static synchronized void startSavePrefsThread() {
		// Synchronized on the class, so two callers can't each start a saver. Once a saver dies
		// from a RuntimeException, the next call here starts a fresh one.
		if (sSavePrefsThread == null) {
			sSavePrefsThread = new SavePrefsThread("Prefs Updater");
			sSavePrefsThread.start();
		}
	}

    // Writes the preferences that are not backed by settings
    private void savePrefs(OutputStream out, String header) throws IOException {
        // A '#' header line is written when a header is given, and a '#' timestamp line always
        // follows; loadPrefs skips both as comments.
        if (header != null) {
            out.write('#');
            writeString(out, header, 0);
            out.write('\n');
        }

        out.write('#');
        writeString(out, (new Date()).toString(), 0);
        out.write('\n');

        // Properties enumeration order is unspecified, so entry lines may appear in any order.
        // Each has the form key=<type char><value>.
        Enumeration keys = fPrefs.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            // Entries flagged false came from settings and are left out; on the next start they
            // are rebuilt from the settings.
            if (((Boolean)(fPrefs.getFlag(key))).booleanValue() == true) { // write only prefs that are not read from settings
                writeString(out, key, 0);
                out.write('=');

                Object val = fPrefs.get(key);
                if (val instanceof Boolean) {
                    if (((Boolean)val).booleanValue()) {
                        // Booleans become 'Btrue' or 'Bfalse'. parseBoolean accepts only the four
                        // letters of true, in any case, so anything else reads back as false.
                        out.write(BOOLEAN_TRUE);
                    }
                    else {
                        out.write(BOOLEAN_FALSE);
                    }
                }
                else if (val instanceof String) {
                    // Strings get the 'S' prefix. loadPrefs reads them with readString and type 0,
                    // so the 'S' doesn't end up in the value.
                    writeString(out, (String)val, 'S');
                }
                else if (val instanceof Integer) {
                    // For example, 42 is written as 'I42' and -7 as 'I-7'.
                    writeInt(out, ((Integer)val).intValue(), 'I');
                }
                else if (val instanceof Long) {
                    // Longs use 'J'. This is how doubles kept in the file are stored, as their raw
                    // bits.
                    writeLong(out, ((Long)val).longValue(), 'J');
                }
                else if (val instanceof RGBInteger) {
                    // Colours are the full ARGB int in decimal with a 'C' prefix, so opaque black,
                    // 0xFF000000, is written as 'C-16777216'.
                    writeInt(out, ((RGBInteger)val).intValue(),     'C');
                }
                else if (val instanceof FontString) {
                    int code;
                    // A FontString normally starts with its own 'F', so no extra prefix is
                    // written; loadPrefs puts back the 'F' it consumed as the type char. A
                    // FontString without it gets an 'F' prefix, so either way the line reads back
                    // as a FontString.
                    if (((FontString)val).charAt(0) == 'F') {
                        code = 0;
                    } else {
                        code = 'F';
                    }
                    writeString(out, ((FontString)val).toString(), code);
                }
                else if (val instanceof RectString) {
                    int code;
                    // Rectangles follow the same scheme with 'R'.
                    if (((RectString)val).charAt(0) == 'R') {
                        code = 0;
                    } else {
                        code = 'R';
                    }
                    writeString(out, ((RectString)val).toString(), code);
                }
                out.write('\n');
            }
        }
    }

    // Parses the preferences file: one key=<type char><value> entry per line;
    // lines starting with '#' or '!' are comments. Unknown types are skipped.
    public synchronized void loadPrefs(InputStream in) throws IOException {
        CharBuffer cb = new CharBuffer(80, 80);

        // The parser works one character ahead: c always holds the next unread character, and each
        // helper returns the first character it didn't consume.
        int c = in.read();
        while (c >= 0) {
            switch (c) {
                // Blanks and line breaks between entries are skipped, so lines may be indented or
                // separated by empty lines.
                case '\r':
                case '\n':
                case ' ':
                case '\t':
                { c = in.read(); break; }

                case '#':
                case '!':
                {
                    do {
                        c = in.read();
                    } while ((c >= 0) && (c != '\n') && (c != '\r'));
                    break;
                }

                default:
                {
                    // read key (terminated by =, :, space, tab, newline or formfeed)
                    cb.setSize(0, false);
                    // Keys are capped at 128 characters.
                    int i = 0, MAXKEY = 128;

                    // read characters until we hit the delimiter, end of file or maximum key size
                    while ( (c >= 0) && (c != '=') && (c != ':') && (c != ' ') && (c != '\t') && (c != '\n') && (c != '\r') && (i < MAXKEY)) {
                        cb.append((char)c);
                        c = in.read();
                        i += 1;
                    }

                    // deal with very long keys
                    if (i == MAXKEY) {
                        do
                            c = in.read();
                        while ( (c >= 0) && (c != '\n') && (c != '\r'));

                        break;
                    }


                    // if the key is terminated by a space or tab, we scan ahead
                    while ((c == ' ') || (c == '\t')) {
                        c = in.read();
                    }

                    if ((c == '=') || (c == ':')) {
                        c = in.read();
                    }

                    String key = cb.toString();
                    // The first character after the separator is taken as the type code, with no
                    // blanks skipped.
                    int type = c;
                    c = in.read();

                    Object value = null;

                    // check the type of the property we're reading and read in the value
                    switch (type) {
                        case 'C':
                        {
                            // 'C' and 'I' read one blank-delimited token and ignore the rest of
                            // the line. A malformed or out-of-range number parses as 0.
                            c = readValue(in, cb, c);
                            value = new RGBInteger(parseInt(cb.getRawBuf(), cb.length(), 10));
                            break;
                        }

                        case 'F':
                        {
                            // readString receives the type char so it is put back at the front:
                            // the line text 'F0 12 Dialog' yields the FontString 'F0 12 Dialog'.
                            c = readString(in, cb, c, type);
                            value = new FontString(cb.toString());
                            break;
                        }

                        case 'R':
                        {
                            c = readString(in, cb, c, type);
                            value = new RectString(cb.toString());
                            break;
                        }

                        case 'I':
                        {
                            c = readValue(in, cb, c);
                            value = new Integer(parseInt(cb.getRawBuf(), cb.length(), 10));
                            break;
                        }

                        case 'J':
                        {
                            c = readValue(in, cb, c);
                            // Long values follow the same rules, so an overflowing number becomes
                            // 0.
                            value = new Long(parseLong(cb.getRawBuf(), cb.length(), 10));
                            break;
                        }

                        case 'B':
                        {
                            c = readValue(in, cb, c);
                            // Only 'true', in any letter case, yields true; 'yes' or '1' yields
                            // false.
                            value = new Boolean(parseBoolean(cb.getRawBuf(), cb.length()));
                            break;
                        }

                        case 'S':
                        {
                            // Strings run to the end of the line and keep inner spaces. readString
                            // drops leading blanks and decodes escapes.
                            c = readString(in, cb, c, 0);
                            value = cb.toString();
                            break;
                        }

                        // An unknown type code stores nothing and leaves c on the character after
                        // the code, so the rest of that line is then parsed as if it began a new
                        // entry.
                        default:
                        {
                            break;
                        }
                    }

                    // add the key/value pair to the properties hash table
                    if (value != null) {
                        // Everything read from the file is flagged true. loadSettingsValue later
                        // replaces mapped keys with entries flagged false.
                        pairSet prefPairs = new pairSet(value, true);
                        fPrefs.put(key, prefPairs);
                    }
                }
            }
        }

    }

    /** Skips white-space, reads into 'cb' up to a white-space delimiter
     */
    private static int readToken(InputStream in, CharBuffer cb, int c) throws IOException {

        // skip whitespace
        while ((c >= 0) && ((c == ' ') || (c == '\t'))) {
            c = in.read();
        }

        // read until newline or whitespace
        cb.setSize(0, false);
        // Unlike readValue, this stops at the first blank and leaves the rest of the line unread;
        // the returned c is the delimiter.
        while ((c >= 0) && (c != '\n') && (c != '\r') && (c != ' ') && (c != '\t')) {
            cb.append((char)c);
            c = in.read();
        }

        return c;
    }

    /** Skips leading white-space, reads into 'cb' up to a white-space delimiter
     *  and skips the rest of the line.
     */
    private static int readValue(InputStream in, CharBuffer cb, int c) throws IOException {
        // while white space
        while ((c >= 0) && ((c == ' ') || (c == '\t'))) {
            c = in.read();
        }

        // read up until the end of the line or white space
        cb.setSize(0, false);
        while ((c >= 0) && (c != '\n') && (c != '\r') && (c != ' ') && (c != '\t')) {
            cb.append((char)c);
            c = in.read();
        }

        // scan until end of line OR we hit EOF
        while ((c >= 0) && (c != '\n') && (c != '\r')) {
            c = in.read();
        }

        return c;
    }

    /**
     * Reads a string value up to an unescaped line end and reverses writeString's escapes: tab,
     * newline, carriage return, backslash, and backslash-u with four hex digits. A backslash
     * before a line break continues the value on the next line, and the leading blanks of that
     * line are dropped. A non-zero type is stored as the first character. Returns the character
     * that stopped the read.
     */
    static int readString(InputStream in, CharBuffer cb, int c, int type) throws IOException {
        // skip white space
        while ((c >= 0) && ((c == ' ') || (c == '\t'))) {
            c = in.read();
        }

        cb.setSize(0, false);

        if (type != 0) {
            cb.append((char)type);
        }

        while ((c >= 0) && (c != '\n') && (c != '\r')) {
            int c1 = 0;

            // c1 holds the character after the current one, read ahead so that each branch can
            // decide what c becomes before it is appended.
            if (c == '\\') {
                c = in.read();
                switch (c) {
                    // A backslash before a carriage return continues the value on the next line,
                    // swallowing a following newline and any indentation.
                    case '\r': {
                        // escaped new line, skip any whitespace
                        c = in.read();
                        if ((c == '\n') || (c == ' ') || (c == '\t')) {
                            do {
                                c = in.read();
                            } while ((c == ' ') || (c == '\t'));
                        }
                        continue;
                    }

                    // A doubled backslash produces one backslash. Any other escaped character,
                    // handled by the default case, is kept as itself, so backslash followed by '='
                    // gives '='.
                    case '\\': { c1 = in.read(); break; }
                    case 't': { c = '\t'; c1 = in.read(); break; }
                    case 'n': { c = '\n'; c1 = in.read(); break; }
                    case 'r': { c = '\r'; c1 = in.read(); break; }
                    case '\n': {
                        // escaped end of line?
                        do {
                            c = in.read();
                        } while ((c == ' ') || (c == '\t'));
                        continue;
                    }

                    // Extra 'u' letters are skipped. For the digits 0, 0, E, 9 the value
                    // accumulates as ((0*16+0)*16+14)*16+9 = 233, the character é.
                    case 'u': {
                        // unicode?  read up to four digits, allowing redundant 'u' characters
                        int unic = 0;

                        do {
                            c = in.read();
                        } while (c == 'u');

                        for (int i = 0; i < 4; i++) {
                            c1 = in.read();

                            if ((c <= '9') && (c >= '0')) {
                                unic = (unic << 4) + c - '0';
                            } else if ((c >= 'a') && (c <= 'f')) {
                                unic = (unic << 4) + 10 + c - 'a';
                            } else if ((c >= 'A') && (c <= 'F')) {
                                unic = (unic << 4) + 10 + c - 'A';
                            } else {
                                break;
                            }

                            c = c1;
                        }

                        c = unic;
                        break;
                    }

                    default: { c1 = in.read(); break; }
                }
            } else {
                c1 = in.read();
            }

            cb.append((char)c);
            c = c1;
        }

        return c;
    }

    // parses a string containing a decimal integer (with optional leading -).  if the number is
    // out of range, it returns 0.
    static int parseInt(String s, int offset, int length, int radix) {

        int result = 0;
        int end = Math.min(s.length(), offset + length);

        if (end > 0) {
            boolean positive = true;
            // Digits are accumulated as a negative number so that Integer.MIN_VALUE, whose
            // magnitude exceeds Integer.MAX_VALUE, can be reached. max is the most negative
            // allowed result, and multmax is the limit before the next multiplication by radix.
            int i = offset, max = Integer.MIN_VALUE, multmax;
            char firstChar = s.charAt(offset);

            if (firstChar == '-') {
                positive = false;
                i++;
            } else {
                max = -Integer.MAX_VALUE;
            }
            multmax = max / radix;

            if (i < end) {
                int digit = Character.digit(s.charAt(i++), radix);

                // A first character that isn't a digit ends parsing with 0, as for '-x' or 'abc'.
                if (digit < 0) {
                    i = end;
                } else {
                    result = -digit;
                }
            }

            while (i < end) {
                int digit = Character.digit(s.charAt(i++), radix);
                // A later non-digit or an overflow also returns 0 rather than a partial value, so
                // '12a' and '2147483648' both give 0.
                if (digit < 0 || result < multmax) {
                    result = 0;
                    break;
                } else {
                    int val = result * radix;

                    if (val < max + digit) {
                        result = 0;
                        break;
                    }

                    result = val - digit;
                }
            }

            // For '-42' the result goes to -4, then -4*10-2 = -42, and stays negative. For '42'
            // the same -42 is negated to 42.
            if (positive) {
                result = -result;
            }
        }

        return result;
    }

    private static boolean parseBoolean(char[] buf, int length) {
        // True only for exactly four characters spelling true in any mix of case. An empty value
        // and 'True1' are false.
        return ((length == 4)
                && ((buf[0] == 't') || (buf[0] == 'T'))
                && ((buf[1] == 'r') || (buf[1] == 'R'))
                && ((buf[2] == 'u') || (buf[2] == 'U'))
                && ((buf[3] == 'e') || (buf[3] == 'E')));
    }

    /**
     * Same algorithm as the String overload, applied to the first length chars of a CharBuffer's
     * raw array. '-2147483648' parses, because -2147483640 is not below max + 8, while
     * '2147483648' gives 0.
     */
    private static int parseInt(char[] buf, int length, int radix) {
        int result = 0;

        if (length > 0) {
            boolean positive = true;
            int i = 0, max = Integer.MIN_VALUE, multmax;
            char firstChar = buf[0];

            if (firstChar == '-') {
                positive = false;
                i++;
            } else {
                max = -Integer.MAX_VALUE;
            }
            multmax = max / radix;

            if (i < length) {
                int digit = Character.digit(buf[i++], radix);

                if (digit < 0) {
                    i = length;
                } else {
                    result = -digit;
                }
            }

            while (i < length) {
                int digit = Character.digit(buf[i++], radix);
                if (digit < 0 || result < multmax) {
                    result = 0;
                    break;
                } else {
                    int val = result * radix;

                    if (val < max + digit) {
                        result = 0;
                        break;
                    }

                    result = val - digit;
                }
            }

            if (positive) {
                result = -result;
            }
        }

        return result;
    }

    /**
     * Long counterpart, with limits Long.MIN_VALUE and -Long.MAX_VALUE. Out-of-range input gives
     * 0, so a corrupt 'J' value reads back as zero bits, which getDoublePref returns as 0.0.
     */
    private static long parseLong(char[] buf, int length, int radix) {
        long result = 0;

        if (length > 0) {
            boolean positive = true;
            int i = 0;
            long max = Long.MIN_VALUE, multmax;
            char firstChar = buf[0];

            if (firstChar == '-') {
                positive = false;
                i++;
            } else {
                max = -Long.MAX_VALUE;
            }
            multmax = max / radix;

            if (i < length) {
                int digit = Character.digit(buf[i++], radix);

                if (digit < 0) {
                    i = length;
                } else {
                    result = -digit;
                }
            }

            while (i < length) {
                int digit = Character.digit(buf[i++], radix);
                if (digit < 0 || result < multmax) {
                    result = 0;
                    break;
                } else {
                    long val = result * radix;

                    if (val < max + digit) {
                        result = 0;
                        break;
                    }

                    result = val - digit;
                }
            }

            if (positive) {
                result = -result;
            }
        }

        return result;
    }

    // write the int with optional type prefix to the specified stream.
    // format:  [(I)?/[0-9]+]  (where I is the integer type prefix char)
    private static void writeInt(OutputStream out, int value, int type) throws IOException {
        // Uses the shared static sBuf21, so calls must not overlap. save() runs savePrefs while
        // holding the save thread's lock.
        int start = 0;

        if (type != 0) {
            sBuf21[0] = (byte)type;
            start = 1;
        }

        // intToBytes returns the index after the last digit, which is also the byte count from
        // index 0 when a prefix sits at index 0.
        int l = intToBytes(sBuf21, start, value);

        out.write(sBuf21, 0, l);
    }

    private static void writeLong(OutputStream out, long value, int type) throws IOException {
        int start = 0;

        if (type != 0) {
            sBuf21[0] = (byte)type;
            start = 1;
        }

        int l = longToBytes(sBuf21, start, value);

        out.write(sBuf21, 0, l);
    }

    /**
     * Accepts only characters 32 to 126. Each offending character prints the message and a stack
     * trace, so a key with two bad characters is reported twice.
     */
    private static boolean isKeyValid(String key) {
        boolean isValid = true;
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c < 32 || c >= 127) {
                System.err.println("Invalid preference key: " + key);
                Thread.dumpStack();
                isValid = false;
            }
        }
        return isValid;
    }

    // write the string with optional type prefix to the specified stream.
    private static void writeString(OutputStream out, String value, int type) throws IOException {
        // Characters outside 32 to 126 are escaped. Newline, tab and carriage return become a
        // backslash and a letter, and anything else becomes backslash-u with four uppercase hex
        // digits, so 'é' (233) becomes backslash-u 00E9. A backslash, 92, is printable and is
        // handled in the else branch.
        int l = value.length();

        if (type != 0) {
            out.write((byte)type);
        }

        for (int i = 0; i < l; i++) {
            char c = value.charAt(i);

            if ((c < 32) || (c >= 127)) {
                switch (c) {
                    case '\\': { out.write('\\'); out.write('\\'); break; }
                    case '\n': { out.write('\\'); out.write('n'); break; }
                    case '\t': { out.write('\\'); out.write('t'); break; }
                    case '\r': { out.write('\\'); out.write('r'); break; }
                    default:   { out.write('\\'); out.write('u'); out.write(hexDigit[(c >> 12) & 0xf]); out.write(hexDigit[(c >> 8) & 0xf]); out.write(hexDigit[(c >> 4) & 0xf]); out.write(hexDigit[c & 0xf]); break; }
                }
            } else {
                // Backslashes are doubled only for typed values, so that readString can tell them
                // apart from escapes. Keys and '#' lines are written with type 0 and keep their
                // backslashes single.
                if ((type != 0) && (c == '\\')) {
                    out.write('\\');
                }

                out.write((byte)c);
            }
        }
    }

	/**
	 * Uppercase hex digits for escapes; readString accepts either case.
	 */
	private static byte[] hexDigit = { (byte)'0', (byte)'1', (byte)'2', (byte)'3',(byte)'4',(byte)'5',
	    (byte)'6', (byte)'7', (byte)'8', (byte)'9', (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F' };
    /**
     * Complete 'B'-prefixed boolean values as written by savePrefs.
     */
    private static final byte[] BOOLEAN_TRUE  = { (byte)'B', (byte)'t', (byte)'r', (byte)'u', (byte)'e' };
    private static final byte[] BOOLEAN_FALSE = { (byte)'B', (byte)'f', (byte)'a', (byte)'l', (byte)'s', (byte)'e' };

    /**
     * 21 bytes fit the longest long output: a type byte, a '-', and the 19 digits of
     * Long.MIN_VALUE.
     */
    private static byte[] sBuf21 = new byte[21];

    // Writes the decimal digits of value (with a leading '-' if negative) into dest,
    // starting at start. Returns the index just past the last byte written.
    private static int intToBytes(byte[] dest, int start, int value) {
        int i = start;
        // For Integer.MIN_VALUE the negation overflows and stays negative. Math.abs on each
        // remainder still yields the right digit, and repeated division by 10 still reaches 0.
        int val = (value < 0 ? -value : value);

        do {
            dest[i++] = (byte)(Math.abs(val % 10) + (int)'0');
            val /= 10;
        } while (val != 0);

        if (value < 0) {
            dest[i++] = (byte)'-';
        }

        // Digits were produced least significant first, and the swap loop reverses the written
        // span in place. For -305 from start 1, the bytes '5', '0', '3', '-' sit at 1 to 4 with i
        // = 5; two swaps give '-305', and 5 is returned.
        int l = (i - start) >> 1;
        int c = start;

        while (c < (l + start)) {
            int o = i - c + start - 1;
            byte t = dest[c];

            dest[c] = dest[o];
            dest[o] = t;

            c += 1;
        }

        return i;
    }

    /**
     * Long counterpart of intToBytes with the same reverse-in-place layout. Long.MIN_VALUE needs
     * 20 bytes after the prefix.
     */
    private static int longToBytes(byte[] dest, int start, long value) {
        int i = start;
        long val = (value < 0 ? -value : value);

        do {
            dest[i++] = (byte)(Math.abs(val % 10) + (long)'0');
            val /= 10;
        } while (val != 0);

        if (value < 0) {
            dest[i++] = (byte)'-';
        }

        int l = (i - start) >> 1;
        int c = start;

        while (c < (l + start)) {
            int o = i - c + start - 1;
            byte t = dest[c];

            dest[c] = dest[o];
            dest[o] = t;

            c += 1;
        }

        return i;
    }

    /**
     * a strong type java.lang.String which holds
     * a RectString preference (a plain old string)
     *
     */
    static final class RectString extends PrefString
    {
        RectString(String s) {
            super(s);
        }
    }

    /**
     * a strong type java.lang.String which holds
     * a FontString preference (a plain old string)
     *
     */
    static final class FontString extends PrefString
    {
        FontString(String s) {
            super(s);
        }

        /**
         * Returns the stored text unchanged, 'F' included, which is the form that
         * fontStringToStyle and the other parsers expect.
         */
        public String toString() {
            return super.toString();
        }
    }

    /**
     * base class for the typed preference strings
     *
     */
    private static class PrefString
    {
        private final String fData;

        PrefString(String s) {
            fData = s;
        }

        public char charAt(int idx) {
            return fData.charAt(idx);
        }

        /**
         * Two PrefStrings of any subclass are equal here if their text matches. objEquals checks
         * the class first, so a FontString and a RectString never match there.
         */
        public boolean equals(Object o) {
            return (o instanceof PrefString)
                             && (fData.equals(((PrefString)o).fData));
        }

        public int length() {
            return fData.length();
        }

        /**
         * Hashes the same text that equals compares, so the two stay consistent.
         */
        public int hashCode() {
            return fData.hashCode();
        }

        public String toString() {
            return fData;
        }
    }

     /**
     * A pair class holds two value
     *
     */

    private static class pairSet {
        // the first object is the value of the preferences
        private Object first;
        // the second value define if we should read the preferences from settings
        // false : read from setting
        // true  : read from preferences (initial status, it can only be updated when preferences are updated)
        //         update the flag to false, once settings value loades
        private boolean second;

        public pairSet(Object ff, boolean ss){
            first = ff;
            second = ss;
        }

        public Object getFirst(){
            return first;
        }

        public boolean getSecond(){
            return second;
        }
    }

    /**
     * a Properties class which stores pairSet values
     *
     */
    private static class PrefsProperties extends Properties {
        /**
         * Overloads Properties.put for pairSet values. When a saver exists, the put happens under
         * its lock, so an entry isn't replaced while savePrefs is enumerating the table under that
         * same lock.
         */
        public Object put(Object key, pairSet val) {
            Object ret;
            if (sSavePrefsThread != null) {
                synchronized(sSavePrefsThread) {
                    ret = super.put(key, val);
                }
            } else {
                ret = super.put(key, val);
            }
            return ret;
        }

        /**
         * Overloads the inherited get for String keys and unwraps the pairSet value. Calls with a
         * String argument resolve here, and a missing key gives null.
         */
        public Object get(String key) {
            Object ret = null;
            if (super.containsKey(key)) {
               ret = ((pairSet)super.get(key)).getFirst();
            }
            return ret;
        }

        /**
         * Returns the file-ownership flag boxed as a Boolean, or null for a missing key.
         */
        public Object getFlag(String key) {
            Object ret = null;
            if (super.containsKey(key)) {
               ret = ((pairSet)super.get(key)).getSecond();
            }
            return ret;
        }
    }

    /**
     * background thread which saves the java side of the preferences
     *
     */
    private static class SavePrefsThread extends Thread {
        /**
         * Time after which the next tick saves; Long.MAX_VALUE means nothing is pending.
         */
        long fDirtyTime = Long.MAX_VALUE;

        SavePrefsThread(String name) {
            super(name);
            // A daemon never keeps the VM alive; the shutdown listener performs the final save.
            this.setDaemon(true);
            this.setPriority(Thread.MIN_PRIORITY);
        }

        /**
         * Runs on the executor thread. Each call pushes the deadline to 100 ms from now, so a
         * burst of changes leads to one save.
         */
        void dirty() {
            synchronized(this) {
                // cause the save to occur in 100 milliseconds (eg. the prefs hash has 100 milliseconds to be dirtied twice) before a save occurs
                fDirtyTime = System.currentTimeMillis() + 100;
            }
        }

        /**
         * Checks once a second, so a save happens on the first tick at least 100 ms after the
         * latest dirty() call, usually within about 1.1 seconds. The check and the save run inside
         * this thread's own lock, the same lock save() takes, and the reentrant save() call
         * proceeds.
         */
        public void run() {
            for (;;) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) { }

                try {
                    synchronized(this) {
                        if (System.currentTimeMillis() > fDirtyTime) {
                            // The deadline is reset before saving, so only dirty() calls made
                            // after this point schedule another save.
                            fDirtyTime = Long.MAX_VALUE;

                            Prefs.save();
                        }
                    }
                } catch (RuntimeException e) {
                    // on a RuntimeException, just pull the thread
                    sSavePrefsThread = null;
                    // A RuntimeException ends the loop after the static field has been cleared, so
                    // the next startSavePrefsThread creates a replacement.
                    break;
                }
            }
        }
    }

     /*
     * Maps preference keys to setting paths and
     * setting paths back to preference keys.
     */
    private static class TwoWayMap<Type1, Type2> {
        /**
         * Maps each preference key to its one setting path, or three for a Font.
         */
        private Map<String , String[]> mapForward;
        /**
         * Maps each setting path back to its key. For a Font all three paths point to the same
         * key, which lets a change to any part find the whole font.
         */
        private Map<String , String> mapBackward;

        public TwoWayMap() {
            mapForward = new HashMap<String , String[]>();
            mapBackward = new HashMap<String , String>();
        }

        public synchronized int length() {
            return mapForward.size();
        }

        /**
         * True for either a preference key or a setting path.
         */
        public synchronized boolean contain(String t1) {
            return mapForward.containsKey(t1) || mapBackward.containsKey(t1);
        }

        /**
         * A later line with the same key replaces the forward entry but leaves the backward
         * entries of the old paths in place.
         */
        public synchronized void set(String t1, String[] t2) {
            mapForward.put(t1, t2);
            for (int i = 0; i < t2.length; i++) {
                mapBackward.put(t2[i], t1);
            }
        }

        public synchronized String[] getForward(String t1) {
           return mapForward.get(t1);
        }

        public synchronized Object getBackward(String t2) {
           return mapBackward.get(t2);
        }

        public Iterator<Map.Entry<String, String[]>> getForwardIterator() {
            return mapForward.entrySet().iterator();
        }
    }

     /**
      * Overwrites migratePref.txt with the single character 'T' or 'F' and no newline, which is
      * exactly the text readMigrateFlag expects. Any failure clears doMigrateFlag.
      */
     private static void setMigrateFlag(boolean flag) {
		String migrateFlagPath = nativeGetPreferencesDirectory() + System.getProperty("file.separator")
				+ "migratePref.txt";
		File file = new File(migrateFlagPath);
		if (!file.exists() ||!file.canWrite()){
			try {
				file.createNewFile();

			} catch (IOException e1) {
			// The flag file can't be created, so no migration is done
			sPreferences.doMigrateFlag = false;
			}
		}

        FileWriter fw;
        try {
            fw = new FileWriter(file);
				if (flag) {
            	    fw.write("T");
				}
				else {
            	    fw.write("F");
				}
            fw.close();
        }
		catch (Exception e) {
			// The flag file can't be written, so no migration is done
			sPreferences.doMigrateFlag = false;
        }
    }

    /**
     * Reads mappingFromPrefsToSettings.csv from csvInputFolder into mapPrefsSettings and
     * mapSettingsType without touching any setting value. Lines are 'key,node path,name,type', or
     * for a Font 'key,node path,name,type,style name,size name'. For example,
     * 'TextFont,Editor.Font,Name,Font,Style,Size' maps TextFont to Editor.Font.Name,
     * Editor.Font.Style and Editor.Font.Size, all typed Font.
     */
    private static void readmapfile() {
        String mapFile = sPreferences.csvInputFolder + System.getProperty("file.separator")
				+ "mappingFromPrefsToSettings.csv";
        File file = new File(mapFile);
        // A missing file is created empty so the next start finds it. The message in finally is
        // printed whether or not creation worked.
        if (!file.exists()){
            try {
                file.createNewFile();
            }
            catch (IOException e) {
                System.out.println("Cannot create file mappingFromPrefsToSettings.csv");
                e.printStackTrace();
                return;
            }
            finally {
                System.out.println("File mappingFromPrefsToSettings.csv not exists");
            }
            return;
        }

        // If the file exists but is empty (size=0), we don't count this as an error
        if (file.length() == 0) {
            return;
        }
        // In a loop, read the csv line s
        // for each line, get a two way map mapping from a preference string to a list of settings
        // and also a map from setting to type
        // if an error occurs, display it
        BufferedReader br = null;
        int i=0, k=0;
        //In the migration, the size of mapSettings < 2000
        String[][] mapSettings = new String[2000][6];
        try {
            String sCurrentLine_;
            br = new BufferedReader(new FileReader(mapFile));

            while ((sCurrentLine_ = br.readLine()) != null) {
                // Tokenize this line with ","
                StringTokenizer st = new StringTokenizer(sCurrentLine_, ",");
                while(st.hasMoreTokens()) {
                    mapSettings[i][k] = st.nextToken();
                    k++;
                }
                // An empty line only warns. k is still 0, and the row is reused by the next line.
                if (k == 0) {
                    System.out.println("Warning: An empty line in file " + mapFile);
                }
                else if (k != 4 && k != 6) {
                    try{
                        throw new IllegalArgumentException(mapFile + " should have four or six contents on each line, not "
                        + Integer.toString(k) + ". The content is " + sCurrentLine_);
                    }
                    catch (IllegalArgumentException e) {
                        System.out.println(e);
                        e.printStackTrace();
                        k = 0;
                        continue;
                    }
                }
                else {
                    int settingslen = 1;
                    // Each field is trimmed where it is used, so spaces around commas are
                    // tolerated.
                    String settingStrType_ = mapSettings[i][3].trim();
                    if (settingStrType_.equals("Font")){
                        settingslen = 3;
                        if (k != 6) {
                            try {
                                throw new IllegalArgumentException(mapFile + " should have six contents on each line for a Font, not "
                                		+ Integer.toString(k) + ". The content is " + sCurrentLine_);
                            }
                            catch (IllegalArgumentException e) {
                                System.out.println(e);
                                e.printStackTrace();
                                k = 0;
                                continue;
                            }
                        }
                    }

                    String[] settingStr_ = new String[settingslen];
                    String hierarchyPath = mapSettings[i][1].trim();
                    // The node path plus '.' plus the name gives the full setting path:
                    // 'Editor.General' and 'WrapLines' give 'Editor.General.WrapLines'.
                    settingStr_[0] = hierarchyPath + "." + mapSettings[i][2].trim();
                    if (settingslen == 3) {
                        settingStr_[1] = hierarchyPath + "." + mapSettings[i][4].trim();
                        settingStr_[2] = hierarchyPath + "." + mapSettings[i][5].trim();
                    }
                    // Each of a Font line's three paths points back to the key through the
                    // backward map, which is how a change to any part is traced to the font.
                    sPreferences.mapPrefsSettings.set(mapSettings[i][0].trim(), settingStr_);
                    sPreferences.mapSettingsType.put(settingStr_[0], settingStrType_);

                    // Add the other two setting types, if it is a font
                    if (settingslen == 3) {
                        // The other two font paths get a type as well, so lookups such as the loop
                        // in setStringPref find a type for every mapped path.
                        sPreferences.mapSettingsType.put(settingStr_[1], settingStrType_);
                        sPreferences.mapSettingsType.put(settingStr_[2], settingStrType_);
                    }
                    k=0;
                    i++;
                }
            }

        } catch (Exception e) {
			// Make sure an error message is printed out.
			handleException(e,"Failed to read file mappingFromPrefsToSettings.csv");
        } finally {
            try {
                if (br != null)br.close();
            } catch (IOException ex) {
                System.out.println("Failed to close file mappingFromPrefsToSettings.csv");
            }
        }
    }

	// The file migratePref.txt resides in the preference folder. It holds 'T' when the
	// preferences still need to be migrated to settings and 'F' otherwise.
	private static boolean readMigrateFlag() {
		BufferedReader br = null;

		String content = "";
        String migrateFlagPath = nativeGetPreferencesDirectory() + System.getProperty("file.separator")
				+ "migratePref.txt";
        File file = new File(migrateFlagPath);
        // When there is no flag file, a new one is written with 'T' and migration is requested.
        if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e1) {
                    }
					setMigrateFlag(true);
				return true;
        }

		try {
            String sCurrentLine_;
            br = new BufferedReader(new FileReader(migrateFlagPath));

            	// This should be just the first line only 'T' for true or 'F' for false
            	// Concatenate all lines
            while ((sCurrentLine_ = br.readLine()) != null) {
                // Lines are joined without separators, so 'T' followed by a newline still reads as
                // 'T', but 'T ' or 'T' with a second line doesn't.
                content += sCurrentLine_;
			}

        } catch (Exception e) {
			handleException(e, "The following file can't be accessed "+migrateFlagPath);

        } finally {
            try {
                if (br != null)br.close();
            } catch (IOException ex) {
                System.out.println("Cannot close file " + migrateFlagPath);
            }
        }

        // Any other content, including an empty file, means no migration and is reported.
        if (content.equals("T"))
            return true;
        else if (content.equals("F"))
            return false;
        else{
            try{
                throw new IllegalArgumentException("File migratePref.txt should only contain 'T' or 'F'!");
            }
            catch (IllegalArgumentException e) {
                System.out.println(e);
                e.printStackTrace();
                return false;
            }
        }
	}

	/**
	 * Passes every regular file in the folder to mapPrefsToSettings and ignores subfolders. Each
	 * path is built from dirPath, so when dirPath is csvInputFolder, isInMigrateInputs is true for
	 * all of them and every line takes the singleMigration branch. A non-empty folder marks the
	 * table dirty so the file is rewritten without the migrated values.
	 */
	private static void prefsToSettingsMigration(String dirPath){
        File dirFile = new File(dirPath);
        File [] files = dirFile.listFiles();
        for(int i=0; i<files.length; i++){
            if(files[i].isFile()){
                mapPrefsToSettings(dirPath+System.getProperty("file.separator")+files[i].getName());
            }
        }
        if(files.length > 0){
            setAsDirty();
        }
    }

    /**
     * Processes one CSV file with the same line rules as readmapfile. Files in csvInputFolder
     * register each mapping and migrate the value with singleMigration. Files elsewhere only copy
     * existing preference values into settings the user hasn't set, through mapToSettings, and
     * register no mapping. Per-line failures, such as an unknown node path, are swallowed.
     */
    public static void mapPrefsToSettings(String mapFilePath){
        // In a loop, read the csv lines
        // for each line, create a preference string to a list of settings
        // if an error occurs, display it
        BufferedReader br = null;
        int i=0, k=0;
        //In the migration, the size of mapSettings < 2000
        String[][] mapSettings = new String[2000][6];
        boolean isInMigrateInputs = isInMigrateInputs(mapFilePath);
        try{
            String sCurrentLine_;
            try{
                // If opening fails, br stays null and the readLine below throws; the surrounding
                // catch reports it.
                br = new BufferedReader(new FileReader(mapFilePath));
            }catch(Exception e){
                handleException(e, "Error before loop "+mapFilePath);
            }
            try{
                while ((sCurrentLine_ = br.readLine()) != null) {
                    // Tokenize this line with ","
                    StringTokenizer st = new StringTokenizer(sCurrentLine_, ",");
                    while(st.hasMoreTokens()) {
                        mapSettings[i][k] = st.nextToken();
                    k++;
                    }
                    if (k == 0) {
                        System.out.println("Warning: An empty line in file " + mapFilePath);
                    }
                    else if (k != 4 && k != 6) {
                        try{
                            throw new IllegalArgumentException(mapFilePath+" should have four or six contents on each line, not " + Integer.toString(k) +". The content is " + sCurrentLine_);
                        }
                        catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            k = 0;
                            continue;
                        }
                    }
                    else {
                        int settingslen = 1;
                        String settingStrType_ = mapSettings[i][3].trim();
                        if (settingStrType_.equals("Font")){
                            settingslen = 3;
                            if (k != 6) {
                                try{
                                    throw new IllegalArgumentException(mapFilePath+" should have six contents on each line for a Font, not " + Integer.toString(k) +". The content is " + sCurrentLine_);
                                }
                                catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                    k = 0;
                                    continue;
                                }
                            }
                        }

                        String[] settingStr_ = new String[settingslen];
                        String[] tempsetting = new String[settingslen];
                        // From setting.xml hierarchy path is -> <settings name="Desktop">
                        String hierarchyPath = mapSettings[i][1].trim();
                        settingStr_[0] = hierarchyPath + "." + mapSettings[i][2].trim();
                        tempsetting[0] = mapSettings[i][2].trim();
                        if (settingslen == 3) {
                            settingStr_[1] = hierarchyPath + "." + mapSettings[i][4].trim();
                            settingStr_[2] = hierarchyPath + "." + mapSettings[i][5].trim();
                            tempsetting[1] = mapSettings[i][4].trim();
                            tempsetting[2] = mapSettings[i][5].trim();
                        }

                        if (isInMigrateInputs == true)
                        {
                            sPreferences.mapPrefsSettings.set(mapSettings[i][0].trim(), settingStr_);
                            sPreferences.mapSettingsType.put(settingStr_[0], settingStrType_);

                            // Add the other two setting types, if it is a font
                            if (settingslen == 3) {
                                sPreferences.mapSettingsType.put(settingStr_[1], settingStrType_);
                                sPreferences.mapSettingsType.put(settingStr_[2], settingStrType_);
                            }
                            
                            // Migrate preferences to settings
                            try{
                                // The mapping is registered before the value is copied, so the
                                // getters that singleMigration calls must not refresh from
                                // settings. migratePref being true prevents that.
                                singleMigration(mapSettings[i][0].trim(), getSettingPath(hierarchyPath), tempsetting, settingStrType_);
                            }
                            //Suppose the exception to be when a preference is found - but the setting to which it is mapped is
                            //not found
                            catch (RuntimeException e){
                            }
                        } else
                        {
                            try{
                                mapToSettings(mapSettings[i][0].trim(), getSettingPath(hierarchyPath), tempsetting, settingStrType_);
                            }
                            //Suppose the exception to be when a preference is found - but the setting to which it is mapped is
                            //not found
                            catch (RuntimeException e){
                            }
                        }
                        k=0;
                        i++;
                    }
                }

            } catch (Exception e) {
                handleException(e, "Error when running second while " + mapFilePath);
            }
        } catch (Exception e) {
		// Make sure an error message is printed out.
		handleException(e,"Error when running migration for file " + mapFilePath);
        } finally {
            try {
                if (br != null)br.close();
            } catch (IOException ex) {
                System.out.println("Error when closing map file.");
            }
        }
    }

    private static boolean isInMigrateInputs(String filePathString){
        // Compares the text before the last separator with csvInputFolder exactly, so the same
        // folder spelled differently, for example with a trailing separator, counts as elsewhere.
        String folderPathString = filePathString.substring(0, filePathString.lastIndexOf(System.getProperty("file.separator")));
        if(folderPathString.equals(sPreferences.csvInputFolder)){
            return true;
        } else {
            return false;
        }
    }

    private static <T> void addListenerToSetting(Setting<T> mysetting){
        try
        {
            mysetting.addListener(new SettingAdapter()
            {
                // 1. Update preferences value according to its settings value
                // 2. Notify preferences listeners, since they don't listen to settings directly
                // 3. If the preference is a font preference, update the font through FontPrefs
                // Method 'settingChanged' is called whenever the setting is updated by
                // settings listener framework. So a listener should be added to
                // every setting.
                @Override
                public void settingChanged(final SettingChangeEvent eventData)
                {
                    // Handled later on the Swing event thread, so the table update and the
                    // listener calls happen there whichever thread changed the setting.
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run(){
                            try {
                                // Reset the Pref Value
                                SettingPath settingPath_ = ((Setting<?>)eventData.getSource()).getPath();
                                // Rebuilds 'node.name' to find the key in the backward map. For a
                                // font part this finds the font key, and getValuefromSetting then
                                // re-reads all three parts.
                                String settingStr_ = settingPath_.toString() + "." + ((Setting<?>)eventData.getSource()).getName();
                                // A setting with no backward entry makes toString throw on null,
                                // which the catch below reports.
                                String prefStr_ = sPreferences.mapPrefsSettings.getBackward(settingStr_).toString();
                                String[] str_ = sPreferences.mapPrefsSettings.getForward(prefStr_);
                                Object val = getValuefromSetting(str_);
                                // Only perform the updated preference, when the value is different from before
                                if(!objEquals(val, sPreferences.fPrefs.get(prefStr_))){
                                    // Stored without remove, so a change coming from settings
                                    // doesn't mark the table dirty, and flag false keeps it out of
                                    // the file.
                                    sPreferences.fPrefs.put(prefStr_, new pairSet(val, false));
                                    // Notify listeners
                                    // If the changed entry is one of the fonts, update it through FontPrefs
                                    if(prefStr_.equals("Desktop.Font.Code2")){
                                        FontPrefs.setCodeFont(FontPrefs.convertDisplayFontToJavaFont(PrefsAWT.fontStringToFont(((FontString) val).toString())));
                                    }
                                    else if(prefStr_.equals("Desktop.Font.Text2")) {
                                        FontPrefs.setTextFont(FontPrefs.convertDisplayFontToJavaFont(PrefsAWT.fontStringToFont(((FontString) val).toString())));
                                    }
                                    else{
                                        notifyListeners(prefStr_);
                                    }
                                }
                            }
                            catch(Exception e){
                                Prefs.handleException(e, "Error Setting Operation settingChanged");
                            }
                        }
                    });
                }
            });
        }
        catch(Exception e){
            Prefs.handleException(e, "Error Setting Operation");
        }

    }

	// nametree is the preference key, like GeneralNumFormat2
	private static void singleMigration(String nametree,
            SettingPath mysettingPath,
            String[] setting,
            String settingStrType_){
        // Migrates one mapping. For each type it reads the old value with the typed getter, which
        // returns the file value while migratePref is true. migrateIt or
        // migrateWithPrefValueAndSettingsValue then copies that value into the setting, or pulls
        // the setting's value into the table, and finally a change listener is attached.
        int pos_ = setting[0].lastIndexOf(".");
        String settingStr1_ = setting[0].substring(pos_ + 1);
        try{
            // if the setting is of type either Integer, Boolean, Double, or String
            if (settingStrType_.equals("Integer")) {
                Setting<Integer> mysetting = new Setting<Integer>(mysettingPath, settingStr1_);
                // The getter's default, 0 here, is passed when the key is absent, but migrateIt
                // then ignores it and takes the setting's value.
                migrateIt(mysetting, nametree, getIntegerPref(nametree, 0));
                addListenerToSetting(mysetting);
            }
            else if (settingStrType_.equals("Boolean")) {
                Setting<Boolean> mysetting = new Setting<Boolean>(mysettingPath, settingStr1_);
                migrateIt(mysetting, nametree, getBooleanPref(nametree, false));
                addListenerToSetting(mysetting);
            }
            else if (settingStrType_.equals("Double")) {
                Setting<Double> mysetting = new Setting<Double>(mysettingPath, settingStr1_);
                migrateIt(mysetting, nametree, getDoublePref(nametree, 0.0));
                addListenerToSetting(mysetting);
            }
            else if (settingStrType_.equals("String")) {
               Setting<String> mysetting = new Setting<String>(mysettingPath, settingStr1_);
               migrateIt(mysetting, nametree, getStringPref(nametree, ""));
               addListenerToSetting(mysetting);
            }
            // if the setting is Color
            else if (settingStrType_.equals("Color")) {
               Setting<Integer[]> mysetting = new Setting<Integer[]>(mysettingPath, Integer[].class, settingStr1_);
               // Colour keys go to the setting as an [r, g, b] triple. Black is the fallback only
               // for absent keys, where this value isn't used.
               migrateWithPrefValueAndSettingsValue(mysetting, nametree, rGBIntegerToIntegerList(new RGBInteger(getRGBColorPref(nametree))));
               addListenerToSetting(mysetting);
            }
            else if (settingStrType_.equals("Rectangle")) {
               Setting<Rectangle> mysetting = new Setting<Rectangle>(mysettingPath, Rectangle.class, settingStr1_);
               // use getRectanglePref to get rectangle
               migrateWithPrefValueAndSettingsValue(mysetting, nametree, PrefsAWT.getRectanglePref(nametree));
               addListenerToSetting(mysetting);
            }
            else if (settingStrType_.equals("Font")) {
               try
               {
                   //Create font name setting
                   Setting<String> fontnameSetting = new Setting<String>(mysettingPath, settingStr1_);
                  //Create FontStyle setting
                   pos_ = setting[1].lastIndexOf(".");
                   settingStr1_ = setting[1].substring(pos_ + 1);
                   Setting<Integer> fontStyleSetting = new Setting<Integer>(mysettingPath, settingStr1_);
                   //Create FontSize setting
                   pos_ = setting[2].lastIndexOf(".");
                   settingStr1_ = setting[2].substring(pos_ + 1);
                   Setting<Integer>       fontSizeSetting  = new Setting<Integer>(mysettingPath, settingStr1_);
                   // If the font preference exists, copy it to the settings,
                   // otherwise take the preference from the settings
                   if (sPreferences.exists(nametree)) {
                       FontString currentPref = getFontStringPref(nametree);
                       // These calls use the one-argument set, unlike changeSettingValue, which
                       // names SettingLevel.USER.
                       fontnameSetting.set(fontStringToName(currentPref));
                       fontStyleSetting.set(fontStringToStyle(currentPref));
                       fontSizeSetting.set(fontStringToSize(currentPref));
                   }
                   else {
                       // Without a stored font, the settings' three values are combined into the
                       // table entry.
                       FontString fontStringValue = createFontString(fontStyleSetting.get(), fontSizeSetting.get(), fontnameSetting.get());
                       sPreferences.fPrefs.put(nametree, new pairSet(fontStringValue, false));
                   }
                   addListenerToSetting(fontnameSetting);
                   addListenerToSetting(fontStyleSetting);
                   addListenerToSetting(fontSizeSetting);
               }
               catch (Exception e){
                    handleException(e, "Set Setting Value Error when migrating Fonts");
               }
            }
            else if (settingStrType_.equals("StringList")) {
               Setting<String[]> mysetting = new Setting<String[]>(mysettingPath, String[].class, settingStr1_);
               // String list preferences are saved in the form of string, splited with ";"
               // Use the function getStringList
               migrateWithPrefValueAndSettingsValue(mysetting, nametree, getStringList(nametree));
               addListenerToSetting(mysetting);
            }
            // No such a type in prefernece support
            else
            {
               throw new IllegalArgumentException(" The type "+ settingStrType_+ " is not supported by preference!");
            }


        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
             handleException(e, "Error During Migration");
        }
	}

	/**
	 * Splits on runs of whitespace, lower-cases the whole first word and upper-cases only the
	 * first letter of each later word: 'short g' gives 'shortG' and 'Long Eng' gives 'longEng'.
	 * Leading whitespace yields an empty first word, so ' short' gives 'Short'.
	 */
	public static String toCamelCase(String s){
		String[] strTemp = s.split("\\s+");
		String sTemp = strTemp[0].toLowerCase();
		for (int i = 1; i < strTemp.length; i++){
			sTemp = sTemp + strTemp[i].substring(0,1).toUpperCase() + strTemp[i].substring(1);
		}
		return sTemp;
	}

    /**
     * For an existing key, the value goes into the setting and replaces the table entry with flag
     * false. For an absent key, the setting's current value is copied into the table. Either way
     * the table is marked dirty, so the file is rewritten without the key.
     */
    private static <T> void migrateIt(Setting<T> setting, String property_key, T value){
        try{
            // if preference exist, update settings
            if ( exists( property_key ) ) {
                // The numeric format is stored in camel case in settings
				if (property_key.equals("GeneralNumFormat2") && value instanceof String){
					// A stored 'short g', for example, is written to the setting as 'shortG', and
					// the table keeps the converted text.
					value = (T)toCamelCase((String)value);
				}
                setting.set(value);
                remove(property_key);
                sPreferences.fPrefs.put(property_key, new pairSet(value, false));
            }
            else {
                sPreferences.fPrefs.put(property_key, new pairSet(setting.get(), false));
            }
            setAsDirty();
        }
        catch (Exception e){
            handleException(e, "Set Setting Value Error migrateIt");
        }
    }

    /**
     * For types whose setting form differs from the table form, an existing value is written to
     * the setting, and the entry is then rebuilt from the setting with getValuefromSetting so that
     * the table holds its own representation. An absent key is just read back from the setting.
     */
    private static <T> void migrateWithPrefValueAndSettingsValue(Setting<T> mysetting, String name,  T settingValue){
        try{
            if (exists(name)){
                mysetting.set(settingValue);
                remove(name);
            }
            Object val;
            String[] str_ = sPreferences.mapPrefsSettings.getForward(name);
            val = getValuefromSetting(str_);
            sPreferences.fPrefs.put(name, new pairSet(val, false));
            setAsDirty();
        }
        catch (Exception e){
            handleException(e, "Set Setting Value Error migrateWithPrefValueAndSettingsValue");
        }
    }

    // Copy an existing preference to its settings and remove the preference
    private static void mapToSettings(final String nametree,
                                      final SettingPath mysettingPath,
                                      final String[] setting,
                                      String settingStrType_){

        // Copies only keys present in the table, and each part only when its setting has no
        // user-level value. The key is then removed so it leaves the file. Errors are wrapped in
        // RuntimeException, which mapPrefsToSettings swallows.
        try{
            // Migrate only preferences that exist
            if ( exists(nametree) ) {
                int pos_ = setting[0].lastIndexOf(".");
                String settingStr1_ = setting[0].substring(pos_ + 1);
                // if the setting is of type either Integer, Boolean, Double, or String
                if (settingStrType_.equals("Integer")) {
                    Setting<Integer> mysetting = new Setting<Integer>(mysettingPath, settingStr1_);
                    mapIt(mysetting, nametree, getIntegerPref(nametree, 0));
                }
                else if (settingStrType_.equals("Boolean")) {
                   Setting<Boolean> mysetting = new Setting<Boolean>(mysettingPath, settingStr1_);
                   mapIt(mysetting, nametree, getBooleanPref(nametree, false));
                }
                else if (settingStrType_.equals("Double")) {
                   Setting<Double> mysetting = new Setting<Double>(mysettingPath, settingStr1_);
                   mapIt(mysetting, nametree, getDoublePref(nametree, 0.0));
                }
                else if (settingStrType_.equals("String")) {
                   Setting<String> mysetting = new Setting<String>(mysettingPath, settingStr1_);
                   mapIt(mysetting, nametree, getStringPref(nametree, ""));
                }
                // if the setting is Color
                else if (settingStrType_.equals("Color")) {
                   Setting<Color> mysetting = new Setting<Color>(mysettingPath, Color.class, settingStr1_);
                   // use getColorPref to get color
                   mapIt(mysetting, nametree, PrefsAWT.getColorPref(nametree));
                }
                else if (settingStrType_.equals("Rectangle")) {
                   Setting<Rectangle> mysetting = new Setting<Rectangle>(mysettingPath, Rectangle.class, settingStr1_);
                   // use getRectanglePref to get rectangle
                   mapIt(mysetting, nametree, PrefsAWT.getRectanglePref(nametree));
                }
                else if (settingStrType_.equals("Font")) {
                   //Create font name setting
                   Font currentPref = PrefsAWT.getFontPref(nametree);
                   Setting<String>        fontnameSetting  = new Setting<String>(mysettingPath, settingStr1_);
                   mapIt(fontnameSetting, nametree, currentPref.getName());
                   //Create FontStyle setting
                   pos_ = setting[1].lastIndexOf(".");
                   settingStr1_ = setting[1].substring(pos_ + 1);
                   Setting<Integer>       fontStyleSetting = new Setting<Integer>(mysettingPath, settingStr1_);
                   mapIt(fontStyleSetting, nametree, currentPref.getStyle());
                   //Create FontSize setting
                   pos_ = setting[2].lastIndexOf(".");
                   settingStr1_ = setting[2].substring(pos_ + 1);
                   Setting<Integer>       fontSizeSetting  = new Setting<Integer>(mysettingPath, settingStr1_);
                   mapIt(fontSizeSetting, nametree, currentPref.getSize());
                }
                else if (settingStrType_.equals("StringList")) {
                   Setting<String[]> mysetting = new Setting<String[]>(mysettingPath, String[].class, settingStr1_);
                   // String list preferences are saved in the form of string, splited with ";"
                   // Use the function getStringList
                   mapIt(mysetting, nametree, getStringList(nametree));
                }

                // Removing the key marks the table dirty, so the next save drops the copied key.
                remove(nametree);
            }

        }
        catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    // Set the setting only if it has no user level value
    private static <T> void mapIt(Setting<T> setting, String property_key, T value){
         // A user-level value always wins over the old preference.
         boolean currentStatus = false;

        // Settings returns true if the value is set by user explicitly
         if(existsUserSetting( setting )){
             currentStatus = true;
         }

         // Do not update settings if the setting is not default
         if (!currentStatus) {
            try {
                setting.set(value);
            }
            catch (SettingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static <T> boolean existsUserSetting( Setting<T> setting ) {
        return setting.isSet(SettingLevel.USER);
    }

    // Convert string list to string vector
    private static String[] getStringList(String property_key){
        // Blank text gives an empty array instead of {''}. Otherwise split drops trailing empty
        // parts, so 'a;b;' gives {'a', 'b'}.
        String s = getStringPref(property_key, "");
        if (s.trim().length() == 0)
            return new String[0];
		return s.split(";");
    }


    private static SettingPath getSettingPath(String setting) {
        try {
            // Each dot starts a new path segment, so 'Editor.General' becomes ['Editor',
            // 'General']. An unknown node surfaces as a RuntimeException, which callers catch to
            // skip the mapping.
            return new SettingPath(getCurrentSettings(), setting.split("\\."));
        }
        catch (SettingNotFoundException e) {
            throw new RuntimeException( e);
        }
    }

    private static SettingPath getCurrentSettings() {
		// The no-argument SettingPath is the base against which getSettingPath's segments are
		// resolved.
		return new SettingPath();
    }


    private static void handleException(Exception exc) {
        // Passes no message, so exceptions handled through this form are never printed.
        handleException(exc, null);
    }

    // Exceptions raised while the VM shuts down (ShutdownRuntimeException) are stifled.
    // Other exceptions are only reported when a message is given.
    private static void handleException(Exception exc, String resource) {
    	if ( !(exc instanceof ShutdownRuntimeException) ) {

            if (resource != null) {
                System.out.println(resource);
                exc.printStackTrace();
			}
      	}
    }
}
