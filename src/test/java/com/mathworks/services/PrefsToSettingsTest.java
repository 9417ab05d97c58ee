/*
 * Checks that preferences named in a mapping CSV move into settings once and then stay linked to
 * them in both directions, and that a CSV given by path links preferences without migrating them.
 * The test writes the mapping file into the folder named by the CSV_LOCATION_TESTS environment
 * variable. It builds a prefdir whose migratePref.txt holds T and whose matlab.prf holds two
 * integer preferences, and a matlab/test settings node whose settings hold only factory values.
 */
package com.mathworks.services;

import static org.junit.Assert.*;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingPath;
import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

public class PrefsToSettingsTest {

    @Rule
    public final TemporaryFolder fDir = new TemporaryFolder();

    @Test
    public void mappedPreferencesMigrateToSettingsAndFollowThem() throws Exception {
        // new File throws NullPointerException when CSV_LOCATION_TESTS is unset, so the variable
        // must name a writable folder.
        File csv = new File(System.getenv("CSV_LOCATION_TESTS"));
        csv.mkdirs();
        Files.write(new File(csv, "mappingFromPrefsToSettings.csv").toPath(),
            "TestMapped, matlab.test, MappedInt, Integer\nTestFiles, matlab.test, Files, StringList\n".getBytes());
        File prefdir = fDir.newFolder("prefs");
        Files.write(new File(prefdir, "migratePref.txt").toPath(), "T".getBytes());
        Files.write(new File(prefdir, "matlab.prf").toPath(), "TestMapped=I7\nOtherPref=I3\n".getBytes());
        // Set before any Prefs call, so Prefs reads matlab.prf and migratePref.txt from the
        // temporary folder.
        System.setProperty("matlab.prefdir", prefdir.getPath());
        SettingPath matlab = new SettingPath().addNode("matlab");
        matlab.addSetting("dump", "");
        SettingPath test = matlab.addNode("test");
        // settings that hold only their factory value
        Setting<Integer> mapped = test.addSetting("MappedInt", 0, SettingLevel.FACTORY);
        Setting<Integer> other = test.addSetting("OtherSetting", 0, SettingLevel.FACTORY);
        Setting<String[]> files = test.addSetting("Files", new String[] {"a.m", "b.m"}, SettingLevel.FACTORY);

        // first start: migration
        assertEquals(7, Prefs.getIntegerPref("TestMapped"));
        assertEquals(Integer.valueOf(7), mapped.get());
        // The flag file turning from T to F marks the migration as done.
        assertEquals("F", new String(Files.readAllBytes(new File(prefdir, "migratePref.txt").toPath())));

        // a later start reads the map file
        Prefs.createTwoWayMapPrefsSettings();
        Prefs.setIntegerPref("TestMapped", 9);
        assertEquals(Integer.valueOf(9), mapped.get(SettingLevel.USER));
        List<String> heard = new ArrayList<>();
        Prefs.addListener(e -> heard.add(e.getPrefKey()), "TestMapped");
        mapped.set(11, SettingLevel.USER);
        // An empty task run with invokeAndWait returns only after earlier queued event-thread
        // work, so the preference listener has fired before the checks.
        EventQueue.invokeAndWait(() -> { });
        assertEquals(11, Prefs.getIntegerPref("TestMapped"));
        assertTrue(heard.contains("TestMapped"));
        // TestFiles is mapped as a StringList, so one file becomes a one-element array in the
        // setting and a plain path in the preference.
        PrefUtils.writeFileList("TestFiles", Arrays.asList(new File("/abs/one.m")));
        assertArrayEquals(new String[] {"/abs/one.m"}, files.get());
        assertEquals("/abs/one.m", Prefs.getStringPref("TestFiles"));

        // a map file outside the folder maps without migrating
        File outside = fDir.newFile("other.csv");
        Files.write(outside.toPath(), "OtherPref, matlab.test, OtherSetting, Integer\n".getBytes());
        // OtherPref=I3 from matlab.prf reaches OtherSetting as 3, yet OtherPref is then expected
        // not to exist as a preference.
        Prefs.mapPrefsToSettings(outside.getPath());
        assertEquals(Integer.valueOf(3), other.get());
        assertFalse(Prefs.exists("OtherPref"));
    }
}
