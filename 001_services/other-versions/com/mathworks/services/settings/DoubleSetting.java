package com.mathworks.services.settings;

/**
 * For settings that are of type Double.
 * 
 */
public class DoubleSetting extends Setting<Double> {
	public DoubleSetting(SettingPath settingPath, String identifier)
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
	public Double get() {
		return nativeGetDouble(getPath().getParent().toString(), getPath().getName());
	}
	
	@Override
	public Double get(SettingLevel settingLevel) {
		return nativeGetDoubleLevel(getPath().getParent().toString(), getPath().getName(),
				settingLevel.toString());
    }
   
	@Override
	protected void set(long callbackId, Double value) {
		nativeSetDouble(callbackId, getPath().getParent().toString(), getPath().getName(), value);
	}
	
	@Override
	protected void set(long callbackId, Double value, SettingLevel settingLevel) {
		nativeSetDoubleLevel(callbackId, getPath().getParent().toString(), getPath().getName(),
				value, settingLevel.toString());
	}
	
	private native static void nativeSetDouble(long callbackId, String path, String identifier, Double value);

	private native static void nativeSetDoubleLevel(long callbackId, String path, String identifier,
			Double value, String settingLevel);

	private native static double nativeGetDouble(String path, String identifier);

	private native static double nativeGetDoubleLevel(String path, String identifier,
			String settingLevel);

}
