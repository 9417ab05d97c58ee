package com.mathworks.services;

/**
 * A FontPrefsComponent exposes the 3 individual pieces of Font preferences
 * necessary to track a component's Font preference in CUSTOM, CODE, or TEXT
 * family. 
 */
public interface FontPrefsComponent
{
    /**
     * Gets this component's display name which shown to the user in the font preferences.
     */
    String getDisplayName();

    /**
     * The last segment of the font preferences tag that this component uses for
     *  tracking the Font Family[CODE, TEXT, CUSTOM] preference.
     *   The additional suffix {@link FontPrefs#CUSTOM_FONT_SUFFIX} is appended to this name for additional
     *   CUSTOM font tracking.
     */
    String getFontPrefsTagName();

    /**
     * Return the font family that the user will see selected by default:
     * FontType.CODE, FontType.TEXT or FontType.CUSTOM.
     */
    FontPrefs.FontType getDefaultFont();
}
