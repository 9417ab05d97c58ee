/*
 * Reports whether the desktop HighDPISupport setting under matlab is on, reading it afresh through
 * the settings service on each call.
 */
package com.mathworks.services;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingPath;

public class HighDPISupportSetting {
    public static boolean isEnabled() {
        try {
            SettingPath highDPISupportSettingPath = new SettingPath("matlab", "desktop");
            Setting<Boolean> setting = new Setting<>(highDPISupportSettingPath, Boolean.class, "HighDPISupport");
            return setting.get();
        } catch (Exception e) {
            return false;
        }
    }
}
