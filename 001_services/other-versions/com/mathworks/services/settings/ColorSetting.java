package com.mathworks.services.settings;

import java.awt.Color;

/**
 * For settings that are of type java.awt.Color.
 * 
 */
public class ColorSetting extends Setting<Color> {
	public ColorSetting(SettingPath settingPath, String identifier) throws IllegalArgumentException {
		super(settingPath, identifier);
	}

	/**
	 * returns the setting for the path specified for this setting if the
	 * setting is in memory or on disk for the setting in memory it is either
	 * the default or the setting has value, for setting on disk it is
	 * either the factory setting or the set value by the user.
	 */
	@Override
	public Color get() {
		return nativeGetColor(getPath().getParent().toString(), getPath().getName());
	}

	@Override
	public Color get(SettingLevel settingLevel) {
		return nativeGetColorLevel(getPath().getParent().toString(), getPath()
    			.getName(), settingLevel.toString());
    }

	@Override
	protected void set(long callbackId, Color value) {
		nativeSetColor(callbackId, getPath().getParent().toString(), getPath().getName(), value);
	}
	
	@Override
	protected void set(long callbackId, Color value, SettingLevel settingLevel) {
		nativeSetColorLevel(callbackId, getPath().getParent().toString(), getPath()
				.getName(), value, settingLevel.toString());
	}
	
	private native static void nativeSetColor(long callbackId, String path, String identifier, Object value);

	private native static void nativeSetColorLevel(long callbackId, String path, String identifier,
			Object value, String settingLevel);

	private native static Color nativeGetColor(String path, String identifier);

	private native static Color nativeGetColorLevel(String path, String identifier,
			String settingLevel);

}
