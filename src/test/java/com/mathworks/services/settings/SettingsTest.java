/*
 * Tests the settings tree: nodes and typed settings under a shared root, and values held at
 * several levels where the most specific set level wins. It also covers validation through a named
 * static method, change listeners on nodes and settings, conversion of colors and rectangles, and
 * copying from a standalone tree. Every root made with new SettingPath() shares one tree, so each
 * test works under a node with its own name.
 */
package com.mathworks.services.settings;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class SettingsTest {

    /**
     * Every new SettingPath() reaches the shared tree, so the name must be unique across tests, or
     * addNode raises a duplication error.
     */
    private static SettingPath node(String name) throws Exception {
        SettingPath root = new SettingPath();
        return root.addNode(name);
    }

    @Test
    public void buildsAndReadsATree() throws Exception {
        SettingPath desktop = node("tree").addNode("desktop");
        Setting<Boolean> flag = desktop.addSetting("HighDPISupport", Boolean.class, SettingLevel.USER);
        assertNull(flag.get());
        flag.set(false, SettingLevel.FACTORY);
        flag.set(false, SettingLevel.USER);
        // A set without a level writes at USER here, as getLevel confirms.
        flag.set(true);
        assertTrue(flag.get());
        assertEquals(SettingLevel.USER, flag.getLevel());
        // Traced: with FACTORY false, USER true and SESSION false, get returns false. Unsetting
        // SESSION gives true from USER, and unsetting USER gives false from FACTORY. So SESSION
        // outranks USER, which outranks FACTORY.
        flag.set(false, SettingLevel.SESSION);
        assertFalse(flag.get());
        flag.unset(SettingLevel.SESSION);
        assertTrue(flag.get());
        flag.unset(SettingLevel.USER);
        assertFalse(flag.get());
        assertTrue(flag.isSet(SettingLevel.FACTORY));
        assertFalse(flag.isSet(SettingLevel.USER));
        desktop.addNode("toolstrip");
        // Child names list settings and nodes together in the order they were added. getChildPaths
        // keeps only nodes and getChildSettings only settings.
        assertEquals(Arrays.asList("HighDPISupport", "toolstrip"), Arrays.asList(desktop.getChildNames()));
        assertEquals(Arrays.asList(new SettingPath(desktop, "toolstrip")), desktop.getChildPaths());
        assertEquals(Arrays.asList(flag), desktop.getChildSettings());
        assertEquals("tree.desktop.HighDPISupport", new Setting<Object>(new SettingPath("tree", "desktop"), "HighDPISupport").fullPath());

        try {
            new SettingPath(desktop, "missing");
            fail();
        } catch (SettingNotFoundException expected) { }
        try {
            desktop.addNode("toolstrip");
            fail();
        } catch (SettingNameDuplicationException expected) { }
        try {
            // Reading the Boolean setting through a String handle is a type error.
            new Setting<String>(desktop, String.class, "HighDPISupport");
            fail();
        } catch (SettingTypeException expected) { }
        try {
            // A name that starts with a digit and contains a space is refused.
            desktop.addNode("1 bad");
            fail();
        } catch (SettingNameRuntimeException expected) { }
        flag.delete();
        assertFalse(flag.exists());
        new SettingPath(desktop, "toolstrip").delete();
        assertEquals(0, desktop.getChildNames().length);
    }

    @Test
    public void aSettingInMemoryHoldsItsValueAtDefaultLevel() throws Exception {
        // A setting built from just a name and a value lives only in memory. It holds the value at
        // DEFAULT and nothing at USER.
        Setting<Integer> width = new Setting<Integer>("Width", 640);
        assertEquals(Integer.valueOf(640), width.get(SettingLevel.DEFAULT));
        assertNull(width.get(SettingLevel.USER));
    }

    /**
     * Validator found by name: it returns null to accept a value and an exception to reject it. It
     * must be public, as the getMethod lookup below requires.
     */
    public static SettingValidationException positive(Setting<?> setting, Object value) {
        return ((Integer) value) > 0 ? null : new SettingValidationException(setting.getName() + " must be positive");
    }

    @Test
    public void validatesAndRefusesUnsupportedTypes() throws Exception {
        SettingPath path = node("checked");
        Setting<Integer> count = path.addSetting("Count", 1, SettingLevel.USER, Integer.class, SettingsTest.class, "positive");
        try {
            count.set(-1);
            fail();
        } catch (SettingValidationException expected) {
            assertEquals("Count must be positive", expected.getMessage());
        }
        // The rejected -1 leaves the stored value at 1.
        assertEquals(Integer.valueOf(1), count.get());
        SettingBaseProperties properties = new SettingBaseProperties(SettingLevel.USER,
            SettingsTest.class.getMethod("positive", Setting.class, Object.class));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(properties);
        }
        // The properties, including the validator method, must survive Java serialization and
        // compare equal afterwards.
        assertEquals(properties, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
        try {
            // A plain Object has no supported conversion, so adding it fails at run time.
            path.addSetting("Obj", new Object());
            fail();
        } catch (SettingUnsupportedTypeRuntimeException expected) { }
    }

    @Test
    public void listenersHearTheirSubtree() throws Exception {
        SettingPath path = node("listened");
        List<String> heard = new ArrayList<>();
        path.addListener(new SettingAdapter() {
            public void settingChanged(SettingChangeEvent e) { heard.add("changed"); }
            public void settingAdded(SettingChangeEvent e) { heard.add("added"); }
            public void settingRemoved(SettingChangeEvent e) { heard.add("removed"); }
        });
        SettingPath sub = path.addNode("sub");
        Setting<String> name = sub.addSetting("Name", "a");
        List<Object> own = new ArrayList<>();
        name.addListener(new SettingAdapter() {
            public void settingChanged(SettingChangeEvent e) { own.add(e.getSource()); }
        });
        name.set("b");
        name.delete();
        // The node's listener hears its whole subtree in order: adding sub, adding Name, the
        // change to "b" and the deletion.
        assertEquals(Arrays.asList("added", "added", "changed", "removed"), heard);
        // The setting's own listener hears only the change, with the setting as the event source.
        assertEquals(Arrays.asList(name), own);
    }

    @Test
    public void convertsColorsAndRectangles() throws Exception {
        SettingPath path = node("converted");
        Setting<Color> color = path.addSetting("Color", Color.ORANGE);
        color.set(new Color(1, 2, 3), SettingLevel.USER);
        assertEquals(new Color(1, 2, 3), new Setting<Color>(path, Color.class, "Color").get());
        // The same color can also be read as the Integer array {1, 2, 3} of its red, green and
        // blue parts.
        assertArrayEquals(new Integer[] {1, 2, 3}, new Setting<Integer[]>(path, Integer[].class, "Color").get());
        Setting<Rectangle> rect = path.addSetting("Bounds", Rectangle.class, SettingLevel.USER);
        rect.set(new Rectangle(10, 20, 300, 400));
        assertEquals(new Rectangle(10, 20, 300, 400), new Setting<Rectangle>(path, Rectangle.class, "Bounds").get());
    }

    @Test
    public void standaloneTreesAreSeparateAndCopy() throws Exception {
        SettingPath standalone = SettingPath.createStandaloneRoot();
        SettingPath mvm = new SettingPath();
        // A standalone root belongs to a tree apart from the default one, while any two default
        // roots share a tree.
        assertFalse(standalone.isSameTree(mvm));
        assertTrue(mvm.isSameTree(new SettingPath()));
        standalone.addNode("copied").addSetting("Size", 12);
        SettingPath target = node("target");
        // Copying at USER places the copied value at that level in the target, as getLevel shows
        // below.
        target.copySubtree(standalone, SettingLevel.USER);
        Setting<Integer> size = new Setting<Integer>(new SettingPath(target, "copied"), Integer.class, "Size");
        assertEquals(Integer.valueOf(12), size.get());
        assertEquals(SettingLevel.USER, size.getLevel());
    }
}
