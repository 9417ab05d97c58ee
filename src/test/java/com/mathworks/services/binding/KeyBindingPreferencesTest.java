/*
 * Exercises KeyBindingPreferences, which records in Prefs which key binding set is current, which
 * custom set files to load, and which modified default sets live as files in the prefdir. All
 * tests share one prefdir and the static manager and preferences objects from MatlabKeyBindings,
 * set up once. After each test, getCurrentPreferencesAndSetToDefaults resets them so state does
 * not leak between tests. Custom set files are written into a per-test folder outside the prefdir.
 */
package com.mathworks.services.binding;

import static org.junit.Assert.*;

import com.mathworks.mwswing.binding.CustomKeyBindingSet;
import com.mathworks.mwswing.binding.CustomKeyBindingSetReader;
import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.services.Prefs;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyBindingPreferencesTest {

    @ClassRule
    public static final TemporaryFolder DIR = new TemporaryFolder();

    @Rule
    public final TemporaryFolder fOutside = new TemporaryFolder();

    private static KeyBindingManager sManager;
    private static KeyBindingPreferences sPrefs;

    @BeforeClass
    public static void start() {
        // Must be set before the first MatlabKeyBindings call so that the prefdir it uses is this
        // folder.
        System.setProperty("matlab.prefdir", DIR.getRoot().getPath());
        sManager = MatlabKeyBindings.getManager();
        sPrefs = MatlabKeyBindings.getKeyBindingPreferences();
    }

    @After
    public void backToDefaults() throws Exception {
        // Resets the manager and preferences to defaults after each test, so registered sets and
        // the current set do not carry over.
        MatlabKeyBindings.getCurrentPreferencesAndSetToDefaults();
    }

    private File customSet(File dir, String name, String xml) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), xml.getBytes());
        return file;
    }

    /**
     * A minimal valid set named Mine that binds ctrl K to copy-to-clipboard.
     */
    private static final String SET = "<KeyBindingSet name=\"Mine\"><Action id=\"copy-to-clipboard\"><Binding>ctrl K</Binding></Action></KeyBindingSet>";

    @Test
    public void currentSetIsKeptInThePreferences() throws Exception {
        MatlabKeyBindings.setCurrentSet(MatlabKeyBindings.SetID.EMACS);
        sPrefs.storeCurrentSetInPrefs(sManager.getCurrentKeyBindingSet());
        // Built-in sets are stored by name, here Emacs.
        assertEquals("Emacs", Prefs.getStringPref("CurrentKeyBindingSet"));
        assertSame(DefaultKeyBindingSet.EMACS, sPrefs.resolveCurrentSetFromPrefs());

        MatlabKeyBindings.setCurrentSet(MatlabKeyBindings.SetID.PLATFORM_LEGACY);
        sPrefs.storeCurrentSetInPrefs(sManager.getCurrentKeyBindingSet());
        // The platform legacy set is stored by its file name only, while resolving gives back the
        // full-path ID.
        assertEquals("Pre2009bUnixDefaults.xml", Prefs.getStringPref("CurrentKeyBindingSet"));
        assertEquals(MatlabKeyBindings.getPlatformLegacySetID(), sPrefs.resolveCurrentSetFromPrefs().getID());

        File outside = customSet(fOutside.getRoot(), "outside.xml", SET);
        sManager.parseAndRegisterCustomKeyBindingSet(outside);
        sPrefs.storeCurrentSetInPrefs(sManager.getKeyBindingSet(outside.getPath()));
        // A custom set outside the prefdir is stored by its full path.
        assertEquals(outside.getPath(), Prefs.getStringPref("CurrentKeyBindingSet"));
        assertEquals("Mine", sPrefs.resolveCurrentSetFromPrefs().getName());

        sManager.removeCustomKeyBindingSet(outside.getPath());
        // Once the stored set is no longer registered, resolving falls back to Windows and
        // rewrites the preference to match.
        assertSame(DefaultKeyBindingSet.WINDOWS, sPrefs.resolveCurrentSetFromPrefs());
        assertEquals("Windows", Prefs.getStringPref("CurrentKeyBindingSet"));
    }

    @Test
    public void customSetsAreListedAndRegisteredOnTheNextStart() throws Exception {
        File good = customSet(fOutside.getRoot(), "good.xml", SET);
        File broken = customSet(fOutside.getRoot(), "broken.xml", "<KeyBindingSet>");
        // Files are listed even if they cannot be parsed; the broken one only fails at restore
        // time.
        sPrefs.addCustomSetToPrefs(broken);
        sPrefs.addCustomSetToPrefs(good);
        assertTrue(sPrefs.resolveCustomFilesFromPrefs().containsAll(Arrays.asList(good, broken)));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Parse failures are reported on standard output, so it is captured and put back in the
        // finally block even if the restore throws.
        System.setOut(new PrintStream(printed, true));
        try {
            // Restoring registers the listed custom sets and prints a message for the broken one
            // instead of failing.
            MatlabKeyBindings.restorePreferences(new PreferenceState(sPrefs.resolveModifiedDefaultFilesFromPrefs()));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Unable to read the key binding set in " + broken.getPath()));
        assertEquals("Mine", sManager.getKeyBindingSet(good.getPath()).getName());
        assertTrue(sManager.containsCustomKeyBindingSet(MatlabKeyBindings.getPlatformLegacySetID()));
        try {
            // A file in the prefdir named like a modified default set is refused as a custom set.
            sPrefs.addCustomSetToPrefs(new File(DIR.getRoot(), "MacModifiedDefaultSet.xml"));
            fail();
        } catch (IllegalArgumentException expected) { }
    }

    @Test
    public void modifiedDefaultSetsAreFilesInThePrefdir() throws Exception {
        CustomKeyBindingSet modified = new CustomKeyBindingSetReader("Windows (modified)", "w",
            new ByteArrayInputStream(SET.getBytes()), sManager).getKeyBindingSet();
        // Saving a modified Windows set gives back a registered set whose ID is the
        // WindowsModifiedDefaultSet.xml path in the prefdir and whose name is kept.
        CustomKeyBindingSet registered = sPrefs.addModifiedDefaultSetToPrefs(modified, DefaultKeyBindingSet.WINDOWS);
        File file = new File(DIR.getRoot(), "WindowsModifiedDefaultSet.xml");
        assertEquals(file.getPath(), registered.getID());
        assertEquals("Windows (modified)", registered.getName());
        assertTrue(sPrefs.isModifiedDefaultFile(file));
        assertEquals(Arrays.asList(file), sPrefs.resolveModifiedDefaultFilesFromPrefs());
        Prefs.setStringPref("CurrentKeyBindingSet", "Windows");
        // With a modified Windows set present, the preference value Windows resolves to that
        // modified set, not the built-in one.
        assertSame(registered, sPrefs.resolveCurrentSetFromPrefs());
        sPrefs.clearModifiedDefaultSetFromPrefs(DefaultKeyBindingSet.WINDOWS);
        // Clearing removes the file from disk.
        assertFalse(file.exists());
    }

    @Test
    public void snapshotResetsAndRestores() throws Exception {
        File good = customSet(fOutside.getRoot(), "snap.xml", SET);
        sPrefs.addCustomSetToPrefs(good);
        sManager.parseAndRegisterCustomKeyBindingSet(good);
        CustomKeyBindingSet modified = new CustomKeyBindingSetReader("Mac (modified)", "m",
            new ByteArrayInputStream(SET.getBytes()), sManager).getKeyBindingSet();
        sPrefs.addModifiedDefaultSetToPrefs(modified, DefaultKeyBindingSet.MAC);
        sManager.setCurrentKeyBindingSet(good.getPath());
        sPrefs.storeCurrentSetInPrefs(sManager.getCurrentKeyBindingSet());

        // Takes a snapshot of the current preferences and resets: the custom set is unregistered,
        // the Mac modified file is deleted and Windows is made current.
        PreferenceState state = MatlabKeyBindings.getCurrentPreferencesAndSetToDefaults();
        assertFalse(sManager.containsCustomKeyBindingSet(good.getPath()));
        assertFalse(new File(DIR.getRoot(), "MacModifiedDefaultSet.xml").exists());
        assertSame(DefaultKeyBindingSet.WINDOWS, sManager.getCurrentKeyBindingSet());

        // Restoring from the snapshot brings back the custom set, the deleted file and the current
        // set.
        MatlabKeyBindings.restorePreferences(state);
        assertTrue(sManager.containsCustomKeyBindingSet(good.getPath()));
        assertTrue(new File(DIR.getRoot(), "MacModifiedDefaultSet.xml").exists());
        assertEquals(good.getPath(), sManager.getCurrentKeyBindingSet().getID());
        assertTrue(state.isEqual(new PreferenceState(sPrefs.resolveModifiedDefaultFilesFromPrefs())));
    }

    @Test
    public void explicitLegacySets() throws Exception {
        CustomKeyBindingSet set = MatlabKeyBindings.getLegacyExplicitSet(MatlabKeyBindings.SetID.WINDOWS, MatlabKeyBindings.SetID.EMACS);
        // The ID joins the Command Window and Editor set names, and the display name shows both.
        assertEquals("CMD_WIN_WINDOWS_EDITOR_EMACS_LEGACY", set.getID());
        assertEquals("Windows/Emacs (Command Window/Editor)", set.getName());
        try {
            // Mac with Windows is not an accepted pairing and throws IllegalArgumentException.
            MatlabKeyBindings.getLegacyExplicitSet(MatlabKeyBindings.SetID.MAC, MatlabKeyBindings.SetID.WINDOWS);
            fail();
        } catch (IllegalArgumentException expected) { }
    }
}
