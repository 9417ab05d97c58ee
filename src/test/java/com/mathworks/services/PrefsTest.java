/*
 * Checks Prefs, the typed preference store saved to matlab.prf in the matlab.prefdir folder. It
 * covers the one-letter type prefixes and escapes of the file format, hand-written entries, AWT
 * values and prefix listeners. It also covers finding the previous release's folder and file lists
 * kept relative to the folder. Finally, it checks that a failed save is redone, that saving
 * happens on its own, and that it happens at shutdown. All tests share one folder and the static
 * Prefs state, so each test uses its own keys.
 */
package com.mathworks.services;

import static org.junit.Assert.*;

import com.mathworks.util.event.GlobalEventManager;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrefsTest {

    @ClassRule
    public static final TemporaryFolder DIR = new TemporaryFolder();

    @BeforeClass
    public static void pointAtPrefdir() {
        System.setProperty("matlab.prefdir", DIR.getRoot().getPath());
    }

    /**
     * Reads the file as ISO-8859-1, one byte per char, so escapes appear as written; it gives
     * empty text when the file is absent.
     */
    static String prf(File dir) throws Exception {
        File file = new File(dir, "matlab.prf");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1) : "";
    }

    @Test
    public void typedPreferencesPersist() throws Exception {
        Prefs.setBooleanPref("TestBool", true);
        Prefs.setIntegerPref("TestInt", 42);
        Prefs.setStringPref("TestStr", "a\\b\tc\u00e9 x");
        Prefs.setDoublePref("TestDouble", 2.5);
        Prefs.setRGBColorPref("TestRGB", 0xFF102030);
        Prefs.save();
        List<String> lines = Arrays.asList(prf(DIR.getRoot()).split("\n"));
        assertTrue(lines.contains("TestBool=Btrue"));
        assertTrue(lines.contains("TestInt=I42"));
        assertTrue(lines.contains("TestStr=Sa\\\\b\\tc\\u00E9 x"));

        Files.write(new File(DIR.getRoot(), "matlab.prf").toPath(), (prf(DIR.getRoot())
            + "HandInt=I-5\nHandBool=BTRUE\nHandStr=SHello\\u0041\n").getBytes(StandardCharsets.ISO_8859_1));
        Prefs.load();
        assertTrue(Prefs.getBooleanPref("TestBool"));
        assertEquals(42, Prefs.getIntegerPref("TestInt"));
        assertEquals("a\\b\tc\u00e9 x", Prefs.getStringPref("TestStr"));
        assertEquals(2.5, Prefs.getDoublePref("TestDouble"), 0);
        assertEquals(0xFF102030, Prefs.getRGBColorPref("TestRGB"));
        assertEquals(-5, Prefs.getIntegerPref("HandInt"));
        assertTrue(Prefs.getBooleanPref("HandBool"));
        assertEquals("HelloA", Prefs.getStringPref("HandStr"));
        assertEquals(17, Prefs.getIntegerPref("Unknown", 17));
        // TestInt holds an integer, so a string read gives the default rather than a converted
        // value.
        assertEquals("dflt", Prefs.getStringPref("TestInt", "dflt"));
    }

    @Test
    public void awtValuesRoundTrip() throws Exception {
        Prefs.setColorPref("AwtColor", new Color(1, 2, 3));
        Prefs.setFontPref("AwtFont", new Font("Dialog", Font.BOLD, 14));
        Prefs.setRectanglePref("AwtRect", new Rectangle(10, 20, 300, 400));
        Prefs.save();
        Prefs.load();
        assertEquals(new Color(1, 2, 3), Prefs.getColorPref("AwtColor"));
        assertEquals(new Font("Dialog", Font.BOLD, 14), Prefs.getFontPref("AwtFont"));
        assertEquals(new Rectangle(10, 20, 300, 400), Prefs.getRectanglePref("AwtRect"));
        // A font is saved as F, style, size and name; a rectangle as R, x, y, width and height;
        // the PrefsAWT calls convert both forms there and back unchanged.
        assertTrue(Arrays.asList(prf(DIR.getRoot()).split("\n")).containsAll(Arrays.asList("AwtFont=F1 14 Dialog", "AwtRect=R10 20 300 400")));
        assertEquals("F1 14 Dialog", PrefsAWT.fontToString(PrefsAWT.fontStringToFont("F1 14 Dialog")));
        assertEquals("R10 20 300 400", PrefsAWT.rectangleToString(PrefsAWT.rectStringToRectangle("R10 20 300 400")));
    }

    @Test
    public void listenersHearChangesOfTheirPrefix() {
        List<String> heard = new ArrayList<>();
        PrefListener listener = e -> heard.add(e.getPrefKey() + "/" + e.getEventType());
        Prefs.addListener(listener, "Test");
        Prefs.setIntegerPref("TestListened", 1);
        Prefs.setIntegerPref("OtherKey", 1);
        // A new String equal to Test but not the same object: removal must match the prefix by
        // equality, or the second set would still be heard.
        Prefs.removeListener(listener, new String("Test"));
        Prefs.setIntegerPref("TestListened", 2);
        // Only the first set is heard: OtherKey lacks the prefix, and the second set comes after
        // removal; a set gives event type 1.
        assertEquals(Arrays.asList("Test/1"), heard);
        assertTrue(Prefs.exists("TestListened"));
        Prefs.remove("TestListened");
        assertFalse(Prefs.exists("TestListened"));
    }

    @Test
    public void previousPrefdirIsTheNewestEarlierRelease() throws Exception {
        // With R2024b current, the newest earlier folder is R2024a; R2025a is newer, so it is
        // passed over.
        for (String release : new String[] {"R2023b", "R2024a", "R2024b", "R2025a"}) {
            new File(DIR.getRoot(), release).mkdir();
        }
        File current = new File(DIR.getRoot(), "R2024b");
        File timestamp = new File(current, "prefsTimestamp");
        timestamp.createNewFile();
        // Points the property at R2024b for this call only; finally restores the root for later
        // tests.
        System.setProperty("matlab.prefdir", current.getPath());
        try {
            assertEquals(new File(DIR.getRoot(), "R2024a").getPath(), Prefs.getPreviousPropertyDirectory());
        } finally {
            System.setProperty("matlab.prefdir", DIR.getRoot().getPath());
        }
        // The lookup is expected to delete the current folder's prefsTimestamp file.
        assertFalse(timestamp.exists());
    }

    @Test
    public void fileListsAreRelativeToThePrefdir() {
        File inside = new File(DIR.getRoot(), "a.xml");
        File outside = new File("/abs/b.xml");
        PrefUtils.writeFileListUsingPrefDir("CustomFiles", Arrays.asList(inside, outside));
        // A file inside the folder is stored by its relative name and one outside by its absolute
        // path, joined by the platform path separator; reading resolves the relative one against
        // the folder.
        assertEquals("a.xml" + File.pathSeparator + "/abs/b.xml", Prefs.getStringPref("CustomFiles"));
        assertEquals(Arrays.asList(inside, outside), PrefUtils.readFileListUsingPrefDir("CustomFiles", false));
    }

    @Test
    public void aSaveThatFailsIsMadeAgainByTheNextSave() throws Exception {
        File full = new File("/dev/full"), file = new File(DIR.getRoot(), "matlab.prf");
        // Writes to /dev/full fail for lack of space; the test is skipped where it cannot be
        // written.
        Assume.assumeTrue(full.canWrite());
        file.delete();
        Files.createSymbolicLink(file.toPath(), full.toPath());
        Prefs.setIntegerPref("TestUnsaved", 7);
        // This save fails; once the link is deleted, the next save must still write TestUnsaved,
        // so the failure must not mark it saved.
        Prefs.save();
        Files.delete(file.toPath());
        Prefs.save();
        assertTrue(prf(DIR.getRoot()).contains("TestUnsaved=I7"));
    }

    @Test
    public void savesOnItsOwnAndAtShutdown() throws Exception {
        Prefs.setIntegerPref("TestSaved", 5);
        // Waits up to ten seconds for Prefs to save the change on its own, with no save call.
        long end = System.currentTimeMillis() + 10000;
        while (!prf(DIR.getRoot()).contains("TestSaved=I5") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(prf(DIR.getRoot()).contains("TestSaved=I5"));
        Prefs.setIntegerPref("TestAtShutdown", 6);
        // The shutdown event must save at once, since the file is checked with no wait.
        GlobalEventManager.fireEvent("shutdown");
        assertTrue(prf(DIR.getRoot()).contains("TestAtShutdown=I6"));
    }
}
