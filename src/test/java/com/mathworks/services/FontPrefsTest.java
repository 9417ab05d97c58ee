/*
 * Checks fonts kept as preferences. On first use, old font keys move to their new names; after
 * that, fonts are saved, listeners are told, and components are given font types. Tests run in
 * name order, so the move is checked against the file written before the class, ahead of any other
 * font call.
 */
package com.mathworks.services;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FontPrefsTest {

    @ClassRule
    public static final TemporaryFolder DIR = new TemporaryFolder();

    @BeforeClass
    public static void oldFontPreferences() throws Exception {
        System.setProperty("matlab.prefdir", DIR.getRoot().getPath());
        // Writes old-style entries: F, then the style number, the size and the family name.
        Files.write(new File(DIR.getRoot(), "matlab.prf").toPath(),
            "Desktop.Font.Code=F0 14 Courier\nDesktop.Font.HTML.Custom=F1 11 Serif\n".getBytes());
    }

    @Test
    public void firstUseMovesOldFontsToTheNewKeys() {
        // This first font read triggers the move: Code becomes Code2, HTML.Custom becomes
        // HTML2.Custom, and the old keys are removed.
        assertEquals(new Font("Courier", Font.PLAIN, 14), FontPrefs.getCodeFont());
        assertEquals("F0 14 Courier", Prefs.getFontStringPref("Desktop.Font.Code2").toString());
        assertEquals("F1 11 Serif", Prefs.getFontStringPref("Desktop.Font.HTML2.Custom").toString());
        assertFalse(Prefs.exists("Desktop.Font.Code"));
        assertFalse(Prefs.exists("Desktop.Font.HTML.Custom"));
        // Style 1 is Font.BOLD, so the HTML proportional font is bold Serif at 11.
        assertEquals(new Font("Serif", Font.BOLD, 11), FontPrefs.getHtmlProportionalFont());
    }

    @Test
    public void storesFontsAndTellsListeners() throws Exception {
        // Drains any earlier notices from the event queue, so the listener added next hears only
        // the change below.
        EventQueue.invokeAndWait(() -> { });
        List<Font> heard = new ArrayList<>();
        FontPrefs.addCodeFontListener(heard::add);
        Font code = new Font(Font.MONOSPACED, Font.BOLD, 15);
        FontPrefs.setCodeFont(code);
        EventQueue.invokeAndWait(() -> { });
        // Bold Monospaced at 15 is stored as F1 15 Monospaced.
        assertEquals("F1 15 Monospaced", Prefs.getFontStringPref("Desktop.Font.Code2").toString());
        assertEquals(code, FontPrefs.getCodeFont());
        assertEquals(List.of(code), heard);

        FontPrefs.setTextUseSystemFont(false);
        FontPrefs.setTextFont(new Font(Font.SERIF, Font.ITALIC, 13));
        assertEquals(new Font(Font.SERIF, Font.ITALIC, 13), FontPrefs.getTextFont());

        // One component is registered, and the HTML font component's type is CUSTOM; a name with
        // no registration gives null.
        assertEquals(1, FontPrefs.getRegisteredComponents().size());
        assertEquals(FontPrefs.FontType.CUSTOM, FontPrefs.getFontTypeForComponent(FontPrefs.HTML_FONT_COMPONENT_NAME));
        assertNull(FontPrefs.getFontTypeForComponent("com.mathworks.mde.cmdwin.CmdWinPrefs"));
    }
}
