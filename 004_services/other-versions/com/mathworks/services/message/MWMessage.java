package com.mathworks.services.message;

import java.util.HashMap;

/**
 * Message associated with messaging system; key-value pairs.
 */
public final class MWMessage extends HashMap {
	private int fType;
	private MWHandler fHandler;

	/**
	 * Create, using message type to start.
	 */
	public MWMessage(int type) {
		fType = type;
	}

	/**
	 * Return type.
	 */
	public int getType() {
		return fType;
	}

	/**
	 * Set handler associated with this message.
	 */
	public void setHandler(MWHandler handler) {
		fHandler = handler;
	}

	/**
	 * Get handler associated with this message.
	 */
	public MWHandler getHandler() {
		return fHandler;
	}

	/**
	 * Add object into table, don't allow null key or values.
	 */
	public void addObject(String key, Object value) {
		assert key != null && value != null;
		put(key, value);
	}

	/**
	 * Add data.
	 */
	public void addData(String key, Object value) {
		addObject(key, value);
	}

	/**
	 * Add a boolean value.
	 */
	public void addBoolean(String key, boolean value) {
		addObject(key, new Boolean(value));
	}

	/**
	 * Add an integer value.
	 */
	public void addInteger(String key, int value) {
		addObject(key, new Integer(value));
	}

	/**
	 * Add a float value.
	 */
	public void addFloat(String key, float value) {
		addObject(key, new Float(value));
	}

	/**
	 * Add a double value.
	 */
	public void addDouble(String key, double value) {
		addObject(key, new Double(value));
	}

	/**
	 * Return Object corresponding to key, null if key not present.
	 */
	public Object findData(String key) {
		return get(key);
	}
}
