/*
 * Lazily reads the desktop display scale factor once and caches it in a static field, where -1.0
 * means not yet read. Without the native library, or if reading the setting throws, the cached
 * value becomes 1.0. A listener registered on the setting prints a message on the event thread
 * when the setting changes, while the cached value stays as first read.
 */
package com.mathworks.services;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.util.NativeJava;

import java.awt.EventQueue;
import java.util.ResourceBundle;

/**
 * Static class to provide access to the display scale factor
 */
public class DisplayScaleFactorSetting {
    /**
     * A negative value means unread; getValue replaces it on its first call and nothing resets it.
     */
    private static double sScaleFactor = -1.0;
    private static ResourceBundle sResources = ResourceBundle.getBundle("com.mathworks.services.resources.RES_Services");

    private DisplayScaleFactorSetting() {
    };

    public static double getValue() {
        if (sScaleFactor < 0.0) {
            if (!NativeJava.nativeLibraryExists()) {
                sScaleFactor = 1.0;
            } else {
                try {
                    Setting<Double> setting = new Setting<Double>(new SettingPath("matlab", "desktop"), Double.class, "DisplayScaleFactor");
                    // If the read throws, the catch below sets 1.0 and no listener is added.
                    sScaleFactor = setting.get();

                    //setting to dynamically listen for the scale factor changes
                    setting.addListener(new SettingAdapter() {
                        @Override
                        public void settingChanged(SettingChangeEvent event) {
                            // The message printing is deferred to the AWT event thread.
                            EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    System.out.println(sResources.getString("ScaleFactorChangeMessage"));
                                }
                            });
                        }
                    });
                }
                catch(Exception e) {
                    //In case something goes wrong, use 1.0 so that
                    //resolving things still works (though not optimally)
                    sScaleFactor = 1.0;
                }
            }
        }

        return sScaleFactor;
    }
}
