package com.mathworks.services;

import com.mathworks.util.CharBuffer;
import com.mathworks.util.FileUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Prefs class for getting/setting persistent preferences. Preferences are stored in boolean,
 * double (Long), integer, string, FontString, and RectString types. Any settings which need to
 * be shared between Java and C code should use the basic types and the C code should use only
 * these basic types. For Java only code, AWT specific preferences can be stored in Color, Font,
 * and Rectangle types (these are stored in the same basic types).
 */
public class Prefs 
{
    // Native methods for getting the preference directories
    private static native String nativeGetPreferencesDirectory();
    private static native String nativeGetPreviousPreferencesDirectory();
    private static native String nativeGetTimestampFileName();


    //----------------------------------------------------------------------
    // public property headings and parameter names
    //----------------------------------------------------------------------
    // CodePad preferences...
    public static final String CODEPAD                 = "Codepad";
    public static final String COMMAND_WINDOW          = "CommandWindow";
    public static final String SESSION_SIZE            = "SessionSize";
    public static final String MIN_SESSION_SIZE        = "MinSessionSize";
    public static final String TAB_COMPLETION          = "TabCompletion";
    public static final String MAX_COMPLETIONS         = "MaxCompletions";
    public static final String WRAP_LINES              = "WrapLines";
    public static final String PRINT_OPTIONS           = "PrintOptions";
    public static final String TEXT_FONT               = "TextFont";
    public static final String HEADER_FONT             = "HeaderFont";
    public static final String LINE_NUMBER_FONT        = "LineNumberFont";
    public static final String HISTORY_OPTIONS         = "HistoryOptions";
    public static final String TAB_NARROWS             = "TabNarrows";
    public static final String COMMAND_HISTORY         = "CommandHistory";
    public static final String SAVE_LINES              = "SaveLines";
    public static final String EDITOR                  = "Editor";
    public static final String BUILTIN_EDITOR          = "BuiltinEditor";
    public static final String OTHER_EDITOR            = "OtherEditor";
    public static final String SHOW_TOOLBAR            = "ShowToolbar";
    public static final String SHOW_LINE_NUMBERS       = "ShowLineNumbers";
    public static final String GRAPHICAL_DEBUGGING     = "GraphicalDebugging";
    public static final String SYNTAX_HIGHLIGHTING     = "SyntaxHighlighting";
    public static final String KEY_BINDING_SCHEME      = "KeyBindingScheme";
    public static final String INLINE_DEBUGGER         = "InlineDebugger";
    public static final String TAB_MODE                = "TabMode";
    public static final String SOURCE_CONTROL_SYSTEM   = "SourceControlSystem";
    public static final String SPACES_PER_TAB          = "SpacesPerTab";
    public static final String EDITOR_FONT             = "Font";
    public static final String BACKGROUND_COLOR        = "BackgroundColor";
    public static final String TEXT_COLOR              = "TextColor";
    public static final String USE_DESKTOP_FONT        = "UseDesktopFont";
    public static final String RELOAD_FILES            = "ReloadFiles";
    public static final String SAVE_WINDOWPOS          = "SaveWindowPos";
    public static final String DATATIPS                = "EnableDataTips";

    // ColorPref preferences...
    public static final String SYNTAX_COLOR = "Syncolor";

    // Molertris preferences
    public static final String MOLERTRIS  = "Molertris";
    public static final String HIGH_SCORE = "Highscore";


    // GlobalPref preferences...
    public static final String GENERAL         = "General";

    public static final String ECHO_ON         = "EchoOn";
    public static final String NUMERIC_FORMAT  = "NumFormat2";
    public static final String NUMERIC_DISPLAY = "NumDisplay";
    public static final String EIGHTY_COLUMNS  = "EightyColumns";
    public static final String SHOW_TOOLTIPS   = "ShowTooltips";

    public static final String USE_TOOLBOX_CACHE = "UseToolboxCache";

    public static final String USE_TOOLBOX_CACHE_DIAG = "UseToolboxCacheDiag";
    public static final String USE_PCODE_CACHE = "UsePCodeCache";
    
    // PrintPref preferences
    public static final String PRINTING           = "General";
    public static final String USE_DEFAULT_COLORS  = "UseDefaultColors";
    public static final String USE_BLACK_AND_WHITE = "UseBlackAndWhite";

    // ArrayPref preferences
    public static final String ARRAY_EDITOR = "ArrayEditor";
    public static final String FONT        = "Font";
    public static final String FORMAT      = "Format";
    public static final String EXTERNAL    = "External";
    public static final String DOCK_PATH   = "DockPath";
    public static final String RETURN_MODE = "ReturnMode";

    // WindowPref preferences
    public static final String INSPECTOR     = "Inspector";
    public static final String WINDOW_BOUNDS = "WindowBounds";

    // BrowserPref preferences
    public static final String FILEBROWSER         = "FileBrowser";
    public static final String SHOW_LAST_MODIFIED  = "ShowLastModifiedDates";
    public static final String SHOW_DESCRIPTIONS   = "ShowDescriptions";
    public static final String SHOW_COMMENT_BLOCK  = "ShowCommentBlock";
    public static final String ALWAYS_SHOW_CWD     = "AlwaysShowCWD";
    public static final String FILTER              = "Filter";
    public static final String FIVE_COLUMN_WIDTHS  = "FiveColumnWidths";
  
    // HelpPref preferences
    public static final String HELP                     = "Help";
    public static final String ICEVERSION               = "IceBrowserVersion_R13";
    public static final String DOCROOT                  = "DocRoot";
    public static final String SOURCE_TYPE              = "DocSourceType";
    public static final String LOCAL_DIR                = "LocalDirectory_R13";
    public static final String CDROM_DIR                = "CDROMDirectory";
    public static final String PDF_READER               = "PDF_Reader";
    public static final String HTML_BROWSER_FIXED_FONT  = "HTML_Browser_FixedFont_R13";
    public static final String HTML_BROWSER_PROP_FONT   = "HTML_Browser_ProportionalFont_R13";
    public static final String AUTOSYNC_CONTENTS        = "AutosyncContents";
    public static final String NAVIGATOR_FONT           = "NavigatorFont";
    public static final String SELECTED_PRODUCTS        = "SelectedProducts";
    public static final String INDEX_SHOWALLPRODUCTS    = "IndexShowAllProducts";
    public static final String SEARCH_SHOWALLPRODUCTS   = "SearchShowAllProducts";
    public static final String FORWARD_TAB              = "ForwardTab";
    public static final String SHOW_NAVIGATOR           = "ShowNavigator";

    // Workspace browser
    public static final String WORKSPACEBROWSER   = "WorkspaceBrowser";
    public static final String SORT_COLUMN        = "SortColumn";
    public static final String SORT_ASCENDING     = "SortAscending";
    public static final String CLEAR_CONFIRM      = "ClearConfirmation";

    public static final String ALLOW_EDIT    = "AllowEditing";
    public static final String EDIT_LIMIT    = "EditLimit";
    public static final String ALLOW_EXPAND  = "AllowExpansion";
    public static final String EXPAND_LIMIT  = "ExpansionLimit";

    

    //----------------------------------------------------------------------
    // Internal constants
    //----------------------------------------------------------------------

    // Default preferences file header and name.
    private static final String sPropFileName   = "matlab.prf";
    private static final String sPropFileHeader = "MATLAB Preferences";

    // Previous Directory, assumed to be "0" until it is refreshed
    private static String sPreviousDirectory = "0";
     
    // Flag for Properties for write out msg once and only once
    private static boolean sFirstPropDirRequest = true;

    //----------------------------------------------------------------------
    // Internal variables
    //----------------------------------------------------------------------

    // The single instance of Prefs
    private static Prefs sPreferences = null;

    // Instance Variables
    private PrefsProperties fPrefs = new PrefsProperties();
    private Vector fListeners = new Vector();
    private boolean fDirty;

    // Preference thread to resave prefs at a throttled rate
    private static SavePrefsThread sSavePrefsThread;
    
    // Error messages
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.services.resources.RES_Services");

    //----------------------------------------------------------------------
    // Public interface
    //----------------------------------------------------------------------

    /**
     * Returns the system dependent preferences directory, creating it if
     * needed, or null if there is not a standard preferences directory
     * for this system.
     */
    public static String getPropertyDirectory() 
    {
        // Call the native code to get the property directory
        String directory = nativeGetPreferencesDirectory();

        // Create the directory if it isn't there
        if (directory == null) {
          // The missing-directory message is printed only on the first call.
          if (sFirstPropDirRequest == true) {
            System.err.println(sRes.getString("NoPreferenceDirectory"));
            sFirstPropDirRequest = false;
          } // endif

        } else {                               // directory is not null
          File f = new File(directory);

          // Directory does not exist, create it and all necessary parents
          if (f.exists() == false) {
            f.mkdirs();
          } // endif
        } // endif

        // Return the directory
        return directory;
    }



    /**
     * Returns the name of the previous matlab property directory
     * which is located in a system dependent preferences directory, 
     * or null if no previous directory is available.
     * The value is read once and cached; the timestamp file in the
     * current preferences directory is deleted on that first read.
     */
    public static synchronized String getPreviousPropertyDirectory() 
    {
      // If we have never checked the previous directory check it,
      // otherwise return the value from last time.
      if (sPreviousDirectory == "0") {
        // Call the native code to get the property directory
        sPreviousDirectory = nativeGetPreviousPreferencesDirectory();

        // We have a previous directory, check if that file exists
        if (sPreviousDirectory != null) {
          // The timestamp file is looked for in the current preferences directory, not the
          // previous one.
          File timestampFile = new File(nativeGetPreferencesDirectory()     +
                                        System.getProperty("file.separator") +
                                        nativeGetTimestampFileName());

          // If the timestamp file exists, delete it. If it doesn't,
          // return null as an error code.
          if (timestampFile.exists() == true && timestampFile.isFile() == true) {
            timestampFile.delete();
          } else {
            // A null result is cached as well, so the native lookup runs only once.
            sPreviousDirectory = null;
          } // endif

        } // endif

      } // endif

      // Return the previous preferences directory
      return sPreviousDirectory;
    }



    /** Returns the name of the matlab preferences file. */
    public static String getPropertyFileName()
    {
        return sPropFileName;
    }
       
    /** Returns the header of the matlab preferences file. */
    public static String getPropertyFileHeader()
    {
        return sPropFileHeader;
    }
       
    /**
     * Load matlab preferences file from the canonical system and directory.
     */
    public static void load()
    {
        InputStream propIn = null;
        // Cleared first, so a missing or unreadable file leaves no prefs at all. Entries read
        // before an error are kept.
        sPreferences.fPrefs.clear();
        try {
            // getPropertyDirectory can return null; File then uses the name alone, relative to the
            // working directory.
            File propFile = new File(getPropertyDirectory(), sPropFileName);
            if (propFile.exists() && propFile.isFile()) {
                propIn = new FileInputStream(propFile);
                sPreferences.loadPrefs(propIn);
            }
        } catch (Exception e) {
            e.printStackTrace();
            
        } finally {
            if (propIn != null) {
                try {
                    propIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Save matlab preferences file to a canonical system and directory.
     */
    public static void save()
    {
        File propFile = new File(getPropertyDirectory(), sPropFileName);
        // A missing file reports canWrite() as false, so it is created first. If creating it
        // fails, nothing is saved.
        if (sPreferences.fDirty && !propFile.canWrite()) {
            try {
                propFile.createNewFile();
            } catch (IOException e) {
                return;
            }
        }
        if (sPreferences.fDirty && propFile.canWrite()) {
          // Same monitor as PrefsProperties.put and dirtyPrefs, so no change lands while the table
          // is being written.
          synchronized (sSavePrefsThread) {
            String name = System.getProperties().getProperty("user.name");
            if (name!=null && name.equals("batserve"))
                return; // don't save the batch server user's preferences...
            OutputStream propOut = null;
            try {
                propOut = new FileOutputStream(propFile);
                sPreferences.savePrefs(propOut, getPropertyFileHeader());
                // Cleared only after savePrefs returns without throwing; a failed write leaves the
                // prefs dirty.
                sPreferences.fDirty = false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (propOut != null) {
                    try {
                        propOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
          }
        }
    }
    

    //----------------------------------------------------------------------
    // Public interface to Prefs
    //----------------------------------------------------------------------

    /** Returns whether or not a preference exists. */
    public static boolean exists(String theString)
    {
        return sPreferences.fPrefs.containsKey(theString);
    }

    /** Removes a preference if it exists. */
    public static void remove(String theString)
    {
        if (sPreferences.fPrefs.containsKey(theString)) {
            sPreferences.fPrefs.remove(theString);
        }
    }
    
    
    /**
     * Methods for getting preferences that don't have valid defaults
     * or that can be nulls.
     */
    public static boolean getBooleanPref(String theString) 
    {
        // Defaults for the one-argument getters are false, 0, 0.0, "", black, "F0 12 Dialog" and
        // "R0 0 0 0".
        return getBooleanPref(theString, false);
    }
    public static double getDoublePref(String theString)
    {
        return getDoublePref(theString, 0);
    }
    public static int getIntegerPref(String theString)
    {
        return getIntegerPref(theString, 0);
    }
    public static String getStringPref(String theString)
    {
        return getStringPref(theString, "");
    }
    public static int getRGBColorPref(String theString)
    {
        return getRGBColorPref(theString, Color.black.getRGB());
    }
    public static Prefs.FontString getFontStringPref(String theString)
    {
        return getFontStringPref(theString, sDefaultFontStr);
    }
    public static Prefs.RectString getRectStringPref(String theString)
    {
        return getRectStringPref(theString, sDefaultRectStr);
    }
    public static Color getColorPref(String theString) 
    {
        return PrefsAWT.getColorPref(theString);
    }
    public static Font getFontPref(String theString) 
    {
        return PrefsAWT.getFontPref(theString);
    }
    public static Rectangle getRectanglePref(String theString) 
    {
        return PrefsAWT.getRectanglePref(theString);
    }


    /**
     * Method to get a preference of each type. Each method takes the name of the
     * preference as a string and a default value.
     */
    public static boolean getBooleanPref(String theString, boolean theDefault)
    {
        // A value stored under this key with another type is ignored and the default is returned.
        Object aPref = sPreferences.fPrefs.get(theString);
        if (aPref != null && aPref instanceof Boolean) {
            return ((Boolean)aPref).booleanValue();
        }
        return theDefault;
    }
    public static double getDoublePref(String theString, double theDefault) 
    {
        Object aPref = sPreferences.fPrefs.get(theString);
        if (aPref != null && aPref instanceof Long) {
            // Doubles are stored as a Long holding their IEEE 754 bits; 1.0 is stored as
            // 4607182418800017408.
            return Double.longBitsToDouble(((Long)aPref).longValue());
        }
        return theDefault;
    }
    public static int getIntegerPref(String theString, int theDefault)
    {
        Object aPref = sPreferences.fPrefs.get(theString);
        if (aPref != null && aPref instanceof Integer) {
            return ((Integer)aPref).intValue();
        }
        return theDefault;
    }
    public static String getStringPref(String theString, String theDefault) 
    {
        Object aPref = sPreferences.fPrefs.get(theString);
        if (aPref != null && aPref instanceof String) {
            return (String)aPref;
        }
        return theDefault;
    }
    public static int getRGBColorPref(String theString, int theDefault) 
    {
        Object aPref = sPreferences.fPrefs.get(theString);
        if (aPref != null && aPref instanceof RGBInteger) {
            return ((RGBInteger)aPref).intValue();
        }
        return theDefault;
    }
    public static FontString getFontStringPref(String theString, FontString theDefault) 
    {
        Object aPref = sPreferences.fPrefs.get(theString);
        if (aPref != null && aPref instanceof FontString) {
            return (FontString)aPref;
        }
        // A null default falls back to "F0 12 Dialog", so this never returns null.
        return theDefault != null ? theDefault : sDefaultFontStr;
    }
    public static RectString getRectStringPref(String theString, RectString theDefault) 
    {
        Object aPref = sPreferences.fPrefs.get(theString);
        if (aPref != null && aPref instanceof RectString) {
            return (RectString)aPref;
        }
        return theDefault != null ? theDefault : sDefaultRectStr;
    }
    public static Color getColorPref(String theString, Color theDefault) 
    {
        return PrefsAWT.getColorPref(theString, theDefault);
    }
    public static Font getFontPref(String theString, Font theDefault) 
    {
        return PrefsAWT.getFontPref(theString, theDefault);
    }
    public static Rectangle getRectanglePref(String theString, Rectangle theDefault) 
    {
        return PrefsAWT.getRectanglePref(theString, theDefault);
    }
    
    /**
     * Set the value of a preference. If it is different, persist the change
     * and notify anyone listening.
     */
    public static void setBooleanPref(String theString, boolean theBool) 
    {
        // If the key is not clean of control characters, skip it
        if (isKeyValid(theString) == false)
            return;

        // Only replace the pref if it is missing or different
        Object aPref = sPreferences.fPrefs.get(theString);
        // Skipping identical values avoids notifying listeners and scheduling a save for nothing.
        // A value of another type under the same key is always replaced.
        if (aPref == null || !(aPref instanceof Boolean) || (((Boolean)aPref).booleanValue() != theBool)) {
            remove(theString);                  // If the prop already exists, remove the key
            sPreferences.fPrefs.put(theString, new Boolean(theBool));
            notifyListeners(theString);
        }
    }
    public static void setDoublePref(String theString, double theDouble) 
    {
        // If the key is not clean of control characters, skip it
        if (isKeyValid(theString) == false)
            return;

        // Only replace the pref if it is missing or different
        Object aPref = sPreferences.fPrefs.get(theString);
        // Doubles are compared by their bit patterns, so setting NaN over NaN counts as unchanged,
        // while 0.0 and -0.0 count as different.
        if (aPref == null || !(aPref instanceof Long) || (((Long)aPref).longValue() != Double.doubleToLongBits(theDouble))) {
            remove(theString);                  // If the prop already exists, remove the key;
            sPreferences.fPrefs.put(theString, new Long(Double.doubleToLongBits(theDouble)));
            notifyListeners(theString);
        }
    }
    public static void setIntegerPref(String theString, int theInt) 
    {
        // If the key is not clean of control characters, skip it
        if (isKeyValid(theString) == false)
            return;

        // Only replace the pref if it is missing or different
        Object aPref = sPreferences.fPrefs.get(theString);
        if (aPref == null || !(aPref instanceof Integer) || (((Integer)aPref).intValue() != theInt)) {
            remove(theString);                  // If the prop already exists, remove the key
            sPreferences.fPrefs.put(theString, new Integer(theInt));
            notifyListeners(theString);
        }
    }
    public static void setStringPref(String theString, String theStr) 
    {
        // If the key is not clean of control characters, skip it
        if (isKeyValid(theString) == false)
            return;

        // Only replace the pref if it is missing or different
        Object aPref = sPreferences.fPrefs.get(theString);
        if (aPref == null || !(aPref instanceof String) || !aPref.equals(theStr)) {
            remove(theString);                  // If the prop already exists, remove the key
            sPreferences.fPrefs.put(theString, theStr);
            notifyListeners(theString);
        }
    }
    public static void setRGBColorPref(String theString, int theColor) 
    {
        // If the key is not clean of control characters, skip it
        if (isKeyValid(theString) == false)
            return;

        // Only replace the pref if it is missing or different
        Object aPref = sPreferences.fPrefs.get(theString);
        if (aPref == null || !(aPref instanceof RGBInteger) || (((RGBInteger)aPref).intValue() != theColor)) {
            remove(theString);                  // If the prop already exists, remove the key
            sPreferences.fPrefs.put(theString, new RGBInteger(theColor));
            notifyListeners(theString);
        }
    }
    public static void setFontStringPref(String theString, FontString theFont) 
    {
        // If the key is not clean of control characters, skip it
        if (isKeyValid(theString) == false)
            return;

        // Only replace the pref if it is missing or different
        Object aPref = sPreferences.fPrefs.get(theString);
        if (aPref == null || !(aPref instanceof FontString) || !aPref.equals(theFont)) {
            remove(theString);                  // If the prop already exists, remove the key
            sPreferences.fPrefs.put(theString, theFont);
            notifyListeners(theString);
        }
    }
    public static void setRectStringPref(String theString, RectString theRect) 
    {
        // If the key is not clean of control characters, skip it
        if (isKeyValid(theString) == false)
            return;

        // Only replace the pref if it is missing or different
        Object aPref = sPreferences.fPrefs.get(theString);
        if (aPref == null || !(aPref instanceof RectString) || !aPref.equals(theRect)) {
            remove(theString);                  // If the prop already exists, remove the key
            sPreferences.fPrefs.put(theString, theRect);
            notifyListeners(theString);
        }
    }
    public static void setColorPref(String theString, Color theColor) 
    {
        PrefsAWT.setColorPref(theString, theColor);
    }
    public static void setFontPref(String theString, Font theFont) 
    {
        PrefsAWT.setFontPref(theString, theFont);
    }
    public static void setRectanglePref(String theString, Rectangle theRectangle) 
    {
        PrefsAWT.setRectanglePref(theString, theRectangle);
    }
    

    //----------------------------------------------------------------------
    // Pref listening methods
    //----------------------------------------------------------------------

    /** Adds an listener for changes to a particular preference name. */
    public static void addListener(PrefListener theListener, String theMatch) 
    {
        // Listeners are kept in registration order, and the same pair may be added more than once.
        PrefChangeListener aCL = new PrefChangeListener(theListener, theMatch);
        sPreferences.fListeners.addElement(aCL);
    }

    /**
     * Removes an listener for changes to a particular preference name.
     */
    public static void removeListener(PrefListener theListener, String theMatch) 
    {
        for (int i = 0; i < sPreferences.fListeners.size(); i++) {
            // The match string is compared by reference, so the same String object passed to
            // addListener must be passed here. Only the first matching entry is removed.
            if (theListener == ((PrefChangeListener)sPreferences.fListeners.elementAt(i)).getListener() &&
                theMatch == ((PrefChangeListener)sPreferences.fListeners.elementAt(i)).getString()) 
            {
                sPreferences.fListeners.removeElementAt(i);
                break;
            }
        }
    }

    /** Removes an listener for any preference changes */
    public static void removeListener(PrefListener theListener) 
    {
        for (int i = 0; i < sPreferences.fListeners.size(); i++) 
        {
            if (theListener == ((PrefChangeListener)sPreferences.fListeners.elementAt(i)).getListener()) {
                sPreferences.fListeners.removeElementAt(i);
                // Step back so that the element shifted into slot i is checked too.
                i--;
            }
        }
    }


    //----------------------------------------------------------------------
    // Internal methods
    //----------------------------------------------------------------------

    // Notify listeners that a preference has changed
    private static void notifyListeners(String theString) {
        int i;
        for (i = 0; i < sPreferences.fListeners.size(); i++) {
            String aString = ((PrefChangeListener)sPreferences.fListeners.elementAt(i)).getString();
            // Prefix match: a listener registered for "Editor" hears changes to "EditorFont", and
            // one registered with an empty string hears every change. A key shorter than the match
            // string never matches.
            if (aString.regionMatches(0, theString, 0, aString.length())) {
                // The event carries the listener's match string, not the full key that changed.
                PrefEvent anEvent = new PrefEvent(sPreferences, aString, PrefEvent.PREF_CHANGE);
                ((PrefChangeListener)sPreferences.fListeners.elementAt(i)).getListener()
                                                                          .prefChanged(anEvent);
            }
        }

        // Fire up the save thread to resave the prefs
        startSavePrefsThread();
        // The save thread is started before dirtyPrefs runs because dirtyPrefs synchronizes on
        // that thread object, which must already exist. Listeners are called before the change is
        // marked dirty.
        dirtyPrefs();
    }


    private static void dirtyPrefs() {
        synchronized (sSavePrefsThread) { // not while a save in progress can clear it
            sPreferences.fDirty = true;
        }
        if (sSavePrefsThread != null)
            sSavePrefsThread.dirty(); 
    }

    private static void startSavePrefsThread() {
        // Fire up the save thread to resave the prefs
        if (sSavePrefsThread == null) {
          sSavePrefsThread = new SavePrefsThread("Prefs Updater");
          sSavePrefsThread.start();
        }
    }




    /**
     * Writes a '#' header line, a '#' line with the save time, then one key=<type><value> line per
     * entry. A value of any other class is written as the key and '=' with nothing after it.
     */
    private void savePrefs(OutputStream out, String header) throws IOException {
        // Emit the header block
        if (header != null) {
            out.write('#');
            writeString(out, header, 0);
            out.write('\n');
        }

        // Emit the current time the prefs were saved
        out.write('#');
        writeString(out, new Date().toString(), 0);
        out.write('\n');

        // The table is not sorted, so the line order in the file can change between saves.
        Enumeration theKeys = fPrefs.keys();
        while(theKeys.hasMoreElements()) 
        {
            String theKey = (String)theKeys.nextElement();

            writeString(out, theKey, 0);
            out.write('=');

            Object theValue = fPrefs.get(theKey);
            if (theValue instanceof Boolean)
            {
                if (((Boolean)theValue).booleanValue())
                    out.write(BOOLEAN_TRUE);
                else
                    out.write(BOOLEAN_FALSE);
            }
            else if (theValue instanceof String)
            {
                writeString(out, (String)theValue, 'S');
            }
            else if (theValue instanceof Integer)
            {
                writeInt(out, ((Integer)theValue).intValue(), 'I');
            }
            else if (theValue instanceof Long)
            {
                writeLong(out, ((Long)theValue).longValue(), 'J');
            }
            else if (theValue instanceof RGBInteger)
            {
                writeInt(out, ((RGBInteger)theValue).intValue(), 'C');
            }
            else if (theValue instanceof FontString)
            {
                // The stored text already begins with its type letter, as in the default "F0 12
                // Dialog", so no second 'F' is written. On load the 'F' is read as the type and
                // readString puts it back, so the same string comes back.
                int c = (((FontString)theValue).charAt(0) == 'F') ? 0 : 'F';
                writeString(out, ((FontString)theValue).toString(), c);
            }
            else if (theValue instanceof RectString)
            {
                // Rectangles work the same way as fonts: "R0 0 0 0" is written unchanged and reads
                // back as "R0 0 0 0".
                int c = (((RectString)theValue).charAt(0) == 'R') ? 0 : 'R';
                writeString(out, ((RectString)theValue).toString(), c);
            }

            out.write('\n');
        }
    }



    /**
     * Reads lines of the form key=<type letter><value> into fPrefs. Entries already present are
     * kept unless the input has the same key. Returns at end of input.
     */
    public synchronized void loadPrefs(InputStream in)
        throws IOException
    {
        CharBuffer key = new CharBuffer(80, 80);
        Object value = null;
        for(int c = in.read(); ; )
        {
            switch(c)
            {
                case -1: 
                    return;

                // Lines starting with '#' or '!' are comments; savePrefs writes the header and the
                // save time this way.
                case '#':
                case '!':
                    do
                    {
                        c = in.read();
                        if(c < 0)
                            break;
                        if(c == '\n' || c == '\r')
                            break;
                    } while(true);
                    break;

                case ' ': 
                case '\t': 
                case '\n': 
                case '\r': 
                    c = in.read();
                    break;

                default:
                    key.setSize(0, false);
                    int n;
                    // Keys stop at '=', ':', whitespace or end of input. A key of 128 or more
                    // chars reaches the limit, and its whole line is dropped.
                    for(n = 0; c >= 0 && c != '=' && c != ':' && c != ' ' && c != '\t' && c != '\n' && c != '\r' && n < 128; c = in.read())
                    {
                        key.append((char)c);
                        n++;
                    }

                    if(n == 128) {      // Key too long, skip the rest of the line
                        do {
                            c = in.read();
                            if(c < 0)
                                break;
                            if(c == '\n' || c == '\r')
                                break;
                        } while(true);
                        break;
                    }
                    
                    // Spaces before the separator are skipped but none after it, so the type
                    // letter must follow '=' or ':' directly, as savePrefs writes "Key=I5". "Key
                    // I5" also reads as an int.
                    for(; c == ' ' || c == '\t'; c = in.read());
                    if(c == '=' || c == ':')
                        c = in.read();
                    String theKey = key.toString();
                    value = null;
                    // The first character of the value gives its type
                    int type = c;
                    // The type letter is consumed here; c now holds the first char of the value.
                    c = in.read();
                    switch(type) {
                    case 'S':
                        c = readString(in, key, c, 0);
                        value = key.toString();
                        break;

                    case 'I':
                        c = readValue(in, key, c);
                        value = new Integer(parseInt(key.getRawBuf(), key.length(), 10));
                        break;

                    case 'J':
                        c = readValue(in, key, c);
                        value = new Long(parseLong(key.getRawBuf(), key.length(), 10));
                        break;

                    case 'B':
                        c = readValue(in, key, c);
                        value = new Boolean(parseBoolean(key.getRawBuf(), key.length()));
                        break;

                    case 'C':
                        c = readValue(in, key, c);
                        value = new RGBInteger(parseInt(key.getRawBuf(), key.length(), 10));
                        break;

                    case 'F':
                        c = readString(in, key, c, 'F');
                        value = new FontString(key.toString());
                        break;

                    case 'R':
                        c = readString(in, key, c, 'R');
                        value = new RectString(key.toString());
                        break;
                    }
                    if (value != null)
                        fPrefs.put(theKey, value);
                    break;
            }
        }
    }

    private static int readToken(InputStream in, CharBuffer buffer, int c)
        throws IOException
    {
        for(; c >= 0 && (c == ' ' || c == '\t'); c = in.read());
        buffer.setSize(0, false);
        for(; c >= 0 && c != '\n' && c != '\r' && c != ' ' && c != '\t'; c = in.read())
            buffer.append((char)c);

        return c;
    }

    /**
     * Reads one token into buffer and drops the rest of the line, so the value of "I42 extra" is
     * "42".
     */
    private static int readValue(InputStream in, CharBuffer buffer, int c)
        throws IOException
    {
        for(; c >= 0 && (c == ' ' || c == '\t'); c = in.read());
        buffer.setSize(0, false);
        for(; c >= 0 && c != '\n' && c != '\r' && c != ' ' && c != '\t'; c = in.read())
            buffer.append((char)c);

        for(; c >= 0 && c != '\n' && c != '\r'; c = in.read());
        return c;
    }

    /**
     * Reads the rest of the line as a string, decoding the escapes written by writeString, and
     * returns the first char after it (a line end or -1). A non-zero prefix becomes the first char
     * of the result.
     */
    static int readString(InputStream theInputStream, CharBuffer key, int c, int prefix)
        throws IOException
    {
        // Eat the beggining whitespace
        while(c >= 0 && (c == ' ' || c == '\t'))
            c = theInputStream.read();

        // Clear the key buffer
        key.setSize(0, false);
        // Append the type prefix
        if(prefix != 0)
            key.append((char)prefix);
        while(c >= 0 && (c != '\n' && c != '\r')) {
            int ch = c;
            int next = 0;
            if(c == '\\') {         // Escape sequence, decode
                c = theInputStream.read();
                switch(c) {
                case 'n':
                    ch = '\n';
                    next = theInputStream.read();
                    break;

                case 't':
                    ch = '\t';
                    next = theInputStream.read();
                    break;

                case 'r':
                    ch = '\r';
                    next = theInputStream.read();
                    break;

                // A backslash followed by a line break continues the value on the next line,
                // skipping that line's leading spaces and tabs. A lone \r followed by any other
                // char just resumes with that char.
                case '\r':
                    c = theInputStream.read();
                    if(c != '\n' && c != ' ' && c != '\t')
                        continue;
                    // fall through
                case '\n':
                    // Line continuation, skip the leading whitespace of the next line
                    do {
                        c = theInputStream.read();
                    } while(c == ' ' || c == '\t');
                    continue;

                case 'u':
                {
                    int unicode = 0;
                    int digitChar;
                    do {
                        digitChar = theInputStream.read();
                    } while(digitChar == 'u');
                    for(int n = 0; n < 4; n++) {
                        next = theInputStream.read();
                        if(digitChar <= '9' && digitChar >= '0')
                            unicode = (unicode << 4) + digitChar - '0';
                        else
                        if(digitChar >= 'a' && digitChar <= 'f')
                            unicode = (unicode << 4) + 10 + digitChar - 'a';
                        else
                        if(digitChar >= 'A' && digitChar <= 'F')
                            unicode = (unicode << 4) + 10 + digitChar - 'A';
                        else
                            break;
                        digitChar = next;
                    }
                    ch = unicode;
                    break;
                }

                case '\\':
                    ch = '\\';
                    next = theInputStream.read();
                    break;

                // An unknown escape yields the char itself, so "\x" gives 'x'.
                default:
                    ch = c;
                    next = theInputStream.read();
                    break;
                }
            } else {
                next = theInputStream.read();
            }
            key.append((char)ch);
            c = next;
        }
        return c;
    }

    /**
     * String form of the char-array parseInt. It reads at most theLength chars from theOffset and
     * also gives 0 on bad or overflowing input.
     */
    static int parseInt(String s, int theOffset, int theLength, int radix)                                     
    {
        int result = 0;
        boolean negative = false;
        int i = theOffset, limit = -Integer.MAX_VALUE, multmin, digit;

        int slen = Math.min(s.length(), theOffset + theLength);
        if (slen > 0) {
            if (s.charAt(theOffset) == '-') {
                negative = true;
                limit = Integer.MIN_VALUE;
                i++;
            }
            multmin = limit / radix;
            if (i < slen) {
                digit = Character.digit(s.charAt(i++),radix);
                if (digit < 0) {
                    i = slen;           // not a number, the result stays zero
                } else {
                    result = -digit;
                }
            }
            while (i < slen) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                digit = Character.digit(s.charAt(i++),radix);
                if (digit < 0 || result < multmin) {
                    result = 0;
                    break;
                }
                result *= radix;
                if (result < limit + digit) {
                    result = 0;
                    break;
                }
                result -= digit;
           }
        }

        if (!negative) {
            result = -result;
        }
        return result;
    }



    /**
     * Only "true", in any case, gives true; anything else, including "1" or "yes", gives false.
     */
    private static boolean parseBoolean(char[] buffer, int length)
    {
        boolean result = false;
        if (length == 4 &&
            (buffer[0] == 't' || buffer[0] == 'T') &&
            (buffer[1] == 'r' || buffer[1] == 'R') &&
            (buffer[2] == 'u' || buffer[2] == 'U') &&
            (buffer[3] == 'e' || buffer[3] == 'E'))
            result = true;
        return result;
    }

    /**
     * Parses an int from the first length chars. Returns 0 for empty input, a lone "-", any
     * non-digit ("12a" gives 0, not 12) or a value out of range ("2147483648"). "-2147483648"
     * parses to Integer.MIN_VALUE.
     */
    private static int parseInt(char[] buffer, int length, int radix)
    {
        int result = 0;
        boolean negative = false;
        int i = 0, limit = -Integer.MAX_VALUE, multmin, digit;

        if (length > 0) {
            if (buffer[0] == '-') {
                negative = true;
                limit = Integer.MIN_VALUE;
                i++;
            }
            // The value is built as a negative number so that MIN_VALUE, whose magnitude has no
            // positive int, can be reached. multmin is the smallest value that can still be
            // multiplied by the radix without overflow.
            multmin = limit / radix;
            if (i < length) {
                digit = Character.digit(buffer[i++],radix);
                if (digit < 0) {
                    i = length;         // not a number, the result stays zero
                } else {
                    result = -digit;
                }
            }
            while (i < length) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                digit = Character.digit(buffer[i++],radix);
                if (digit < 0 || result < multmin) {
                    result = 0;
                    break;
                }
                result *= radix;
                // After the multiply, result must stay at or above limit + digit, or subtracting
                // the digit would pass the limit.
                if (result < limit + digit) {
                    result = 0;
                    break;
                }
                result -= digit;
           }
        }

        if (!negative) {
            result = -result;
        }
        return result;
    }

    /**
     * Same rules as parseInt, for long: "9223372036854775808" gives 0 and "-9223372036854775808"
     * gives Long.MIN_VALUE.
     */
    private static long parseLong(char[] buffer, int length, int radix)
    {
        long result = 0;
        boolean negative = false;
        int i = 0;
        long limit = -Long.MAX_VALUE, multmin;
        int digit;

        if (length > 0) {
            if (buffer[0] == '-') {
                negative = true;
                limit = Long.MIN_VALUE;
                i++;
            }
            multmin = limit / radix;
            if (i < length) {
                digit = Character.digit(buffer[i++],radix);
                if (digit < 0) {
                    i = length;         // not a number, the result stays zero
                } else {
                    result = -digit;
                }
            }
            while (i < length) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                digit = Character.digit(buffer[i++],radix);
                if (digit < 0 || result < multmin) {
                    result = 0;
                    break;
                }
                result *= radix;
                if (result < limit + digit) {
                    result = 0;
                    break;
                }
                result -= digit;
           }
        }

        if (!negative) {
            result = -result;
        }
        return result;
    }

    /**
     * Writes the optional type letter and the decimal digits in a single write.
     */
    private static void writeInt(OutputStream out, int value, int firstChar)
        throws IOException
    {
        int i = 0;
        if(firstChar != 0)
            sBuf21[i++] = (byte)firstChar;
        i = intToBytes(sBuf21, i, value);
        out.write(sBuf21, 0, i);
    }

    private static void writeLong(OutputStream out, long value, int firstChar)
        throws IOException
    {
        int i = 0;
        if(firstChar != 0)
            sBuf21[i++] = (byte)firstChar;
        i = longToBytes(sBuf21, i, value);
        out.write(sBuf21, 0, i);
    }

    // Check if the key has any control characters in it, if it does,
    // this key won't be properly saved/loaded, so complain.
    private static boolean isKeyValid(String theKey) 
    {
        boolean theReturn = true;

        // Check for control characters
        for (int i = 0; i < theKey.length(); i++) {
            char theChar = theKey.charAt(i);
            // Keys are limited to printable ASCII 0x20 to 0x7E. Each bad char prints the key and a
            // stack trace.
            if (theChar < '\u0020' || theChar >= '\u007f') {
                System.err.println("Invalid preference key: " + theKey);
                Thread.dumpStack();
                theReturn = false;
            } // endif
        } // endfor

        return(theReturn);
    }


    private static void writeString(OutputStream out, String value, int firstChar)
        throws IOException
    {
        int l = value.length();
        if(firstChar != 0)
            out.write((byte)firstChar);
        for(int i = 0; i < l; i++)
        {
            char c = value.charAt(i);
            if(c < ' ' || c >= '\177')
            {
                switch(c)
                {
                case '\t':
                    out.write(ESCAPE_SLASH);
                    out.write('t');
                    break;

                case '\n':
                    out.write(ESCAPE_SLASH);
                    out.write('n');
                    break;

                case '\r':
                    out.write(ESCAPE_SLASH);
                    out.write('r');
                    break;

                case '\\':
                    out.write(ESCAPE_SLASH);
                    out.write(ESCAPE_SLASH);
                    break;

                default:
                    out.write(ESCAPE_SLASH);
                    out.write('u');
                    out.write(hexDigit[c >> 12 & 0xf]);
                    out.write(hexDigit[c >> 8 & 0xf]);
                    out.write(hexDigit[c >> 4 & 0xf]);
                    out.write(hexDigit[c & 0xf]);
                    break;
                }
            } else
            {
                // A printable backslash is doubled only when a type prefix is written. Keys, the
                // header, and fonts or rectangles that already carry their letter are written with
                // single backslashes.
                if(firstChar != 0 && c == '\\')
                    out.write(ESCAPE_SLASH);
                out.write((byte)c);
            }
        }

    }

    /**
     * Writes value as decimal ASCII at offset and returns the index just past the last byte.
     * Digits come out lowest first and are then reversed in place: 120 at offset 1 is written as
     * '0','2','1', swapped to "120", and 4 is returned.
     */
    private static int intToBytes(byte result[], int offset, int value)
    {
        int i = offset;
        boolean positive = value >= 0;
        if(!positive)
            value = -value;
        do
        {
            // Math.abs keeps the digits right for Integer.MIN_VALUE, which stays negative after
            // the negation above.
            result[i++] = (byte)(Math.abs(value % 10) + ZERO_CHAR);
            value /= 10;
        } while(value != 0);
        if(!positive)
            result[i++] = '-';
        // Half the written length, sign included. -5 is built as '5','-' and one swap gives "-5".
        int limit = offset + (i - offset >> 1);
        for(int j = offset; j < limit; j++)
        {
            int d = (i - j) + offset - 1;
            byte tmp = result[j];
            result[j] = result[d];
            result[d] = tmp;
        }

        return i;
    }

    /**
     * Same as intToBytes for long values; Long.MIN_VALUE takes 20 bytes here.
     */
    private static int longToBytes(byte result[], int offset, long value)
    {
        int i = offset;
        boolean positive = value >= 0L;
        if(!positive)
            value = -value;
        do
        {
            result[i++] = (byte)(int)(Math.abs(value % 10L) + ZERO_CHAR);
            value /= 10L;
        } while(value != 0L);
        if(!positive)
            result[i++] = '-';
        int limit = offset + (i - offset >> 1);
        for(int j = offset; j < limit; j++)
        {
            int d = (i - j) + offset - 1;
            byte tmp = result[j];
            result[j] = result[d];
            result[d] = tmp;
        }

        return i;
    }

    //- define the default prefs
    static final FontString  sDefaultFontStr = new FontString("F0 12 Dialog");
    /**
     * Returned by getFontStringPref and getRectStringPref when nothing usable is stored and the
     * default is null or omitted.
     */
    private static final RectString sDefaultRectStr = new RectString("R0 0 0 0");

    private static byte hexDigit[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'
        };

    /**
     * Written as is after '='. loadPrefs then reads type B followed by "true" or "false".
     */
    private static byte BOOLEAN_TRUE[] = {
            'B', 't', 'r', 'u', 'e'
        };

    private static byte BOOLEAN_FALSE[] = {
            'B', 'f', 'a', 'l', 's', 'e'
        };

    private static final int ZERO_CHAR = '0';

    private static final int ESCAPE_SLASH = '\\';

    /**
     * Sized for the longest value writeLong can emit: a type letter, a minus sign and the 19
     * digits of Long.MIN_VALUE, 21 bytes in all. Shared by writeInt and writeLong.
     */
    private static byte sBuf21[] = new byte[21];


    //----------------------------------------------------------------------
    // Static Init
    //----------------------------------------------------------------------
    static 
    {
        // Load this lib so that JNI will know about the functions above
        try {
          // A failure here is only printed, and start-up goes on.
          System.loadLibrary("nativeservices");
        } catch(Throwable t) {
          t.printStackTrace();
        } // end try

        // Initilize the preferences
        sPreferences = new Prefs();
        // sPreferences must exist before load(), which clears and fills its table. This block
        // comes after the static fields, so sRes, the defaults and the write buffers are already
        // set when load() runs.
        Prefs.load();

        // Tell the File Utils class the directory to write out preference
        // files generated by code in that class, so the preference files
        // get written in the same place as the matlab.prf file.
        FileUtils.setPreferencesDirectory(getPropertyDirectory());
    }


    //----------------------------------------------------------------------
    // Internal Classes
    //----------------------------------------------------------------------

    // Base class for string valued preferences
    private static class PrefString
    {

      String fData;

      public PrefString(String data)
      {
          fData = data;
      }
      public char charAt(int i) { return fData.charAt(i); }
      /**
       * Compares text across all PrefString subclasses, so a FontString and a RectString holding
       * the same text are equal. The setters check the subclass before comparing.
       */
      public boolean equals(Object obj){ return (obj instanceof PrefString) && fData.equals(((PrefString)obj).fData); }
      public int length(){ return fData.length(); }
      public int hashCode() { return fData.hashCode(); }
      public String toString() { return fData; }

    }

    /**
     * Marks a font value so that it is saved and loaded with type letter F.
     */
    static final class FontString extends PrefString
    {
      public FontString(String data) { super(data); }
    }


    /**
     * Marks a rectangle value so that it is saved and loaded with type letter R.
     */
    static final class RectString extends PrefString
    {
      public RectString(String data) { super(data); }
    }


    /**
     * Properties table whose put waits on the save thread's monitor once that thread exists.
     */
    private static class PrefsProperties extends Properties
    {

      /**
       * Once the save thread exists, every insert takes its monitor, the one save() holds while
       * enumerating and writing, so the table is not changed in the middle of a save.
       */
      public Object put(Object key, Object value)
      {
          if (sSavePrefsThread != null)
          {
            Object obj;
            synchronized (sSavePrefsThread) { obj = super.put(key, value); }
            return obj;
          } else
          {
            return super.put(key, value);
          }
      }
    }



    /**
     * Low-priority background thread that writes the prefs after changes. It loops forever and is
     * created only when none exists yet.
     */
    private static class SavePrefsThread extends Thread
    {
        SavePrefsThread(String name)
        {
            super(name);
            setPriority(Thread.MIN_PRIORITY);
        }

        void dirty()
        {
            synchronized (this) {
                // Each change pushes the save deadline 100 ms ahead. run() checks it only once a
                // second, so a burst of changes is written together, between about 0.1 and 1.1 s
                // after the last one.
                fDirtyTime = (System.currentTimeMillis()+100);
            }
        }

        public void run()
        {
            while(true) 
            {
                try {
                    // The deadline is checked once a second; an interrupt only cuts that wait
                    // short.
                    sleep(1000);
                } catch(InterruptedException ie) {}
                synchronized (this) {
                    if (System.currentTimeMillis() > fDirtyTime) {
                        // Long.MAX_VALUE means nothing is pending. It is reset before saving, so a
                        // save that throws is not tried again until the next change.
                        fDirtyTime = Long.MAX_VALUE;
                        // save() locks this same thread object again, which Java monitors allow. A
                        // change made during the save waits until the file is written.
                        Prefs.save();
                    }
                }
            }
        }

        long fDirtyTime = Long.MAX_VALUE;
    }


}
