/*
 * Checks colour and keyboard preferences against a temporary preference folder. For colours it
 * covers the defaults, how they are saved to matlab.prf, the per-channel maps and colours derived
 * from them, and how listeners hear of a change. For keyboard preferences it covers the values the
 * setters accept and the ones they refuse. Every Prefs read and write in the class goes to the
 * folder named by the matlab.prefdir property.
 */
package com.mathworks.services;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ColorAndKeyboardPrefsTest {

    /**
     * Created once for the class and shared by both tests, then deleted after them.
     */
    @ClassRule
    public static final TemporaryFolder DIR = new TemporaryFolder();

    /**
     * Runs once, before either test touches Prefs, so the property is in place at their first
     * read.
     */
    @BeforeClass
    public static void pointAtPrefdir() {
        System.setProperty("matlab.prefdir", DIR.getRoot().getPath());
    }

    @Test
    public void colorsHaveDefaultsAndPersist() throws Exception {
        // The keyword colour before any value has been set.
        assertEquals(new Color(14, 0, 255), ColorPrefs.getColorPref("Colors_M_Keywords"));
        ColorPrefs.setColorPref("Colors_M_Keywords", new Color(1, 2, 3));
        Prefs.save();
        // A colour is saved as C followed by the signed packed ARGB integer from Color.getRGB;
        // PrefsTest.prf reads the file.
        assertTrue(PrefsTest.prf(DIR.getRoot()).contains("Colors_M_Keywords=C" + new Color(1, 2, 3).getRGB()));
        // The map is keyed first by token kind, then by channel name; the new keyword colour (1,
        // 2, 3) gives 3 for b.
        Map<String, Map<String, Integer>> colors = ColorPrefs.getSyntaxHighlighterColors();
        assertEquals(Integer.valueOf(3), colors.get("KEYWORDS").get("b"));
        // Comments keep their unchanged default colour, whose green channel is 128.
        assertEquals(Integer.valueOf(128), colors.get("COMMENTS").get("g"));
        assertEquals(Color.blue, ColorPrefs.getHyperlinkColor());
        // Indices 98 and 99 are expected to give the same colour.
        assertEquals(ColorPrefs.getSearchResultColor(99), ColorPrefs.getSearchResultColor(98));
        // System colours are on at this point, so the text colour is the platform's.
        assertEquals(SystemColor.textText, ColorPrefs.getTextColor());
        Prefs.setBooleanPref(ColorPrefs.USE_SYSTEM_COLORS, false);
        assertEquals(ColorPrefs.DEFAULT_BACKGROUND_COLOR, ColorPrefs.getBackgroundColor());
        List<String> heard = new ArrayList<>();
        ColorPrefs.addColorListener("Colors_M_Keywords", e -> heard.add(e.getPrefKey()));
        ColorPrefs.notifyColorListeners("Colors_M_Keywords");
        // Listeners are told through the event queue, so an empty invokeAndWait waits for that
        // notice before the list is checked.
        EventQueue.invokeAndWait(() -> { });
        assertEquals(List.of("Colors_M_Keywords"), heard);
    }

    @Test
    public void keyboardPreferences() {
        KeyboardPrefs.setDelimMatchTypeWhileTyping(KeyboardPrefs.HIGHLIGHT);
        assertEquals(KeyboardPrefs.HIGHLIGHT, KeyboardPrefs.getDelimMatchTypeWhileTyping());
        // BEEP is refused for delimiter matching while typing, though HIGHLIGHT was accepted.
        try {
            KeyboardPrefs.setDelimMatchTypeWhileTyping(KeyboardPrefs.BEEP);
            fail();
        } catch (IllegalArgumentException expected) { }
        List<Boolean> changed = new ArrayList<>();
        // Records, for each preference event, whether it is a delimiter-matching change; the
        // switch to UNDERLINE must give at least one true.
        KeyboardPrefs.registerForDelimMatchingPrefs(e -> changed.add(KeyboardPrefs.didDelimMatchingPrefChange(e)));
        KeyboardPrefs.setDelimMatchTypeWhileTyping(KeyboardPrefs.UNDERLINE);
        assertTrue(changed.contains(true));
        KeyboardPrefs.setCmdWinTabCompletionEnabled(false);
        assertFalse(KeyboardPrefs.isCmdWinTabCompletionEnabled());
        KeyboardPrefs.setEditorFunctionHintsEnabled(false);
        assertFalse(KeyboardPrefs.isEditorFunctionHintsEnabled());
        KeyboardPrefs.setLiveEditorAutoCompletions(KeyboardPrefs.MANUAL);
        assertEquals(KeyboardPrefs.MANUAL, KeyboardPrefs.getLiveEditorAutoCompletions());
        // 5 is not one of the accepted auto-completion modes, so it must be refused.
        try {
            KeyboardPrefs.setLiveEditorAutoCompletions(5);
            fail();
        } catch (IllegalArgumentException expected) { }
    }
}
