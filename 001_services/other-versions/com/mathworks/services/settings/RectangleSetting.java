package com.mathworks.services.settings;

import java.awt.Rectangle;

/**
 * For settings that are of type java.awt.Rectangle.
 * 
 */
public class RectangleSetting extends Setting<Rectangle> {

	public RectangleSetting(SettingPath settingPath, String identifier)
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
	public Rectangle get() {
		return nativeGetRectangle(getPath().getParent().toString(), getPath().getName());
	}
	
	@Override
	public Rectangle get(SettingLevel settingLevel) {
		return nativeGetRectangleLevel(getPath().getParent().toString(), getPath().getName(),
				settingLevel.toString());
    }
  
	@Override
	protected void set(long callbackId, Rectangle value) {
		nativeSetRectangle(callbackId, getPath().getParent().toString(), getPath().getName(),
				value);
	}
	
	@Override
	protected void set(long callbackId, Rectangle value, SettingLevel settingLevel) {
		nativeSetRectangleLevel(callbackId, getPath().getParent().toString(), getPath().getName(),
				value, settingLevel.toString());
	}

	private native static void nativeSetRectangle(long callbackId, String path, String identifier,
			Object value);

	private native static void nativeSetRectangleLevel(long callbackId, String path,
			String identifier, Object value, String settingLevel);

	private native static Rectangle nativeGetRectangle(String path, String identifier);

	private native static Rectangle nativeGetRectangleLevel(String path, String identifier,
			String settingLevel);

}
