package com.mathworks.services.settings;

/**
 * For settings that are of type String
 * 
 */
public class StringSetting extends Setting<String> {
	public StringSetting(SettingPath settingPath, String identifier)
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
	public String get() {
		return nativeGetString(getPath().getParent().toString(), getPath().getName());
	}

	@Override
	public String get(SettingLevel settingLevel) {
		return nativeGetStringLevel(getPath().getParent().toString(), getPath().getName(),
				settingLevel.toString());
    }

	@Override
	protected void set(long callbackId, String value) {
		nativeSetString(callbackId, getPath().getParent().toString(), getPath().getName(),
				value);
	}
	
	@Override
	protected void set(long callbackId, String value, SettingLevel settingLevel) {
		nativeSetStringLevel(callbackId, getPath().getParent().toString(), getPath()
				.getName(), value, settingLevel.toString());
	}

	private native static void nativeSetString(long callbackId, String path, String identifier,
			Object value);

	private native static void nativeSetStringLevel(long callbackId, String path, String identifier,
			Object value, String settingLevel);

	private native static String nativeGetString(String path, String identifier);

	private native static String nativeGetStringLevel(String path, String identifier,
			String settingLevel);

}
