/*
 * Checks that desktop flags and values are read from the settings tree under matlab.desktop and
 * follow later changes there. It also checks that a gallery's view type is stored under
 * desktop.toolstrip, keyed by the gallery's name. Each flag reads as false before its setting
 * exists, so the test expects an empty tree at the start.
 */
package com.mathworks.services;

import static org.junit.Assert.*;

import com.mathworks.services.mlapp.MlappFeatureUtils;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.awt.EventQueue;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class DesktopSettingsTest {

    @Test
    public void desktopFlagsComeFromTheSettings() throws Exception {
        // Neither setting exists yet, so both flags read as false.
        assertFalse(HighDPISupportSetting.isEnabled());
        assertFalse(MlappFeatureUtils.isMlappEnabled());
        // Builds the matlab.desktop node, where the desktop flags are looked up.
        SettingPath desktop = new SettingPath().addNode("matlab").addNode("desktop");
        Setting<Boolean> dpi = desktop.addSetting("HighDPISupport", true);
        assertTrue(HighDPISupportSetting.isEnabled());
        // A USER-level false must win over the value the setting was added with.
        dpi.set(false, SettingLevel.USER);
        assertFalse(HighDPISupportSetting.isEnabled());

        // The MLAPP flag is read from matlab.appdesigner, a sibling of desktop.
        desktop.getParent().addNode("appdesigner").addSetting("EnableMlappSupport", true);
        assertTrue(MlappFeatureUtils.isMlappEnabled());

        Setting<Boolean> wheel = desktop.addSetting("EnableMouseWheelRedirector", false);
        assertFalse(MouseWheelRedirectorSetting.getValue());
        AtomicInteger calls = new AtomicInteger();
        MouseWheelRedirectorSetting.addSettingChangeCallback(calls::incrementAndGet);
        wheel.set(true, SettingLevel.USER);
        // The count is checked straight after set returns, with no wait on the event queue, so the
        // callback must already have run once.
        assertEquals(1, calls.get());
        assertTrue(MouseWheelRedirectorSetting.getValue());

        Setting<Double> scale = desktop.addSetting("DisplayScaleFactor", 1.5);
        assertEquals(1.5, DisplayScaleFactorSetting.getValue(), 0);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Swaps System.out for a buffer to catch the notice printed when the scale factor changes.
        System.setOut(new PrintStream(printed, true));
        try {
            scale.set(2.0, SettingLevel.USER);
            // Lets any work posted to the event queue finish before System.out is put back; the
            // finally block restores it even if set throws.
            EventQueue.invokeAndWait(() -> { });
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("display scale factor has changed"));

        GalleryViewSettingImpl gallery = new GalleryViewSettingImpl("G", new GalleryOptions(GalleryOptions.PopupViewType.ICON));
        gallery.setViewType(GalleryOptions.PopupViewType.LIST);
        // A second instance with the same name reads LIST, saved by the first, rather than the
        // ICON default it was given.
        assertEquals(GalleryOptions.PopupViewType.LIST,
            new GalleryViewSettingImpl("G", new GalleryOptions(GalleryOptions.PopupViewType.ICON)).getViewType());
        // Writes the stored value directly under desktop.toolstrip; setting ICON afterwards must
        // replace it, so a new instance given a LIST default reads ICON.
        new Setting<String>(new SettingPath(desktop, "toolstrip"), "G").set("list", SettingLevel.USER);
        gallery.setViewType(GalleryOptions.PopupViewType.ICON);
        assertEquals(GalleryOptions.PopupViewType.ICON,
            new GalleryViewSettingImpl("G", new GalleryOptions(GalleryOptions.PopupViewType.LIST)).getViewType());
    }
}
