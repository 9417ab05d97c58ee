/*
 * Saves and restores the popup view type of a gallery as a string setting under the
 * matlab/desktop/toolstrip settings node, and keeps the last value in memory as a fallback. The
 * static block resolves that parent node once, adding the toolstrip node if it is missing. If
 * anything fails there, the parent stays null and the instance works from memory alone.
 * getViewType reads the stored name and maps it to the enum. setViewType records the value, finds
 * or creates the setting at user level on first use, and writes the upper-cased name.
 */
package com.mathworks.services;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;

import java.util.Arrays;
import java.util.Locale;

/**
 * Class to facilitate saving the default view type in the gallery popup to a persistent setting.
 */
public class GalleryViewSettingImpl
{
    private final String fSettingName;
    private GalleryOptions.PopupViewType fLastViewType;
    private Setting<String> fSetting;

    /**
     * Shared by all instances; null means the settings tree could not be reached, and both
     * accessors then skip persistence.
     */
    private static SettingPath sParentPath;

    static {
        try {
            SettingPath desktopPath = new SettingPath("matlab", "desktop");
            if (Arrays.asList(desktopPath.getChildNames()).contains("toolstrip")) {
                sParentPath = new SettingPath("matlab", "desktop", "toolstrip");
            } else {
                sParentPath = desktopPath.addNode("toolstrip");
            }
        } catch (Exception setException) {
            sParentPath = null;
        }
    }

    public GalleryViewSettingImpl(String settingName, GalleryOptions options)
    {
        fSettingName = settingName;
        //Default to what was initially specified
        fLastViewType = options.getInitialPopupView();
    }

    
    public GalleryOptions.PopupViewType getViewType() 
    {
        if (fSettingName != null && sParentPath != null) {
            try {
                if (settingExists()) {
                    fSetting = new Setting<String>(sParentPath, fSettingName);
                    // A stored "list" becomes "LIST" before valueOf; an unknown name throws
                    // IllegalArgumentException, which the catch below absorbs, so the in-memory
                    // value is returned. A value read here is not copied into fLastViewType.
                    return GalleryOptions.PopupViewType.valueOf(fSetting.get().toUpperCase(Locale.ENGLISH));
                }
            } catch (Exception e) {
                //ignore
            }
            return fLastViewType;
        }
        return fLastViewType;
    }
    
    public void setViewType(GalleryOptions.PopupViewType viewType) 
    {
        fLastViewType = viewType;
        if (fSettingName != null && sParentPath != null) {
            try {
                // The setting is looked up or added only once per instance and then reused, so
                // later calls skip the child-name scan.
                if (fSetting == null) {
                    if (settingExists()) {
                        fSetting = new Setting<String>(sParentPath, fSettingName);
                    } else {
                        fSetting = sParentPath.addSetting(fSettingName, String.class, SettingLevel.USER);
                    }
                }
                if (fSetting != null) {
                    fSetting.set(fLastViewType.toString().toUpperCase(Locale.ENGLISH));
                }
            } catch (Exception setException) {
                //ignore
            }
            
        }
    }

    /**
     * Any failure while listing children counts as absent, so setViewType will try to add the
     * setting instead of opening it.
     */
    private boolean settingExists() 
    {
        try {
            return Arrays.asList(sParentPath.getChildNames()).contains(fSettingName);
        } catch (Exception e) {
            return false;
        }
    }
}
