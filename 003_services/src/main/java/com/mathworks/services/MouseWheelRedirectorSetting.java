/*
 * Reads a boolean desktop setting that turns mouse-wheel redirection on or off, and lets callers
 * react when it changes. Each public method builds a new Setting for the same path and key, so
 * reads and listeners always refer to the same stored value.
 */
package com.mathworks.services;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;

public class MouseWheelRedirectorSetting {

    public static boolean getValue() {
        return getEnableRedirectorSettingValue();
    }

    /**
     * The runnable gets no event details and runs on every change; if the listener cannot be
     * attached, the call returns without any sign of failure.
     */
    public static void addSettingChangeCallback(final Runnable runnable) {
        try {
            getEnableRedirectorSetting().addListener( new SettingAdapter() {
                    public void settingChanged( final SettingChangeEvent settingChangeEvent ){
                        runnable.run();
                    }

                });
        } catch( SettingException e ) {}
    }

    private static Setting<Boolean> getEnableRedirectorSetting() throws SettingException {
        final SettingPath path = new SettingPath( MvmContext.get(), "matlab", "desktop" );
        return new Setting<Boolean>( path, Boolean.class, "EnableMouseWheelRedirector");
    }

    private static boolean getEnableRedirectorSettingValue() {
        // Starts as false so that a failed read, after its stack trace is printed, reports
        // redirection as disabled.
        boolean result = false;
        try{
            result = getEnableRedirectorSetting().get().booleanValue();
        } catch ( SettingException e ) {
            e.printStackTrace();
        }
        return result;
    }
}
