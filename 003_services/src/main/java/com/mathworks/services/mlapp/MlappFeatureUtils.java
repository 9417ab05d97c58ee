/*
 * Reads the boolean EnableMlappSupport setting under matlab/appdesigner for the current MVM
 * context, and reports false if the setting is missing or has the wrong type.
 */
package com.mathworks.services.mlapp;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;

public class MlappFeatureUtils {

    private MlappFeatureUtils() {
    }

    public static boolean isMlappEnabled() {
        boolean isEnabled = false;
        try {
            SettingPath basePath = new SettingPath(MvmContext.get());
            // The path is a child of the path built from the current context, so the lookup is
            // scoped to that context.
            SettingPath mlAppPath = new SettingPath(basePath, "matlab", "appdesigner");
            Setting<Boolean> mlAppSetting = new Setting<>(mlAppPath, Boolean.class, "EnableMlappSupport");
            isEnabled = mlAppSetting.get();
        } catch (SettingNotFoundException | SettingTypeException settingNotFoundException) {
            // ignore
        }
        return isEnabled;
    }
}
