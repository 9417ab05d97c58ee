/*
 * Moves font preferences stored under old keys to new keys, grouped into three static maps that
 * the static initializer fills before any call. transferOldKeysToNewKeys walks each map in turn,
 * and for every old key present in Prefs writes its value under the new key and then removes the
 * old one. Type entries are copied as strings, converted fonts get their size rescaled through
 * FontSize, and unconverted fonts are copied unchanged. Because old keys are removed, a second
 * call finds nothing left to move.
 */
package com.mathworks.services;

import com.mathworks.mwswing.FontSize;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public class OldFontPrefs {
    private static final Map<String, String> R2010B_CONVERTED_FONT_PREFERENCES_KEY_MAP = new HashMap<String, String>();
    private static final Map<String, String> R2010B_UNCONVERTED_FONT_PREFERENCES_KEY_MAP = new HashMap<String, String>();
    private static final Map<String, String> R2010B_TYPE_PREFERENCES_KEY_MAP = new HashMap<String, String>();

    static {
        //Add directly converted type prefs
        addTypeMapping("FontHelpNavigator", "Desktop.Font.HelpNavigator");
        addTypeMapping("FontArrayEditorR14b2", "Desktop.Font.VariableEditor");
        addTypeMapping("FontCommandHistory", "Desktop.Font.CommandHistory");
        addTypeMapping("FontCommandWindow", "Desktop.Font.CommandWindow");
        addTypeMapping("FontCurrentDirectory", "Desktop.Font.CurrentFolder");
        addTypeMapping("FontEditor", "Desktop.Font.Editor");
        addTypeMapping("FontFunctionBrowser", "Desktop.Font.FunctionBrowser");
        addTypeMapping("FontHTMLProportionalText", "Desktop.Font.HTML");
        addTypeMapping("FontWorkspaceR14b2", "Desktop.Font.Workspace");


        //Add converted prefs
        addConvertedMapping("GeneralTextFont", "Desktop.Font.Text");
        addConvertedMapping("GeneralCodeFont", "Desktop.Font.Code");

        //Add unconverted fonts
        addUnconvertedFontMapping("FontHelpNavigatorCustom", "Desktop.Font.HelpNavigator.Custom");
        addUnconvertedFontMapping("FontArrayEditorR14b2Custom", "Desktop.Font.VariableEditor.Custom");
        addUnconvertedFontMapping("FontCommandHistoryCustom", "Desktop.Font.CommandHistory.Custom");
        addUnconvertedFontMapping("FontCommandWindowCustom", "Desktop.Font.CommandWindow.Custom");
        addUnconvertedFontMapping("FontCurrentDirectoryCustom", "Desktop.Font.CurrentFolder.Custom");
        addUnconvertedFontMapping("FontEditorCustom", "Desktop.Font.Editor.Custom");
        addUnconvertedFontMapping("FontFunctionBrowserCustom", "Desktop.Font.FunctionBrowserCustom");
        addUnconvertedFontMapping("FontHTMLProportionalTextCustom", "Desktop.Font.HTML.Custom");
        addUnconvertedFontMapping("FontWorkspaceR14b2Custom", "Desktop.Font.Workspace.Custom");
    }

    /**
     * Groups run in a fixed order (type, converted, unconverted), but within each group the order
     * follows HashMap iteration and is unspecified.
     */
    public static void transferOldKeysToNewKeys(){
         for(String key : R2010B_TYPE_PREFERENCES_KEY_MAP.keySet()){
            // Old keys that are absent are skipped, so an existing value at the new key is never
            // overwritten with nothing.
            if(Prefs.exists(key)){
                Prefs.setStringPref(R2010B_TYPE_PREFERENCES_KEY_MAP.get(key), Prefs.getStringPref(key));
                // The old key is removed only after the new value is written, so a failing write
                // leaves the old preference in place.
                Prefs.remove(key);
            }
        }

        for(String key : R2010B_CONVERTED_FONT_PREFERENCES_KEY_MAP.keySet()){
            if(Prefs.exists(key)){
                Font oldFont = Prefs.getFontPref(key);
                // The float cast selects the size overload of deriveFont; passing an int would
                // change the style instead.
                Font newFont = oldFont.deriveFont((float) FontSize.createFromPointSize(oldFont.getSize()).getJavaSize());

                Prefs.setFontPref(R2010B_CONVERTED_FONT_PREFERENCES_KEY_MAP.get(key), newFont);
                Prefs.remove(key);
            }
        }

        for(String key : R2010B_UNCONVERTED_FONT_PREFERENCES_KEY_MAP.keySet()){
            if(Prefs.exists(key)){
                // Font is carried over with its size untouched, unlike the converted group.
                Prefs.setFontPref(R2010B_UNCONVERTED_FONT_PREFERENCES_KEY_MAP.get(key), Prefs.getFontPref(key));
                Prefs.remove(key);
            }
        }
    }

    /**
     * Private constructor blocks instances; every member is static.
     */
    private OldFontPrefs(){
        //Utility class
    }

    private static void addConvertedMapping(String pre2012aKey, String post2012aKey){
        R2010B_CONVERTED_FONT_PREFERENCES_KEY_MAP.put(pre2012aKey, post2012aKey);
    }

    private static void addUnconvertedFontMapping(String pre2012aKey, String post2012aKey){
        R2010B_UNCONVERTED_FONT_PREFERENCES_KEY_MAP.put(pre2012aKey, post2012aKey);
    }

    /**
     * A repeated old key replaces the earlier target, since HashMap.put keeps the last value.
     */
    private static void addTypeMapping(String pre2012aKey, String post2012aKey){
        R2010B_TYPE_PREFERENCES_KEY_MAP.put(pre2012aKey, post2012aKey);
    }
}
