package com.mathworks.services.settings;

import java.awt.Font;

/**
 * For settings that are of type java.awt.Font.
 * 
 */
public class FontSetting extends Setting<Font> {
	public enum FontType {
		CODE {
			@Override
			public String toString() {
				return "code";
			} },
		TEXT {
			@Override
			public String toString() {
				return "text";
			} },
		CUSTOM {
			@Override
			public String toString() {
				return "custom";
			} }
	}
	
	public FontSetting(SettingPath settingPath, String identifier)
			throws IllegalArgumentException {
		super(settingPath, identifier);
	}
	
	/**
	 * returns the setting for the path specified for this setting if the
	 * setting is in memory or on disk for the setting in memory it is either
	 * the default or the setting has value, for setting on disk it is
	 * either the factory setting or the set value by the user.
	 */
	@Override
	public Font get() {
		return nativeGetFont(getPath().getParent().toString(), getPath().getName());
	}

	@Override
	public Font get(SettingLevel settingLevel) {
		return nativeGetFontLevel(getPath().getParent().toString(), getPath().getName(),
				settingLevel.toString());
    }
  
	@Override
	protected void set(long callbackId, Font value) {
		nativeSetFont(callbackId, getPath().getParent().toString(), getPath().getName(), value);
	}
	
	@Override
	protected void set(long callbackId, Font value, SettingLevel settingLevel) {
		nativeSetFontLevel(callbackId, getPath().getParent().toString(), getPath().getName(),
				value, settingLevel.toString());
	}

	private native static void nativeSetFont(long callbackId, String path, String identifier, Object value);

	private native static void nativeSetFontLevel(long callbackId, String path, String identifier,
			Object value, String settingLevel);

	private native static Font nativeGetFont(String path, String identifier);

	private native static Font nativeGetFontLevel(String path, String identifier,
			String settingLevel);
}
