package com.mathworks.services.settings;

/**
 * Thrown when a property that is being written is read-only or locked.
 *
 */
public class SettingAccessException extends SettingException {
	SettingAccessException(String err) {
		super(err);
	}
}
