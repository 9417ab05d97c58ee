package com.mathworks.services.settings;

/**
 * For settings that are of type Integer.
 * 
 */
public class IntegerSetting extends Setting<Integer> {
	public IntegerSetting(SettingPath settingPath, String identifier)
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
	public Integer get() {
		return nativeGetInt(getPath().getParent().toString(), getPath().getName());
	}
	
	@Override
	public Integer get(SettingLevel settingLevel) {
		return nativeGetIntLevel(getPath().getParent().toString(), getPath().getName(),
				settingLevel.toString());
    }
  
	@Override
	protected void set(long callbackId, Integer value) {
		nativeSetInt(callbackId, getPath().getParent().toString(), getPath().getName(), value);
	}
	
	@Override
	protected void set(long callbackId, Integer value, SettingLevel settingLevel) {
		nativeSetIntLevel(callbackId, getPath().getParent().toString(), getPath().getName(),
				value, settingLevel.toString());
	}

	private native static int nativeGetInt(String path, String identifier);

	private native static int nativeGetIntLevel(String path, String identifier, Object settingLevel);

	private native static void nativeSetInt(long callbackId, String path, String identifier,
			Integer value);

	private native static void nativeSetIntLevel(long callbackId, String path, String identifier,
			Integer value, String settingLevel);

}
