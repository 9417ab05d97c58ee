package com.mathworks.services.settings;

/**
 * For settings that are of type Boolean.
 * 
 */
public class BooleanSetting extends Setting<Boolean> {
	public BooleanSetting(SettingPath settingPath, String identifier)
			throws IllegalArgumentException {
		super(settingPath, identifier);
	}

	@Override
	public Boolean get() {
		return nativeGetBoolean(getPath().getParent().toString(), getPath().getName());
	}
	
	@Override
	public Boolean get(SettingLevel settingLevel) {
		return nativeGetBooleanLevel(getPath().getParent().toString(), getPath().getName(),
				settingLevel.toString());
    }
	
	@Override
	protected void set(long callbackId, Boolean value) {
		nativeSetBoolean(callbackId, getPath().getParent().toString(), getPath()
				.getName(), value);
	}

	@Override
	protected void set(long callbackId, Boolean value, SettingLevel settingLevel) {
		nativeSetBooleanLevel(callbackId, getPath().getParent().toString(), getPath()
				.getName(), value, settingLevel.toString());
	}

	/**
	 * Native method that returns the Boolean value of the setting from the
	 * setting service.
	 * 
	 * @param path
	 * @param identifier
	 * @return value - the value of the setting for the path and identifier key
	 */
	private native static boolean nativeGetBoolean(String path, String identifier);

	private native static boolean nativeGetBooleanLevel(String path,
			String identifier, String settingLevel);

	/**
	 * Native method that sets the Boolean value of a setting in the setting
	 * service.
	 * 
	 * @param callbackId
	 * @param path
	 * @param identifier
	 * @param value
	 */
	private native static void nativeSetBoolean(long callbackId, String path, String identifier,
			Boolean value);

	private native static void nativeSetBooleanLevel(long callbackId, String path,
			String identifier, Boolean value, String settingLevel);

}
