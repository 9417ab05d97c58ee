/*
 * Holds the string keys that name preference nodes and the individual settings inside them,
 * grouped by the comments into top-level nodes and their items. Each member is a public static
 * final String initialized from a literal, so it is a compile-time constant that the compiler
 * copies into every class that reads it, and an edited value reaches callers only once they are
 * recompiled. The class has no methods or state. Nothing in it checks that keys are unique, so
 * some constants share the same string.
 */
package com.mathworks.services;

public class PrefsKeys {
    // Top level tree items

    public static final String CODEPAD           = "Codepad";            // NOI18N
    /**
     * The values are case-sensitive identifiers, not display text. The trailing NOI18N markers
     * tell localization tooling to leave these literals untranslated, so they stay identical in
     * every locale.
     */
    public static final String COMMAND_WINDOW    = "CommandWindow";      // NOI18N

    // Command Window - General Tree Items

    public static final String SESSION_SIZE      = "SessionSize";        // NOI18N
    /**
     * Key strings need not match the constant names. TAB_COMPLETION and its neighbours do, but
     * DATATIPS, NUMERIC_FORMAT, NUMERIC_DISPLAY and SYNTAX_COLOR do not, so search by the string
     * value when tracing a stored setting.
     */
    public static final String TAB_COMPLETION    = "TabCompletion";      // NOI18N
    public static final String MAX_COMPLETIONS   = "MaxCompletions";     // NOI18N
    public static final String DELIMITER_OPTIONS = "DelimiterOptions";   // NOI18N
    public static final String WRAP_LINES        = "WrapLines";          // NOI18N
    public static final String PRINT_OPTIONS     = "PrintOptions";       // NOI18N

    // Command Window - Fonts

    public static final String TEXT_FONT         = "TextFont";           // NOI18N
    /**
     * Text, header and line-number fonts each get their own key. None of them equals the plain
     * "Font" string that EDITOR_FONT and FONT share further down.
     */
    public static final String HEADER_FONT       = "HeaderFont";         // NOI18N
    public static final String LINE_NUMBER_FONT  = "LineNumberFont";     // NOI18N

    // Command Window - Command History

    public static final String HISTORY_OPTIONS   = "HistoryOptions";     // NOI18N
    /**
     * The class expresses no nesting between keys, and the grouping comments are the only hint of
     * which node a key belongs to. COMMAND_HISTORY, HISTORY_OPTIONS and SAVE_LINES are three
     * independent strings.
     */
    public static final String COMMAND_HISTORY   = "CommandHistory";     // NOI18N
    public static final String SAVE_LINES        = "SaveLines";          // NOI18N

    // Editor Options

    public static final String EDITOR            = "Editor";             // NOI18N
    /**
     * BUILTIN_EDITOR and OTHER_EDITOR are distinct values from EDITOR, so any of the three can be
     * looked up without matching the others.
     */
    public static final String BUILTIN_EDITOR    = "BuiltinEditor";      // NOI18N
    public static final String OTHER_EDITOR      = "OtherEditor";        // NOI18N

    // Editor Preference Items

    public static final String SHOW_TOOLBAR      = "ShowToolbar";        // NOI18N
    public static final String SHOW_LINE_NUMBERS = "ShowLineNumbers";    // NOI18N
    /**
     * GRAPHICAL_DEBUGGING and INLINE_DEBUGGER hold different strings, so they address separate
     * keys.
     */
    public static final String GRAPHICAL_DEBUGGING = "GraphicalDebugging"; // NOI18N

    public static final String SYNTAX_HIGHLIGHTING = "SyntaxHighlighting"; // NOI18N
    public static final String KEY_BINDING_SCHEME = "KeyBindingScheme";    // NOI18N
    public static final String INLINE_DEBUGGER = "InlineDebugger";         // NOI18N
    public static final String TAB_MODE          = "TabMode";            // NOI18N
    public static final String SOURCE_CONTROL_SYSTEM = "SourceControlSystem"; //NOI18N
    public static final String SPACES_PER_TAB    = "SpacesPerTab";       // NOI18N

    // Font Preferences
    public static final String EDITOR_FONT       = "Font";               // NOI18N

    // Colors Preferences
    public static final String BACKGROUND_COLOR  = "BackgroundColor";    // NOI18N
    public static final String TEXT_COLOR        = "TextColor";          // NOI18N

    // Files Preferences
    public static final String USE_DESKTOP_FONT  =   "UseDesktopFont";   // NOI18N
    public static final String RELOAD_FILES      =   "ReloadFiles";      // NOI18N

    // Display Preferences
    public static final String SAVE_WINDOWPOS    =   "SaveWindowPos";    // NOI18N

    // Layout Preferences

    public static final String DATATIPS = "EnableDataTips"; //NOI18N

    /**
     * SYNTAX_COLOR holds "Syncolor", a different string from SYNTAX_HIGHLIGHTING, so the two
     * constants never refer to the same key.
     */
    public static final String SYNTAX_COLOR      =   "Syncolor";         // NOI18N

    public static final String MOLERTRIS         =   "Molertris";        // NOI18N

    /**
     * HIGH_SCORE's value is spelled with a lowercase s. Under String.equals, "HighScore" would be
     * a different key, so the exact spelling here has to be kept.
     */
    public static final String HIGH_SCORE        =   "Highscore";        // NOI18N

    // 'General' node -----------------------------------------------------------------------------

    public static final String GENERAL           =  "General";

    public static final String ECHO_ON                 =  "EchoOn";                   // NOI18N
    public static final String NUMERIC_FORMAT          =  "NumFormat";                // NOI18N
    public static final String NUMERIC_DISPLAY         =  "NumDisplay";               // NOI18N
    public static final String EIGHTY_COLUMNS          =  "EightyColumns";            // NOI18N
    public static final String SHOW_TOOLTIPS           =  "ShowTooltips";             // NOI18N
    public static final String USE_TOOLBOX_CACHE       =  "UseToolboxCache";          // NOI18N
    public static final String USE_TOOLBOX_CACHE_DIAG  =  "UseToolboxCacheDiag";      // NOI18N
    public static final String USE_PCODE_CACHE         =  "UsePCodeCache";            // NOI18N
    /**
     * PRINTING has the same value as GENERAL, "General". Wherever the string alone is compared,
     * the two constants are interchangeable and only the surrounding use tells them apart. GENERAL
     * lacks the NOI18N marker but is just as fixed a key.
     */
    public static final String PRINTING                =  "General";                  // NOI18N
    public static final String USE_DEFAULT_COLORS      =  "UseDefaultColors";         // NOI18N
    public static final String USE_BLACK_AND_WHITE     =  "UseBlackAndWhite";         // NOI18N

    // 'Array Editor' node ------------------------------------------------------------------------

    public static final String ARRAY_EDITOR      =  "ArrayEditor";             // NOI18N
    /**
     * FONT repeats "Font", the value of EDITOR_FONT, so either constant yields the same key.
     * Editing one without the other would make them point at different keys.
     */
    public static final String FONT              =  "Font";                    // NOI18N
    public static final String FORMAT            =  "Format";                  // NOI18N
    public static final String EXTERNAL          =  "External";                // NOI18N
    public static final String DOCK_PATH         =  "DockPath";                // NOI18N
    public static final String RETURN_MODE       =  "ReturnMode";              // NOI18N

    // 'Inspector' node ---------------------------------------------------------------------------

    public static final String INSPECTOR         =  "Inspector";               // NOI18N
    public static final String WINDOW_BOUNDS     =  "WindowBounds";            // NOI18N

    // 'FileBrowser' node -------------------------------------------------------------------------

    public static final String FILEBROWSER        = "FileBrowser";             // NOI18N
    public static final String SHOW_LAST_MODIFIED = "ShowLastModifiedDates";   // NOI18N
    public static final String SHOW_DESCRIPTIONS  = "ShowDescriptions";        // NOI18N
    public static final String SHOW_COMMENT_BLOCK = "ShowCommentBlock";        // NOI18N
    public static final String ALWAYS_SHOW_CWD    = "AlwaysShowCWD";           // NOI18N
    public static final String FILTER             = "Filter";                  // NOI18N
    public static final String COLUMN_WIDTHS      = "ColumnWidths";            // NOI18N

    // 'Help' node --------------------------------------------------------------------------------

    public static final String    HELP               = "Help";                                   // NOI18N
    /**
     * Suffixes such as _R13 on this and other Help keys are part of the key string. Dropping or
     * changing one creates a new key rather than renaming the old one.
     */
    public static final String    ICEVERSION         = "IceBrowserVersion_R13";                  // NOI18N
    public static final String    DOCROOT            = "DocRoot";                                // NOI18N
    public static final String    SOURCE_TYPE        = "DocSourceType";                          // NOI18N
    public static final String    LOCAL_DIR          = "LocalDirectory_R13";                     // NOI18N
    public static final String    CDROM_DIR          = "CDROMDirectory";                         // NOI18N
    public static final String    PDF_READER         = "PDF_Reader";                             // NOI18N
    public static final String    HTML_BROWSER_FIXED_FONT = "HTML_Browser_FixedFont_R13";       // NOI18N
    public static final String    HTML_BROWSER_PROP_FONT = "HTML_Browser_ProportionalFont_R13";  // NOI18N
    public static final String    AUTOSYNC_CONTENTS  = "AutosyncContents";                       // NOI18N
    public static final String    NAVIGATOR_FONT     = "NavigatorFont";                          // NOI18N
    /**
     * These Help keys write the marker as //NOI18N without a space, and it still only flags the
     * literal as untranslated.
     */
    public static final String SELECTED_PRODUCTS      = "SelectedProducts";                       //NOI18N
    public static final String INDEX_SHOWALLPRODUCTS  = "IndexShowAllProducts";                   //NOI18N
    public static final String SEARCH_SHOWALLPRODUCTS = "SearchShowAllProducts";                  //NOI18N
    public static final String FORWARD_TAB            = "ForwardTab";                             //NOI18N
    public static final String SHOW_NAVIGATOR         = "ShowNavigator";                          //NOI18N
    
    //'WorkspaceBrowser' node ----------------------------------------------------------------------
    
    public static final String WORKSPACEBROWSER        =  "WorkspaceBrowser";                     // NOI18N
    /**
     * SORT_COLUMN and SORT_ASCENDING are generic names. Only their placement ties them to the
     * WorkspaceBrowser group, since their strings carry no node prefix.
     */
    public static final String SORT_COLUMN             =  "SortColumn";                           // NOI18N
    public static final String SORT_ASCENDING          =  "SortAscending";                        // NOI18N

    public static final String CLEAR_CONFIRM           =  "ClearConfirmation";                    // NOI18N
    public static final String ALLOW_EDIT              =  "AllowEditing";                         // NOI18N
    /**
     * EDIT_LIMIT and EXPAND_LIMIT sit beside the AllowEditing and AllowExpansion keys. The class
     * holds only the key strings, not the limit values, their types or their defaults.
     */
    public static final String EDIT_LIMIT              =  "EditLimit";                            // NOI18N
    public static final String ALLOW_EXPAND            =  "AllowExpansion";                       // NOI18N
    public static final String EXPAND_LIMIT            =  "ExpansionLimit";                       // NOI18N
}
