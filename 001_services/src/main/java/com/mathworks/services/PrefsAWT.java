package com.mathworks.services;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

/**
 * This class adds public preference accessors for AWT types to Prefs,
 * using a string encoding when the preference is stored.
 *
 * <pre>{@code
 *      static public Color getColorPref(String name)
 *      static public Font  getFontPref(String name)
 *      static public Rectangle getRectanglePref(String name)
 *      static public Color getColorPref(String name, Color default)
 *      static public Font  getFontPref(String name, Font default)
 *      static public Rectangle getRectanglePref(String name, Rectangle default)
 *
 *      static public void  setColorPref(String name, Color value)
 *      static public void  setFontPref(String name, Font value)
 *      static public void  setRectanglePref(String name, Rectangle value)
 *
 *      static public String fontToString(Font font);
 *      static public Font   fontStringToFont(String string);
 *      static public String rectangleToString(Rectangle rectangle);
 *      static public Rectangle rectStringToRectangle(String string); <BR>
 * }</pre>
 */
public class PrefsAWT
{

    /**
     * Obtain a Color preference from the corresponding property
     * with the default value of null.
     *
     * @param key identifier for the preference.
     *
     * @return Preference color as RGB decoded from Properties.
     */
    static public Color getColorPref(String key)
    {
        return getColorPref(key, null);
    }

    /**
     * Obtain a Font preference from the corresponding property
     * with the default value of <CODE>null</CODE>.
     *
     * @param key identifier for the preference
     *
     * @return Preference font as decoded from Properties,
     *         otherwise <CODE>null</CODE>.
     */
    static public Font getFontPref(String key)
    {
        return getFontPref(key, null);
    }

    /**
     * Obtain a <CODE>Rectangle</CODE> preference from the corresponding
     * property, with the default value of <CODE>null</CODE>. Can be used
     * for positions and sizes of top-level windows.
     *
     * @param  key Preference identifier.
     *
     * @return <CODE>Rectangle</CODE> as decoded from Properties,
     *         otherwise <CODE>null</CODE>.
     */
    static public Rectangle getRectanglePref(String key)
    {
        return getRectanglePref(key, null);
    }

    /**
     * Obtain a Color preference from the corresponding property
     * with the specified default value.
     *
     * @param key identifier for the preference.
     * @param defaultValue value to return if preferece is not found.
     * @return Color preference as RGB decoded from Properties,
     *         otherwise defaultValue.
     */
    static public Color getColorPref(String key, Color defaultValue)
    {
        // Always builds a new Color, so the result is never null; with no default the one-argument
        // lookup supplies the fallback.
        if (defaultValue == null)
            return new Color(Prefs.getRGBColorPref(key));
        return new Color(Prefs.getRGBColorPref(key, defaultValue.getRGB()));
    }

    /**
     * Obtain a Font preference from the corresponding property
     * with the default specified.
     *
     * @param key identifier for the preference.
     * @param defaultValue value to return if preferece is not found.
     * @return Preference Font as decoded from Properties,
     *         otherwise defaultValue.
     */
    static public Font getFontPref(String key, Font defaultValue)
    {
        Prefs.FontString defaultFontStr = (defaultValue == null) ? null : _fontToFontString(defaultValue);
        Prefs.FontString fontStr = Prefs.getFontStringPref(key, defaultFontStr);
        // When the stored encoding equals the default's, the default instance itself is returned
        // rather than a decoded copy.
        return (fontStr.equals(defaultFontStr)) ? defaultValue : fontStringToFont(fontStr.toString());
    }

    /**
     * Obtain a Rectangle preference from the corresponding property
     * using the specified default value.
     *
     * @param key identifier for the preference.
     * @param defaultValue value to return if preferece is not found.
     * @return Preference Rectangle as decoded from Properties,
     *         otherwise defaultValue.
     */
    static public Rectangle getRectanglePref(String key, Rectangle defaultValue)
    {
        Prefs.RectString defaultRectStr = (defaultValue == null) ? null : _rectangleToRectString(defaultValue);
        Prefs.RectString rectStr = Prefs.getRectStringPref(key, defaultRectStr);
        return (rectStr.equals(defaultRectStr)) ? defaultValue : rectStringToRectangle(rectStr.toString());
    }

    /**
     * Set the Color preference in the corresponding property.
     *
     * @param key identifier for the Color preference.
     * @param newColor value to store as the Color preference.
     */
    static public void setColorPref(String key, Color newColor)
    {
        // A null value leaves the stored preference unchanged; the other setters do the same.
        if (newColor != null)
            Prefs.setRGBColorPref(key, newColor.getRGB());
    }

    /**
     * Set the Font preference in the corresponding property.
     *
     * @param key identifier for the Font preference.
     * @param newFont Font to store as the preference.
     */
    static public void setFontPref(String key, Font newFont)
    {
        if (newFont != null)
            Prefs.setFontStringPref(key, _fontToFontString(newFont));
    }

    /**
     * Set the Rectangle preference in the corresponding property.
     *
     * @param key identifier for the Rectangle preference.
     * @param newRect Rectangle to store as the preference.
     */
    static public void setRectanglePref(String key, Rectangle newRect)
    {
        if (newRect != null)
            Prefs.setRectStringPref(key, _rectangleToRectString(newRect));
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Convert AWT Font to a string representation: 'F', style, size and name.
     */
    static public String fontToString(Font font)
    {
        String string = null;
        if (font != null)
        {
            StringBuffer buf = new StringBuffer(6+font.getName().length());
            buf.append('F');
            // Encoded as 'F', style, size and name, so bold 12-point Dialog becomes "F1 12
            // Dialog".
            intToStringBuffer(buf, font.getStyle());
            buf.append(' ');
            intToStringBuffer(buf, font.getSize());
            buf.append(' ');
            buf.append(font.getName());
            string = buf.toString();
        }
        return string;
    }

    /**
     * Convert string representation to an AWT Font. Falls back to the
     * default font string if the name is missing or the size is not positive.
     */
    static public Font fontStringToFont(String string)
    {
        Font font = null;
        if ((string != null) && string.length() > 0)
        {
            // The leading 'F' is optional; without it the style is read from the first token.
            int ndx = (string.charAt(0) == 'F') ? 1 : 0;
            int styl = parseInt(string, (ndx = findToken(string,ndx)));
            int size = parseInt(string, (ndx = findToken(string,ndx)));
            // Skips the blanks between size and name; everything after them is the name, so spaces
            // inside a name survive. For "F1 12 Dialog" the size token ends at 5 and the name
            // starts at 6.
            while (((ndx&0xFFFF) < string.length()) && (string.charAt(ndx&0xFFFF) == ' ' || string.charAt(ndx&0xFFFF) == '\t'))
                ndx++;
            // A missing name or a size of zero or less decodes Prefs.sDefaultFontStr instead of
            // the input.
            if (((ndx&0xFFFF) == string.length()) || (size <= 0))
                return fontStringToFont(Prefs.sDefaultFontStr.toString());
            font = new Font(string.substring((ndx&0xFFFF)), styl, size);
        }
        return font;
    }

    private static Prefs.FontString _fontToFontString(Font font)
    {
        return new Prefs.FontString(fontToString(font));
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Convert AWT Rectangle to a string representation.
     */
    public static String rectangleToString(Rectangle rectangle)
    {
        String string = null;
        if (rectangle != null) {
           StringBuffer buf = new StringBuffer(18);
           buf.append('R');
           intToStringBuffer(buf,rectangle.x);
           buf.append(' ');
           intToStringBuffer(buf,rectangle.y);
           buf.append(' ');
           intToStringBuffer(buf,rectangle.width);
           buf.append(' ');
           intToStringBuffer(buf,rectangle.height);
           string = buf.toString();
        }
        return string;
    }

    private static Prefs.RectString _rectangleToRectString(Rectangle rectangle)
    {
        return new Prefs.RectString(rectangleToString(rectangle));
    }

    public static Rectangle rectStringToRectangle(String string)
    {
        Rectangle rect = null;
        if ((string != null) && string.length() > 0)
        {
            // The leading 'R' is optional; four tokens follow in the order x, y, width, height, as
            // in "R10 20 300 200".
            int ndx = (string.charAt(0) == 'R') ? 1 : 0;
            int x = parseInt(string, (ndx = findToken(string,ndx)));
            int y = parseInt(string, (ndx = findToken(string,ndx)));
            int w = parseInt(string, (ndx = findToken(string,ndx)));
            int h = parseInt(string, (ndx = findToken(string,ndx)));
            rect = new Rectangle(x,y,w,h);
        }
        return rect;
    }

    /**
     * Finds the next token starting at the low 16 bits of ndx. Returns the
     * token's start index in the high 16 bits and its end index in the low 16 bits.
     */
    private static int findToken(String string, int ndx)
    {
        int len = string.length();
        // The packed result holds start and end in 16 bits each, so indices must stay below 65536.
        ndx = ndx & 0xFFFF;
        char ch;

        // At or past the end the masked index is returned as is, with zero in the high bits.
        if (ndx < len)
        {
            // Skip left whitespace
            for (ch = string.charAt(ndx++);
                 ndx < len && (ch == ' ' || ch == '\t');
                 ch = string.charAt(ndx++)) ;

            // Skip non-whitespace
            int start = ndx;
            for (;
                 ndx < len && ch != ' ' && ch != '\t';
                 ch = string.charAt(ndx++)) ;

            // A token that runs to the end stops with ndx at len, not one past a delimiter; the
            // bump keeps the shared subtraction from dropping its last character.
            if (ndx == len) ndx++;
            // Both indices are one past their target here, so one subtraction lowers start and end
            // together. For "F1 12 Dialog" from index 1 this gives start 1 and end 2, the token
            // "1".
            ndx = (ndx | start<<16) - 0x00010001;
        }
        return (ndx);
    }

    private static int parseInt(String string, int tkn)
    {
        // Start comes from the high 16 bits and the exclusive end from the low 16 bits.
        int start = (tkn >> 16);
        int length = (tkn &0xFFFF)-start;
        return Prefs.parseInt(string, start, length, 10);
    }

    private static int intToStringBuffer(StringBuffer buffer, int i)
    {
        int start = buffer.length();
        // Digits are appended least significant first, then the sign, and the run is reversed in
        // place: -42 appends "24-" and becomes "-42".
        int value = (i < 0) ? -i : i;
        do {
            buffer.append((char)(value % 10 + '0'));
            value /= 10;
        } while (value > 0);
        if (i < 0)
            buffer.append('-');
        // Only the characters appended by this call are swapped, pairing the first half with the
        // mirrored second half.
        int mid = start+((buffer.length()-start) >> 1);
        for (int ix=start; ix < mid; ix++)
        {
            int iy = buffer.length()-ix+start-1;
            char ch = buffer.charAt(ix);
            buffer.setCharAt(ix, buffer.charAt(iy));
            buffer.setCharAt(iy, ch);
        }
        // Number of characters appended.
        return (buffer.length()-start);
    }
}
