/*
 * Keeps one process-wide table of typed preference values, loaded from a preferences file in a
 * directory supplied by native code when the class initializes and written back by a background
 * thread shortly after changes. Each typed setter validates the key, skips unchanged values,
 * stores the value, notifies listeners whose group string is a prefix of the key, and marks the
 * table dirty, which arms a deadline on the daemon save thread. save writes only while the dirty
 * flag is set, retries up to three times, and holds the save thread's monitor so that puts and
 * dirty marks wait for a save in progress. The file is line-based text of key=value pairs whose
 * first value character names the type, with escapes for non-printable characters and hand-written
 * number parsers and formatters.
 */
package com.mathworks.services;

import com.mathworks.util.CharBuffer;
import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * All state lives in the single instance sPreferences; every public method is static except
 * loadPrefs.
 */
public class Prefs
{
    /* Groups */
    public static final String DOCUMENTS = "Documents";
    /**
     * Group and key name strings; notifyListeners treats a registered group as a prefix of the
     * changed key, so a listener on a group hears every key that starts with it.
     */
    public static final String COMMAND_WINDOW = "CommandWindow";
    public static final String SESSION_SIZE = "SessionSize";
    public static final String MIN_SESSION_SIZE = "MinSessionSize";
    public static final String TAB_COMPLETION = "TabCompletion";
    public static final String FUNCTION_HINTS = "FunctionHints";
    public static final String MAX_COMPLETIONS = "MaxCompletions";
    public static final String WRAP_LINES = "WrapLines";
    public static final String PRINT_OPTIONS = "PrintOptions";
    public static final String TEXT_FONT = "TextFont";
    public static final String HEADER_FONT = "HeaderFont";
    public static final String LINE_NUMBER_FONT = "LineNumberFont";
    public static final String HISTORY_OPTIONS = "HistoryOptions";
    public static final String TAB_NARROWS = "TabNarrows";
    public static final String COMMAND_HISTORY = "CommandHistory";
    public static final String SAVE_LINES = "SaveLines";

    /* Subgoups */
    public static final String EDITOR = "Editor";
    public static final String BUILTIN_EDITOR = "BuiltinEditor";
    public static final String OTHER_EDITOR = "OtherEditor";
    public static final String SHOW_LINE_NUMBERS = "ShowLineNumbers";
    public static final String GRAPHICAL_DEBUGGING = "GraphicalDebugging";
    public static final String SYNTAX_HIGHLIGHTING = "SyntaxHighlighting";
    public static final String TAB_MODE = "TabMode";
    public static final String SOURCE_CONTROL_SYSTEM = "SourceControlSystem";
    public static final String SPACES_PER_TAB = "SpacesPerTab";
    public static final String BACKGROUND_COLOR = "BackgroundColor";
    public static final String TEXT_COLOR = "TextColor";
    public static final String USE_DESKTOP_FONT = "UseDesktopFont";
    public static final String RELOAD_FILES = "ReloadFiles";
    public static final String DATATIPS = "EnableDataTips";
    public static final String SYNTAX_COLOR = "Syncolor";

    public static final String GENERAL = "General";
    public static final String ECHO_ON = "EchoOn";
    public static final String NUMERIC_FORMAT = "NumFormat2";
    public static final String NUMERIC_DISPLAY = "NumDisplay";
    public static final String EIGHTY_COLUMNS = "EightyColumns";
                                        
    /* Layout attributes */
    public static final String SHOW_TOOLTIPS = "ShowTooltips";

    /* Toolbox Cache attributes*/
    public static final String USE_TOOLBOX_CACHE = "UseToolboxCache";
    public static final String USE_TOOLBOX_CACHE_DIAG = "UseToolboxCacheDiag";
    public static final String USE_PCODE_CACHE = "UsePCodeCache";

    /* Printing */
    public static final String PRINTING = "General";
    /**
     * PRINTING just above holds the same string as GENERAL, so a listener registered under either
     * name is matched against the same keys.
     */
    public static final String USE_DEFAULT_COLORS = "UseDefaultColors";
    public static final String USE_BLACK_AND_WHITE = "UseBlackAndWhite";
    public static final String SHOW_VERSION_ON_TITLE = "ShowVersionOnTitle";
    public static final String SHOW_MLROOT_ON_TITLE = "ShowMLRootOnTitle";
    public static final String SHOW_JAVA_VERSION_ON_TITLE = "ShowJavaVersionOnTitle";
    public static final String SHOW_BITS_ON_TITLE = "ShowBitsOnTitle";

    /* Array Editor attributes */
    public static final String ARRAY_EDITOR = "ArrayEditor";
    public static final String FONT = "Font";
    public static final String FORMAT = "Format";
    public static final String EXTERNAL = "External";
    public static final String DOCK_PATH = "DockPath";
    public static final String RETURN_MODE = "ReturnMode";

    /* Workspace Browser */
    public static final String INSPECTOR = "Inspector";
    public static final String WINDOW_BOUNDS = "WindowBounds";

    /* File Browser */
    public static final String FILEBROWSER = "FileBrowser";
    public static final String SHOW_LAST_MODIFIED = "ShowLastModifiedDates";
    public static final String SHOW_DESCRIPTIONS = "ShowDescriptions";
    public static final String SHOW_COMMENT_BLOCK = "ShowCommentBlock";
    public static final String ALWAYS_SHOW_CWD = "AlwaysShowCWD";
    public static final String FILTER = "Filter";
    public static final String FIVE_COLUMN_WIDTHS = "FiveColumnWidths";

    /* Help */
    public static final String HELP = "Help";
    public static final String ICEVERSION = "IceBrowserVersion_R13";
    public static final String DOCROOT = "DocRoot";
    public static final String SOURCE_TYPE = "DocSourceType";
    public static final String LOCAL_DIR = "LocalDirectory_R13";
    public static final String CDROM_DIR = "CDROMDirectory";
    public static final String PDF_READER = "PDF_Reader";
    public static final String HTML_BROWSER_FIXED_FONT = "HTML_Browser_FixedFont_R13";
    public static final String HTML_BROWSER_PROP_FONT = "HTML_Browser_ProportionalFont_R13";               
    public static final String AUTOSYNC_CONTENTS = "AutosyncContents";
    public static final String NAVIGATOR_FONT = "NavigatorFont";
    public static final String SELECTED_PRODUCTS = "SelectedProducts";
    public static final String INDEX_SHOWALLPRODUCTS = "IndexShowAllProducts";
    public static final String SEARCH_SHOWALLPRODUCTS = "SearchShowAllProducts";
    public static final String FORWARD_TAB = "ForwardTab";
    public static final String SHOW_NAVIGATOR = "ShowNavigator";

    public static final String WORKSPACEBROWSER = "WorkspaceBrowser";
    public static final String SORT_COLUMN = "SortColumn";
    public static final String SORT_ASCENDING = "SortAscending";

    /* Workspace Browser edit operations */
    public static final String CLEAR_CONFIRM = "ClearConfirmation";
    public static final String ALLOW_EDIT = "AllowEditing";
    public static final String EDIT_LIMIT = "EditLimit";
    public static final String ALLOW_EXPAND = "AllowExpansion";
    public static final String EXPAND_LIMIT = "ExpansionLimit";


    /**
     * File name joined to the directory from getPropertyDirectory by both load and save.
     */
    private static final String sPropFileName = "matlab.prf";
    /**
     * Written as the first comment line of the saved file by savePrefs.
     */
    private static final String sPropFileHeader = "MATLAB Preferences";

    /**
     * Created in the static initializer before load runs; every static accessor reads and writes
     * its table and listener list.
     */
    private static Prefs sPreferences;

    /**
     * Values are Boolean, String, Integer, Long (a double's raw bits), RGBInteger, FontString or
     * RectString; savePrefs and loadPrefs map each class to a one-letter type tag.
     */
    private PrefsProperties fPrefs = new PrefsProperties();
    /**
     * PrefChangeListener entries in registration order; notifyListeners walks them on the thread
     * that made the change.
     */
    private Vector fListeners = new Vector();

    /**
     * Set by dirtyPrefs and cleared only after a successful write in save, which returns at once
     * while it is false.
     */
    private boolean fDirty;

    /**
     * getPropertyDirectory and getPreviousPropertyDirectory check the directory results of these
     * lookups for null.
     */
    private static native String nativeGetPreferencesDirectory();
    private static native String nativeGetPreviousPreferencesDirectory();
    private static native String nativeGetTimestampFileName();  

    /**
     * The string "0" marks that the previous directory has not been looked up yet; after the first
     * lookup this holds the cached directory or null.
     */
    private static String sPreviousDirectory = "0";
    /**
     * Lets getPropertyDirectory print the missing-directory warning only on its first failing
     * call.
     */
    private static boolean sFirstPropDirRequest = true;
    /**
     * Localized texts for the console warnings printed by getPropertyDirectory and save.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.services.resources.RES_Services");

    /**************************
     * Static initialization
     *************************/
    static
    {
        // Load native library.
        try
        {
            // A load failure is only printed, so the class still initializes; the native methods
            // above cannot be called until a library providing them is loaded.
            System.loadLibrary("nativeservices");
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        // The instance must exist before load, which clears and fills its table.
        sPreferences = new Prefs();

        // Load preferences - this always completes before anyone can call into
        // any of the methods in this class (including another static method).
        // Note: Any exceptions thrown will be ignored
        Prefs.load();
        
        // Make sure to set up the preferences directory in the associated class
        // that has the required information.
        FileUtils.setPreferencesDirectory(Prefs.getPropertyDirectory());
    }

    /**
     * Asks native code for the directory on every call and creates it when missing; a null result
     * goes back to the caller after a one-time warning.
     */
    public static String getPropertyDirectory()
    {        
        String directory = nativeGetPreferencesDirectory();
                
        if(directory == null)
        {
            if(sFirstPropDirRequest)
            {
                System.err.println(sRes.getString("NoPreferenceDirectory"));
                sFirstPropDirRequest = false;
            }
        }else{
            File file = new File(directory);
            // mkdirs also creates missing parents; its result is not checked, so the path is
            // returned even if it could not be created.
            if(!file.exists())
            {                                
                // create the directory
                file.mkdirs();
            }
        }
        
        return directory;
    }
            
    /**
     * Looks up the previous preferences directory once and caches it. It counts only if the
     * timestamp file exists in the current preferences directory; that file is then deleted, so in
     * a later process the lookup yields null unless the file is there again. Synchronized so two
     * first calls cannot both run the lookup.
     */
    public static synchronized String getPreviousPropertyDirectory()
    {
        // Passes only before the first lookup; a cached null or directory goes straight to the
        // return.
        if(sPreviousDirectory != null &&  sPreviousDirectory.equals("0"))
        {            
            sPreviousDirectory = nativeGetPreviousPreferencesDirectory();               
            if(sPreviousDirectory != null)
            {
                // The timestamp file is looked for in the current directory, not in the previous
                // one.
                String timestamp =  nativeGetPreferencesDirectory() + System.getProperty("file.separator") + nativeGetTimestampFileName();
                File fileTimestamp = new File(timestamp);
                // An existing timestamp file keeps the previous directory and is removed; anything
                // else forgets the previous directory.
                if(fileTimestamp.exists() && fileTimestamp.isFile())
                    fileTimestamp.delete();
                else
                    sPreviousDirectory = null;
            }                      
        }
        return sPreviousDirectory;
    }

    public static String getPropertyFileName()
    {
        return sPropFileName;
    }

    public static String getPropertyFileHeader()
    {
        return sPropFileHeader;
    }

    /**
     * Unknown errors are caught and all exceptions will ignored. See above
     * static initialization.
     */
     public static void load()
     {
        // Clearing before reading means a missing or unreadable file leaves the table empty, and a
        // parse that fails partway keeps only the entries read before the error; listeners are not
        // told and fDirty is left as it was.
        sPreferences.fPrefs.clear();
        InputStream in = null;
        try
        {
            File file = new File(getPropertyDirectory(), sPropFileName);
            // A missing file, or a directory at that path, is not an error; the typed getters then
            // return their defaults.
            if (file.exists() && file.isFile())
            {
                in = new FileInputStream(file);
                sPreferences.loadPrefs(in);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // Closing is attempted even after a read error; a close failure is printed and
            // ignored.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the whole table when fDirty is set, either from the save thread after changes settle
     * or by a direct call. Every failure path prints a message or stack trace and returns without
     * throwing, leaving fDirty set so a later call writes again.
     */
    public static void save()
    {
        File file = new File(getPropertyDirectory(), sPropFileName);
        // Checked before any file access, so a clean table costs only one File construction.
        if (!sPreferences.fDirty)
            return;
        // canWrite is false for a file that does not exist yet, so the first save creates it here;
        // createNewFile returns false for an existing read-only file, which then falls to the
        // second check.
        if (!file.canWrite())
        {
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
                System.out.println(MessageFormat.format(sRes.getString("ReadOnlyPrefFile"), new Object[] {sPropFileName, getPropertyDirectory()}));
                return;
            }
        }

        // Still not writable: the file exists but is read-only, or it could not be created.
        if (!file.canWrite())
        {
            System.out.println(MessageFormat.format(sRes.getString("ReadOnlyPrefFile"), new Object[] {sPropFileName, getPropertyDirectory()}));
            return;
        }

        // fDirty is only ever set true after startSavePrefsThread has created this thread object,
        // so the lock exists whenever this line is reached. Holding it makes PrefsProperties.put,
        // dirtyPrefs and SavePrefsThread.dirty wait until the write and its retries end, so a
        // change made meanwhile re-marks the table after fDirty is cleared.
        synchronized (sSavePrefsThread)
        {
            // Don't save prefs when running as the batserve account
            String userName = System.getProperties().getProperty("user.name");
            if (userName != null && userName.equals("batserve"))
                return;

            OutputStream out = null;
            // last exception of the current attempt; null when the attempt succeeded
            Exception exc = null;
            // Retry 3 times with a random delay of 1-3 seconds.
            for (int kk=0; kk<3; ++kk) {
                // Reset each round so exc describes only the current attempt.
                exc = null;
                try
                {
                    // FileOutputStream truncates the file, so a failed attempt can leave it partly
                    // written until a later attempt succeeds.
                    out = new FileOutputStream(file);
                    Prefs.sPreferences.savePrefs(out, sPropFileHeader);
                }
                catch (Exception ex)
                {                    
                    exc = ex;    // save it for later 
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        }
                        catch (Exception ex) {
                            // A close failure replaces any write error, so the attempt still
                            // counts as failed.
                            exc = ex;    // get the new one
                        }
                    }
                }

                if (exc == null) {
                    // Cleared while the save lock is held, so no concurrent change can be marked
                    // dirty between the write and this line.
                    Prefs.sPreferences.fDirty = false;
                    break;
                }

                try {
                    // Waits 1000 to 2999 ms while still holding the save lock; the pause also
                    // follows the third failure before the loop ends.
                    Thread.sleep( (int)(Math.random()*2000) + 1000 );
                } catch (Exception ex1) {}
            }
            
            // the last attempt failed too
            if (exc != null) {
                // Only the last attempt's exception is printed; earlier ones are dropped.
                exc.printStackTrace();
            }
        }
    }
    
    /**
     * True for a value of any class, including one the typed getters would pass over.
     */
    public static boolean exists(String key)
    {
        return (sPreferences.fPrefs.containsKey(key));
    }

    /**
     * Marks the table dirty and starts the save thread even when the key was absent; listeners are
     * not notified here, since the setters notify after their own put.
     */
    public static void remove(String key)
    {
        if (sPreferences.fPrefs.containsKey(key)) sPreferences.fPrefs.remove(key);
        setAsDirty();
    }

    /**
     * Returns the raw stored object, so a double comes back as the Long holding its bits, and an
     * absent key gives null.
     */
    public static Object getPref(String key)
    {
        return sPreferences.fPrefs.get(key);
    }

    /**
     * The one-argument getters forward with fixed defaults: false, 0, 0.0, an empty string, the
     * RGB value of black, and the shared default FontString and RectString.
     */
    public static boolean getBooleanPref(String key)
    {
        return getBooleanPref(key,false);
    }
    public static double getDoublePref(String key)
    {
        return getDoublePref(key,0);
    }

    public static int getIntegerPref(String key)
    {
        return getIntegerPref(key,0);
    }

    public static String getStringPref(String key)
    {
        return getStringPref(key,"");
    }

    public static int getRGBColorPref(String key)
    {
        return getRGBColorPref(key,java.awt.Color.black.getRGB());
    }

    public static FontString getFontStringPref(String key)
    {
        return getFontStringPref(key,sDefaultFontStr);
    }

    public static RectString getRectStringPref(String key)
    {
        return getRectStringPref(key,sDefaultRectStr);
    }

    /**
     * The AWT-typed accessors are handed to PrefsAWT, which does their conversion.
     */
    public static java.awt.Color getColorPref(String key)
    {
        return PrefsAWT.getColorPref(key);
    }

    public static java.awt.Font getFontPref(String key)
    {
        return PrefsAWT.getFontPref(key);
    }

    public static java.awt.Rectangle getRectanglePref(String key)
    {
        return PrefsAWT.getRectanglePref(key);
    }


    /**
     * Each two-argument getter returns the stored value only when it has the expected class; a
     * missing key or a value of another class, such as an Integer read through getBooleanPref,
     * gives defValue.
     */
    public static boolean getBooleanPref(String key, boolean defValue)
    {
        Object val = sPreferences.fPrefs.get(key);
        if ( val != null && (val instanceof Boolean) )
            return ((Boolean)val).booleanValue();
        else
            return defValue;
    }

    /**
     * Doubles are stored as the Long from Double.doubleToLongBits, so an Integer under the key is
     * not widened; it yields defValue.
     */
    public static double getDoublePref(String key, double defValue)
    {
        Object val = sPreferences.fPrefs.get(key);
        if ( val != null && (val instanceof Long) )
            return Double.longBitsToDouble(((Long)val).longValue());
        else
            return defValue;
    }

    public static int getIntegerPref(String key, int defValue)
    {
        Object val = sPreferences.fPrefs.get(key);
        if ( val != null && (val instanceof Integer) )
            return ((Integer)val).intValue();
        else
            return defValue;
    }

    public static String getStringPref(String key, String defValue)
    {
        Object val = sPreferences.fPrefs.get(key);
        if ( val != null && (val instanceof String) )
            return (String)val;
        else
            return defValue;
    }

    /**
     * Colors use the RGBInteger wrapper, which keeps them apart from plain Integers, so
     * getIntegerPref on a color key returns its default.
     */
    public static int getRGBColorPref(String key, int defValue)
    {
        Object val = sPreferences.fPrefs.get(key);
        if ( val != null && (val instanceof RGBInteger) )
            return ((RGBInteger)val).intValue();
        else
            return defValue;
    }

    /**
     * A null defValue is replaced by the shared sDefaultFontStr; getRectStringPref below does the
     * same with sDefaultRectStr.
     */
    public static FontString getFontStringPref(String key, FontString defValue)
    {
        Object val = sPreferences.fPrefs.get(key);
        if ( val != null && (val instanceof FontString) )
            return (FontString)val;
        else
            if (defValue == null)
                defValue = sDefaultFontStr;
            return defValue;
    }

    public static RectString getRectStringPref(String key, RectString defValue)
    {
        Object val = sPreferences.fPrefs.get(key);
        if ( val != null && (val instanceof RectString) )
            return (RectString)val;
        else
            if (defValue == null)
                defValue = sDefaultRectStr;
            return defValue;
    }

    public static java.awt.Color getColorPref(String key, java.awt.Color defValue)
    {
        return PrefsAWT.getColorPref(key,defValue);
    }

    public static java.awt.Font getFontPref(String key, java.awt.Font defValue)
    {
        return PrefsAWT.getFontPref(key,defValue);
    }

    public static java.awt.Rectangle getRectanglePref(String key, java.awt.Rectangle defValue)
    {
        return PrefsAWT.getRectanglePref(key,defValue);
    }

    /**
     * Every setter follows one sequence: reject keys with characters outside printable ASCII,
     * return with no event or save when an equal value of the same class is stored, then remove,
     * put, notify and mark dirty. A value of another class under the key is replaced.
     */
    public static void setBooleanPref(String key, boolean value)
    {
        if (!isKeyValid(key))
            return;
        Object val = sPreferences.fPrefs.get(key);
        if (val != null && (val instanceof Boolean) && ((Boolean)val).booleanValue() == value )
            return;
        // remove marks the table dirty before the put, which also starts the save thread, so by
        // the put the thread exists and PrefsProperties.put takes its lock.
        remove(key);
        sPreferences.fPrefs.put(key, value);
        // Listeners run on the caller's thread before setAsDirty and already see the new value
        // stored.
        notifyListeners(key);
        setAsDirty();
    }

    public static void setDoublePref(String key, double value)
    {
        if (!isKeyValid(key))
            return;

        Object val = sPreferences.fPrefs.get(key);
        // The comparison is on raw bits: 0.0 and -0.0 count as different, and a NaN with the same
        // bit pattern counts as unchanged.
        if (val != null && (val instanceof Long) && ((Long)val).longValue() == Double.doubleToLongBits(value))
            return;
        remove(key);
        // getDoublePref reverses this with Double.longBitsToDouble, so the value comes back
        // exactly after passing through the file's decimal J entry.
        sPreferences.fPrefs.put(key, Double.doubleToLongBits(value));
        notifyListeners(key);
        setAsDirty();
    }

    public static void setIntegerPref(String key, int value)
    {
        if (!isKeyValid(key))
            return;

        Object val = sPreferences.fPrefs.get(key);
        if (val != null && (val instanceof Integer) && ((Integer)val).intValue() == value)
            return;
        remove(key);
        sPreferences.fPrefs.put(key, value);
        notifyListeners(key);
        setAsDirty();
    }

    public static void setStringPref(String key, String value)
    {
        if (!isKeyValid(key))
            return;
        Object val = sPreferences.fPrefs.get(key);
        if (val != null && (val instanceof String) && (val).equals(value))
            return;
        remove(key);
        sPreferences.fPrefs.put(key, value);
        notifyListeners(key);
        setAsDirty();
    }

    public static void setRGBColorPref(String key, int value)
    {
        if (!isKeyValid(key))
            return;

        Object val = sPreferences.fPrefs.get(key);
        // A plain Integer already under the key does not match, so switching a key from an integer
        // to a color replaces it.
        if (val != null && (val instanceof RGBInteger) && ((RGBInteger)val).intValue() == value)
            return;
        remove(key);
        sPreferences.fPrefs.put(key, new RGBInteger(value));
        notifyListeners(key);
        setAsDirty();
    }

    public static void setFontStringPref(String key, FontString value)
    {
        if (!isKeyValid(key))
            return;

        Object val = sPreferences.fPrefs.get(key);
        if (val != null && (val instanceof FontString) && (val).equals(value))
            return;
        remove(key);
        sPreferences.fPrefs.put(key, value);
        notifyListeners(key);
        setAsDirty();
    }

    public static void setRectStringPref(String key, RectString value)
    {
        if (!isKeyValid(key))
            return;
        Object val = sPreferences.fPrefs.get(key);
        if (val != null && (val instanceof RectString) && (val).equals(value))
            return;
        remove(key);
        sPreferences.fPrefs.put(key, value);
        notifyListeners(key);
        setAsDirty();
    }

    public static void setColorPref(String key, java.awt.Color value)
    {
        PrefsAWT.setColorPref(key,value);
    }

    public static void setFontPref(String key, java.awt.Font value)
    {
        PrefsAWT.setFontPref(key,value);
    }

    public static void setRectanglePref(String key, java.awt.Rectangle value)
    {
        PrefsAWT.setRectanglePref(key,value);
    }

    /**
     * Not checked for duplicates: adding the same listener and group twice gives two entries, and
     * each one is notified.
     */
    public static void addListener(PrefListener listener, String group)
    {
        PrefChangeListener notification = new PrefChangeListener(listener,group);
        sPreferences.fListeners.addElement(notification);
    }

    /**
     * Removes only the first entry whose listener and group string are the same objects, compared
     * with == rather than equals, so an equal group string built separately does not match.
     */
    public static void removeListener(PrefListener listener, String group)
    {
        for (int ii = 0; ii < sPreferences.fListeners.size(); ii++)
        {
            if (listener == ((PrefChangeListener)sPreferences.fListeners.elementAt(ii)).getListener() &&
                group == ((PrefChangeListener)sPreferences.fListeners.elementAt(ii)).getString())
            {
                sPreferences.fListeners.removeElementAt(ii);
                break;
            }
        }
    }

    /**
     * Removes every entry for the listener, whatever its group.
     */
    public static void removeListener(PrefListener listener)
    {
        for (int ii = 0; ii < sPreferences.fListeners.size(); ii++)
        {
            if (listener == ((PrefChangeListener)sPreferences.fListeners.elementAt(ii)).getListener())
            {
                sPreferences.fListeners.removeElementAt(ii);
                // Steps back because removeElementAt shifts the next entry into index ii; without
                // it, the second of two adjacent entries for the same listener would be skipped.
                ii--;
            }
        }
    }

    /**
     * Calls each listener whose group is a prefix of key: group "Editor" matches key
     * "EditorSpacesPerTab", and an empty group matches every key. The event names the matching
     * group, not the full key, so a listener learns only that something under its group changed.
     */
    private static void notifyListeners(String key)
    {
        for (int ii = 0; ii < sPreferences.fListeners.size(); ii++)
        {
            String group = ((PrefChangeListener)sPreferences.fListeners.elementAt(ii)).getString();
            // regionMatches returns false when group is longer than key, so such groups are simply
            // not matched.
            if (group.regionMatches(0, key, 0, group.length()))
            {
                PrefEvent ev = new PrefEvent(sPreferences, group, PrefEvent.PREF_CHANGE);
                ((PrefChangeListener)sPreferences.fListeners.elementAt(ii)).getListener().prefChanged(ev);
            }
        }
    }

    // Starts the save thread if needed and marks the prefs as dirty.
    private static void setAsDirty()
    {
        // The thread is created before the flag is set because dirtyPrefs locks it; in the other
        // order the first change would lock a null reference.
        startSavePrefsThread();
        dirtyPrefs();
    }

    /**
     * Sets fDirty under the save lock so it cannot be set midway through a save and then cleared
     * when that save finishes, then moves the thread's deadline forward.
     */
    private static void dirtyPrefs()
    {
        synchronized (sSavePrefsThread)   // not while a save in progress can clear it
        {
            sPreferences.fDirty = true;
        }
        // Always true after setAsDirty, since the lock just above already needs the thread object.
        if (sSavePrefsThread != null)
        {
            sSavePrefsThread.dirty();
        }
    }

    /**
     * Null until the first change creates it, which PrefsProperties.put checks so the load run
     * during class initialization puts without a lock.
     */
    private static SavePrefsThread sSavePrefsThread;
    private static void startSavePrefsThread()
    {
        // Only the first call creates and starts the thread; later calls reuse it.
        if (sSavePrefsThread == null)
        {
            sSavePrefsThread = new SavePrefsThread("Prefs Updater");
            sSavePrefsThread.start();
        }
    }

    /**
    * This is a local class to perform a task in a background thread to save
    * out preference information once a selected amount of time (100 mSecs)
    * has elapsed between prefs changes.
    */
    private static class SavePrefsThread extends Thread
    {
        // 100 ms is the notification period for preference property saving.
        static private final long PERIOD = 100;
        /**
         * Long.MAX_VALUE means no save is pending; dirty replaces it with a deadline and run
         * resets it after saving.
         */
        long fDirtyTime = Long.MAX_VALUE;

        SavePrefsThread(String name)
        {
            super(name);
            // A daemon thread does not keep the JVM running, so changes made within about a second
            // of exit may not be written by this thread unless save is called directly.
            setDaemon(true);
            setPriority(MIN_PRIORITY);
        }

        void dirty()
        {
            synchronized (this)
            {
                // Each change moves the deadline to 100 ms after the latest change.
                fDirtyTime = System.currentTimeMillis() + PERIOD;
            }
        }

        /**
         * Polls once a second: with a change at time 0 the deadline is 100 ms, so the save happens
         * at the first wake after that, up to about one second later; a wake only needs the
         * deadline to have passed.
         */
        public void run()
        {
            while (true)
            {
                try
                {
                    // An interrupt only cuts the sleep short; the loop continues and the thread
                    // never ends.
                    sleep(1000);
                }
                catch (InterruptedException e)
                {
                }
                // Holds the same monitor that save locks, so save's synchronized block reenters it
                // and dirty calls wait until the save is done.
                synchronized (this)
                {
                    if (System.currentTimeMillis() > fDirtyTime)
                    {
                        // Reset before saving so one deadline yields one save; a change arriving
                        // later arms a new one.
                        fDirtyTime = Long.MAX_VALUE;
                        Prefs.save();
                    }
                }
            }
        }
    }

    /***************************
     * Fairly low-level accessors
     **************************/
    private static boolean isKeyValid(String key)
    {
        // Accepts only characters 32 through 126; each bad character prints the key and a stack
        // trace, so a key with two bad characters reports twice, and an empty key passes.
        boolean valid = true;
        for (int ii = 0; ii < key.length(); ii++)
        {
            char c = key.charAt(ii);
            if ( ( c < 32 ) || ( c >= 127 ) )
            {
                System.err.println("Invalid preference key: " + key);
                Thread.dumpStack();
                valid = false;
            }
        }
        return valid;
    }

    /** Magic strings */
    static final FontString sDefaultFontStr = new FontString("F0 12 Dialog");
    /**
     * Fallbacks for the font and rectangle getters; their first letters match the type tags, so
     * savePrefs writes them without adding another tag. These initializers run after the static
     * block above, so code reached from that block sees both fields as null.
     */
    private static final RectString sDefaultRectStr = new RectString("R0 0 0 0");

    /**
     Subclass of Properties. We need this so that we can synchronize on
     the SavePrefsThread object.
     */
    private static class PrefsProperties extends Properties
    {
        /**
         Puts while holding the save thread's lock, once that thread exists.
         @see java.util.Hashtable#put
         */
        public Object put(Object key, Object value)
        {
            // Before the save thread exists, which covers the load run by the static initializer,
            // puts proceed without a lock; afterwards each put waits for any save in progress.
            if (sSavePrefsThread != null)
            {
                Object rval;
                synchronized(sSavePrefsThread)
                {
                    rval = super.put(key, value);
                }
                return rval;
            }
            else
            {
                return super.put(key, value);
            }
        }
    }

    /**
     * Separate wrapper classes let getters tell font and rectangle strings from plain strings and
     * let savePrefs choose the F or R tag.
     */
    static final class FontString extends PrefString
    {
        FontString(String data)
        {
            super(data);
        }
    }

    static final class RectString extends PrefString
    {
        RectString(String data)
        {
            super(data);
        }
    }

    /**
     * Wraps an immutable string; equality and hash use only the text, and equals accepts any
     * PrefString, so a FontString and a RectString with the same text are equal.
     */
    private static class PrefString
    {
        private final String fData;

        PrefString(String data)
        {
            fData = data;
        }

        /**
         * savePrefs reads index 0 of every stored FontString and RectString, so their text must
         * not be empty.
         */
        public char charAt(int ii)
        {
            return fData.charAt(ii);
        }

        public boolean equals(Object o)
        {
            return (o instanceof PrefString) && (fData.equals(((PrefString)o).fData));
        }

        public int length()
        {
            return fData.length();
        }

        public int hashCode()
        {
            return fData.hashCode();
        }

        public String toString()
        {
            return fData;
        }
    }

    /***************************
     * Private wacky low-level stuff
     **************************/
    private static byte[] sBuf21 = new byte[21];

    /**
     * Writes one comment line with the header, one with the current date, then one key=value line
     * per entry in the table's enumeration order, which is not sorted. Number output goes through
     * the shared static sBuf21.
     */
    private void savePrefs(OutputStream out, String header) throws IOException
    {
        if (header != null)
        {
            out.write('#');
            writeString(out, header, 0);
            out.write('\n');
        }
        out.write('#');
        writeString(out, (new java.util.Date()).toString(), 0);
        out.write('\n');

        Enumeration keys = fPrefs.keys();
        while (keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            // Keys use type 0: no tag, and printable backslashes are written single; non-printable
            // characters are still escaped.
            int type = 0;

            writeString(out, key, type);
            out.write('=');

            Object prefValue = fPrefs.get(key);
            // Booleans are written whole from the byte tables, tag included, giving Btrue or
            // Bfalse.
            if (prefValue instanceof Boolean)
            {
                if (((Boolean)prefValue).booleanValue())
                    out.write(BOOLEAN_TRUE);
                else
                    out.write(BOOLEAN_FALSE);
            }
            else if (prefValue instanceof String)
            {
                type = 'S';
                writeString(out, (String)prefValue, type);
            }
            else if (prefValue instanceof Integer)
            {
                type = 'I';
                writeInt(out, ((Integer)prefValue).intValue(), type);
            }
            else if (prefValue instanceof Long)
            {
                type = 'J';
                // Doubles arrive here as their Long bits and are written in decimal after J.
                writeLong(out, ((Long)prefValue).longValue(), type);
            }
            else if (prefValue instanceof RGBInteger)
            {
                type = 'C';
                writeInt(out, ((RGBInteger)prefValue).intValue(), type);
            }
            else if (prefValue instanceof FontString)
            {
                // Text that already begins with F is written as is, since its first character
                // serves as the tag; loadPrefs reads that F as the type and readString puts it
                // back at the front, so the default font string reads back equal.
                type = (((FontString)prefValue).charAt(0) == 'F') ? 0 : 'F';
                writeString(out, ((FontString)prefValue).toString(), type);
            }
            else if (prefValue instanceof RectString)
            {
                type = (((RectString)prefValue).charAt(0) == 'R') ? 0 : 'R';
                writeString(out, ((RectString)prefValue).toString(), type);
            }

            // A value of any other class leaves just the key and = on the line.
            out.write('\n');
        }
    }

    /**
     * Parses the format savePrefs writes into fPrefs without clearing it first, so entries add to
     * or replace what is there; load clears beforehand. Synchronized on the instance, while each
     * put also takes the save thread's lock once that thread exists.
     */
    public synchronized void loadPrefs(InputStream in) throws IOException
    {
        int ch;
        // One buffer is reused for each key and value; the key is copied to a String before the
        // value overwrites it.
        CharBuffer sbuf = new CharBuffer(80, 80);

        ch = in.read();
        while (ch >= 0)
        {
            switch (ch)
            {
                // Blanks and line ends between entries are skipped one character at a time.
                case '\n':
                case 13: /* Carriage return */
                case ' ':
                case '\t':
                    ch = in.read();
                    break;

                // Lines starting with # or ! are comments, including the header and date lines
                // savePrefs writes.
                case '#':
                case '!':
                    do
                        ch = in.read();
                    while ((ch >= 0) && (ch != '\n') && (ch != 13));
                    break;

                default:
                    sbuf.setSize(0, false);
                    int count = 0;
                    // Keys end at =, :, a blank or a line end.
                    final int MAX_PROPERTY_NAME_LENGTH = 128;
                    while ((ch >= 0) && (ch != '=') && (ch != ':') && (ch != ' ')
                        && (ch != '\t') && (ch != '\n') && (ch != 13)
                        && (count < MAX_PROPERTY_NAME_LENGTH))
                    {
                        sbuf.append((char)ch);
                        ch = in.read();
                        count++;
                    }
                    // A key reaching 128 characters drops the rest of its line, value included.
                    if (count == MAX_PROPERTY_NAME_LENGTH)
                    {
                        do
                            ch = in.read();
                        while ((ch >= 0) && (ch != '\n') && (ch != 13));
                        break;
                    }
                    /* Skip white space, then skip '=' or ':' */
                    while ((ch == ' ') || (ch == '\t'))
                        ch = in.read();
                    // The separator is optional, so a key followed only by blanks and the tagged
                    // value also parses.
                    if ((ch == '=') || (ch == ':'))
                        ch = in.read();
                    // Copied now because the value is read into the same buffer.
                    String key = sbuf.toString();

                    // The character right after the separator is the type tag, with no blank
                    // allowed before it; ch then moves to the first value character.
                    int type = ch;
                    ch = in.read();
                    Object prop = null;
                    switch (type)
                    {
                        /*
                         * the first character of the value ("S", "I", "B",
                         * etc.) tells us the value type.
                         */
                        case 'S':
                            // Strings are read with escape handling up to the line end; type 0
                            // means no tag is put back into the buffer.
                            ch = readString(in, sbuf, ch, 0);
                            prop = sbuf.toString();
                            break;

                        case 'I':
                            ch = readValue(in, sbuf, ch);
                            // parseInt returns 0 for bad digits or overflow rather than throwing;
                            // readValue has already dropped anything after the first blank.
                            prop = new Integer(parseInt(sbuf.getRawBuf(), sbuf.length(), 10));
                            break;

                        case 'J':
                            ch = readValue(in, sbuf, ch);
                            // Long bits for doubles; parseLong follows the same rules as parseInt.
                            prop = new Long(parseLong(sbuf.getRawBuf(), sbuf.length(), 10));
                            break;

                        case 'C':
                            ch = readValue(in, sbuf, ch);
                            prop = new RGBInteger(parseInt(sbuf.getRawBuf(), sbuf.length(), 10));
                            break;

                        case 'F':
                            // Passing the tag makes readString start the buffer with F, restoring
                            // the text savePrefs wrote.
                            ch = readString(in, sbuf, ch, type);
                            prop = new FontString(sbuf.toString());
                            break;

                        case 'R':
                            ch = readString(in, sbuf, ch, type);
                            prop = new RectString(sbuf.toString());
                            break;

                        case 'B':
                            ch = readValue(in, sbuf, ch);
                            // Any token other than true in any letter case, including an empty
                            // one, is stored as false.
                            prop = parseBoolean(sbuf.getRawBuf(), sbuf.length());
                            break;
                    }
                    // An unknown tag stores nothing, and what is left of that line is not consumed
                    // here, so the outer loop reads it as further input.
                    if (prop != null)
                        fPrefs.put(key, prop);
                    break;
            }
        }
    }

    /**
     * Reads one blank-delimited token into buf after skipping leading blanks and returns the
     * character that ended it, or -1 at end of input, leaving the rest of the line unread.
     */
    private static int readToken(InputStream in, CharBuffer buf, int c) throws IOException
    {
        while ((c >= 0) && ((c == ' ') || (c == '\t')))
            c = in.read();
        buf.setSize(0, false);
        while ((c >= 0) && (c != '\n') && (c != 13) && (c != ' ') && (c != '\t'))
        {
            buf.append((char)c);
            c = in.read();
        }
        return c;
    }

    /**
     * Like readToken, but then discards the rest of the line, so trailing text after a number or
     * boolean is ignored; the returned character is a line end or -1, which the outer loop skips.
     */
    private static int readValue(InputStream in, CharBuffer buf, int c)
        throws IOException
    {
        while ((c >= 0) && ((c == ' ') || (c == '\t')))
            c = in.read();
        buf.setSize(0, false);
        while ((c >= 0) && (c != '\n') && (c != 13) && (c != ' ') && (c != '\t'))
        {
            buf.append((char)c);
            c = in.read();
        }
        while ((c >= 0) && (c != '\n') && (c != 13))
            c = in.read();
        return c;
    }

    /**
     * Reads to the line end into buf, starting with the tag when type is nonzero, and decodes
     * escapes: backslash t, n and r become control characters, backslash u takes hex digits, a
     * backslash before a line end joins the next line without its leading blanks, and a backslash
     * before any other character keeps that character. Returns the character after the value, a
     * line end or -1.
     */
    static int readString(InputStream in, CharBuffer buf, int c, int type)
        throws IOException
    {
        // Blanks before the value are dropped, so a value line S followed by two blanks and abc
        // reads as abc.
        while ((c >= 0) && ((c == ' ') || (c == '\t')))
            c = in.read();
        buf.setSize(0, false);
        if (type != 0)
            buf.append((char)type);
        while ((c >= 0) && (c != '\n') && (c != 13))
        {
            // next is the character to continue with, read ahead so escape cases can consume extra
            // input.
            int next = 0;
            if (c == '\\')
            {
                c = in.read();
                switch (c)
                {
                    case 't':
                        c = '\t';
                        next = in.read();
                        break;
                    case 'n':
                        c = '\n';
                        next = in.read();
                        break;
                    case 'r':
                        c = '\r';
                        next = in.read();
                        break;

                    // Nothing is appended; c becomes the first non-blank character of the next
                    // line and the loop goes on, so a, backslash, line end, blanks and b read as
                    // ab.
                    case '\n':
                        /* line continuation: skip leading blanks of the next line */
                        while (true)
                        {
                            c = in.read();
                            if (c == ' ' || c == '\t')
                            { /* skip blanks */
                            }
                            else
                            {
                                break;
                            }
                        }
                        continue;

                    // After backslash and carriage return, a following line feed or blank leads to
                    // skipping the next line's leading blanks; any other character becomes c and
                    // is handled on the next pass.
                    case 13:
                        c = in.read();
                        if (c == '\n' || c == ' ' || c == '\t')
                        {
                            while (true)
                            {
                                c = in.read();
                                if (c == ' ' || c == '\t')
                                { /* skip blanks */
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }
                        continue;

                    /*
                     * Unicode escape: any number of 'u's followed by up to
                     * four hex digits.
                     */
                    case 'u':
                        // Trace for backslash u0041: the u is skipped, digits 0, 0, 4, 1 give num
                        // 0x41, and A is appended. Each pass reads next before testing the digit,
                        // so after four digits next is the character following the escape.
                        int num = 0;
                        int digitChar;
                        do
                            digitChar = in.read();
                        while (digitChar == 'u');

                        for (int ii = 0; ii < 4; ii++)
                        {
                            next = in.read();
                            /* Next digit */
                            if (digitChar <= '9' && digitChar >= '0')
                            {
                                num = (num << 4) + (digitChar - '0');
                            }
                            else if (digitChar >= 'a' && digitChar <= 'f')
                            {
                                num = (num << 4) + 10 + (digitChar - 'a');
                            }
                            else if (digitChar >= 'A' && digitChar <= 'F')
                            {
                                num = (num << 4) + 10 + (digitChar - 'A');
                            }
                            else
                            {
                                // A non-hex character ends the escape with the digits read so far;
                                // that character was held in digitChar and is not appended, and
                                // reading resumes at next, the character after it, so backslash
                                // u41zq gives Aq.
                                break;
                            }
                            digitChar = next;
                        }
                        c = num;
                        break;

                    // Any other escaped character, such as = or a backslash, is kept as itself.
                    default:
                        next = in.read();
                }
            }
            else
                next = in.read();
            buf.append((char)c);
            c = next;
        }
        return c;
    }

    /**
     * Parses len characters of s from start, bounded by the end of s. Digits are gathered as a
     * negative number because the negative range is one larger, so -2147483648 parses; a bad digit
     * or an overflow gives 0.
     */
    static int parseInt(String s, int start, int len, int radix)
    {
        int result = 0;
        boolean negative = false;
        int i = start;
        int end = Math.min(s.length(), start + len);
        int limit;
        int multmin;
        int digit;

        if (end > 0)
        {
            if (s.charAt(i) == '-')
            {
                negative = true;
                limit = Integer.MIN_VALUE;
                i++;
            }
            else
            {
                limit = -Integer.MAX_VALUE;
            }
            // multmin is the most negative value that can still be multiplied by radix without
            // passing limit.
            multmin = limit / radix;
            if (i < end)
            {
                digit = Character.digit(s.charAt(i++), radix);
                if (digit < 0)
                {
                    /* invalid first digit: stop parsing, the result stays 0 */
                    i = end;
                }
                else
                {
                    result = -digit;
                }
            }
            while (i < end)
            {
                digit = Character.digit(s.charAt(i++), radix);
                if (digit < 0)
                {
                    result = 0;
                    break;
                }
                // Overflow trace for 2147483648: after nine digits result is -214748364, not below
                // multmin; times 10 gives -2147483640, which is below limit + 8 = -2147483639, so
                // the result is 0.
                if (result < multmin)
                {
                    result = 0;
                    break;
                }
                result *= radix;
                if (result < limit + digit)
                {
                    result = 0;
                    break;
                }
                result -= digit;
            }
        }
        /* the digits are accumulated as a negative number */
        return negative ? result : -result;
    }

    /**
     * Case-insensitive match of exactly the four characters true; only the first length characters
     * of the raw buffer are looked at, whatever follows them.
     */
    private static boolean parseBoolean(char[] c, int length)
    {
        return length == 4 && (c[0] == 't' || c[0] == 'T') && (c[1] == 'r' || c[1] == 'R') &&
            (c[2] == 'u' || c[2] == 'U') && (c[3] == 'e' || c[3] == 'E');
    }

    /**
     * Same steps as the String version, over the first len characters of the buffer from
     * CharBuffer.getRawBuf, so no String is built per number. Example: 123 accumulates -1, -12,
     * -123, and the sign flip returns 123.
     */
    static private int parseInt(char[] c, int len, int radix)
    {
        int result = 0;
        boolean negative = false;
        int i = 0;
        int limit;
        int multmin;
        int digit;

        if (len > 0)
        {
            if (c[i] == '-')
            {
                negative = true;
                limit = Integer.MIN_VALUE;
                i++;
            }
            else
            {
                limit = -Integer.MAX_VALUE;
            }
            multmin = limit / radix;
            if (i < len)
            {
                digit = Character.digit(c[i++], radix);
                if (digit < 0)
                {
                    /* invalid first digit: stop parsing, the result stays 0 */
                    i = len;
                }
                else
                {
                    result = -digit;
                }
            }
            while (i < len)
            {
                digit = Character.digit(c[i++], radix);
                if (digit < 0)
                {
                    result = 0;
                    break;
                }
                if (result < multmin)
                {
                    result = 0;
                    break;
                }
                result *= radix;
                if (result < limit + digit)
                {
                    result = 0;
                    break;
                }
                result -= digit;
            }
        }
        /* the digits are accumulated as a negative number */
        return negative ? result : -result;
    }

    /**
     * Long version for double bit patterns; a negative double has a negative bit pattern, written
     * with a leading minus, and Long.MIN_VALUE parses thanks to the negative accumulation.
     */
    static private long parseLong(char[] c, int len, int radix)
    {
        long result = 0;
        boolean negative = false;
        int i = 0;
        long limit;
        long multmin;
        int digit;

        if (len > 0)
        {
            if (c[i] == '-')
            {
                negative = true;
                limit = Long.MIN_VALUE;
                i++;
            }
            else
            {
                // With the limit at -Long.MAX_VALUE, an unsigned 9223372036854775808 overflows and
                // gives 0.
                limit = -Long.MAX_VALUE;
            }
            multmin = limit / radix;
            if (i < len)
            {
                digit = Character.digit(c[i++], radix);
                if (digit < 0)
                {
                    /* invalid first digit: stop parsing, the result stays 0 */
                    i = len;
                }
                else
                {
                    result = -digit;
                }
            }
            while (i < len)
            {
                digit = Character.digit(c[i++], radix);
                if (digit < 0)
                {
                    result = 0;
                    break;
                }
                if (result < multmin)
                {
                    result = 0;
                    break;
                }
                result *= radix;
                if (result < limit + digit)
                {
                    result = 0;
                    break;
                }
                result -= digit;
            }
        }
        /* the digits are accumulated as a negative number */
        return negative ? result : -result;
    }

    /**
     * Write out an integer: the type character, if any, followed by the
     * decimal digits of the number.
     */
    private static void writeInt(OutputStream out, int val, int type) throws IOException
    {
        // sBuf21 holds the tag, a sign and up to 19 digits, which is exactly enough for
        // Long.MIN_VALUE; it is one static buffer shared by both number writers.
        int off = 0;

        if (type != 0)
        {
            sBuf21[0] = (byte)type;
            off = 1;
        }

        // intToBytes returns the index after the last digit, which is also the byte count to write
        // from 0 because the tag sits at index 0.
        int end = intToBytes(sBuf21, off, val);

        out.write(sBuf21, 0, end);
    }

    /**
     * Write out a long. The format of a long is the same as the format of an
     * integer.
     */
    private static void writeLong(OutputStream out, long val, int type) throws IOException
    {
        int off = 0;

        if (type != 0)
        {
            sBuf21[0] = (byte)type;
            off = 1;
        }

        int end = longToBytes(sBuf21, off, val);

        out.write(sBuf21, 0, end);
    }

    /**
     * Uppercase hex digits for the backslash u escapes written by writeString.
     */
    private static byte[] hexDigit = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
        'E', 'F' };

    /**
     * Complete boolean values, type tag included, in the form loadPrefs expects right after the
     * separator.
     */
    private static final byte[] BOOLEAN_TRUE = { 'B', 't', 'r', 'u', 'e' };
    private static final byte[] BOOLEAN_FALSE = { 'B', 'f', 'a', 'l', 's', 'e' };

    /**
     * Writes the optional tag, then printable ASCII as is and everything else as an escape. With a
     * nonzero type a backslash is doubled so readString reads it back as one; with type 0 it is
     * written single. Other characters become backslash u and four hex digits, for example 0x00E9
     * becomes backslash u00E9, and a character beyond 16 bits is written as two escapes, one per
     * surrogate.
     */
    private static void writeString(OutputStream out, String str, int type)
        throws IOException
    {
        int n = str.length();
        if (type != 0)
            out.write((byte)type);

        for (int i = 0; i < n; i++)
        {
            char c = str.charAt(i);
            if ((c >= 32) && (c < 127))
            {
                if ((type != 0) && (c == '\\'))
                    out.write('\\');
                out.write((byte)c);
            }
            else
            {
                switch (c)
                {
                    case '\t':
                        out.write('\\');
                        out.write('t');
                        break;
                    case '\n':
                        out.write('\\');
                        out.write('n');
                        break;
                    case '\r':
                        out.write('\\');
                        out.write('r');
                        break;
                    case '\\':
                        out.write('\\');
                        out.write('\\');
                        break;
                    default:
                        out.write('\\');
                        out.write('u');
                        out.write(hexDigit[(c >> 12) & 0xf]);
                        out.write(hexDigit[(c >> 8) & 0xf]);
                        out.write(hexDigit[(c >> 4) & 0xf]);
                        out.write(hexDigit[c & 0xf]);
                        break;
                }
            }
        }
    }

    /**
     * Writes the decimal form of in at off and returns the index after it: digits go in least
     * significant first, followed by any minus sign, then the range is reversed.
     */
    private static int intToBytes(byte[] bytes, int off, int in)
    {
        int cur = off;
        // For Integer.MIN_VALUE negation overflows and work stays negative; Math.abs on the
        // remainder, -8 on the first pass, still gives the right digit, and division moves toward
        // zero, so the loop ends normally.
        int work = in < 0 ? -in : in;
        /* digits are written least significant first, then reversed */

        do
        {
            bytes[cur++] = (byte)(Math.abs(work % 10) + '0');
            work /= 10;
        }
        while (work != 0);
        if (in < 0)
            bytes[cur++] = '-';

        /* swap bytes */
        int mid = off + ((cur-off) >> 1);
        // Example with off 1 and in 120: digits 0, 2, 1 fill indexes 1 to 3, cur is 4, mid is 2,
        // and one swap of indexes 1 and 3 gives 120.
        for (int ii=off; ii<mid; ++ii) {
            int tgt = cur - ii + off - 1;
            byte tmp = bytes[ii];
            bytes[ii] = bytes[tgt];
            bytes[tgt] = tmp;
        }
        
        return cur;
    }

    /**
     * Same as intToBytes for longs, producing up to 19 digits plus a sign.
     */
    private static int longToBytes(byte[] bytes, int off, long in)
    {
        int cur = off;
        // Long.MIN_VALUE stays negative after negation and is handled through Math.abs as in
        // intToBytes.
        long work = in < 0 ? -in : in;
        /* digits are written least significant first, then reversed */

        do
        {
            bytes[cur++] = (byte)(Math.abs(work % 10) + '0');
            work /= 10;
        }
        while (work != 0);
        if (in < 0)
            bytes[cur++] = '-';

        /* swap bytes */
        int mid = off + ((cur-off) >> 1);
        for (int ii=off; ii<mid; ++ii) {
            int tgt = cur - ii + off - 1;
            byte tmp = bytes[ii];
            bytes[ii] = bytes[tgt];
            bytes[tgt] = tmp;
        }
        
        return cur;
    }
}
