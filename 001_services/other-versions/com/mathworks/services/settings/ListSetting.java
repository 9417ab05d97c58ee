/*
 * Stores and reads a setting whose value is a List, choosing the native routine from the setting
 * class held in fClass. Each read or write sends the native layer two strings: the parent of the
 * setting path and the setting's own name. Each operation also has a form that takes a
 * SettingLevel, passed to the native side as its toString text. Writes work for boolean, integer,
 * double and string lists only. Font, color and rectangle lists can be read, but writing them
 * throws RuntimeException before any native call.
 */
package com.mathworks.services.settings;

import java.util.List;

/**
 * For settings that are a java.util.List of values.
 * The element type is selected by fClass, which must be one of the following
 * setting classes for the methods to be implemented:
 *	StringSetting,
 *	IntegerSetting,
 *	DoubleSetting,
 *	BooleanSetting,
 *	FontSetting,
 *	ColorSetting,
 *	RectangleSetting
 * Lists of fonts, colors and rectangles can only be read.
 * 
 */
public class ListSetting<E> extends Setting<List<E>> {
	// class selecting the element type of the list
	protected Class<E> fClass;

	/**
	 * cls is stored without any check, so an unsupported class only shows up later, when get or
	 * set reaches its final else branch and throws.
	 */
	public ListSetting(Class<E> cls, SettingPath settingPath, String identifier) {
		super(settingPath, identifier);
		this.fClass = cls;
	}
	
	/**
	 * Picks the native writer by comparing fully qualified class names. For example, a ListSetting
	 * built with IntegerSetting.class goes to nativeSetIntList. The list goes through as an Object
	 * with no element conversion on the Java side, and callbackId is passed on unchanged.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void set(long callbackId, List<E> value) {
		// must call correct native method depending on fClass
		if(fClass.getName().equals(BooleanSetting.class.getName())){
			nativeSetBoolList(callbackId, getPath().getParent().toString(), getPath().getName(), value);
		} else if(fClass.getName().equals(IntegerSetting.class.getName())) {
			nativeSetIntList(callbackId, getPath().getParent().toString(), getPath().getName(), value);
		} else if(fClass.getName().equals(DoubleSetting.class.getName())) {
			nativeSetDoubleList(callbackId, getPath().getParent().toString(), getPath().getName(), value);
		} else if(fClass.getName().equals(StringSetting.class.getName())) {
			// The cast is unchecked and only satisfies generic typing, since the native parameter
			// is Object anyway; a list holding non-String elements is not rejected here.
			nativeSetStringList(callbackId, getPath().getParent().toString(), getPath().getName(), (List<String>) value);
		} else if(fClass.getName().equals(RectangleSetting.class.getName())) {
			// These three element types have no native setter, so the write is refused here and
			// nothing reaches the native layer.
			throw new RuntimeException("Lists of Rectangles not supported yet.");
		} else if(fClass.getName().equals(ColorSetting.class.getName())) {
			throw new RuntimeException("Lists of Colors not supported yet.");
		} else if(fClass.getName().equals(FontSetting.class.getName())) {
			throw new RuntimeException("Lists of Fonts not supported yet");
		} else {
			// Any other fClass ends here; the message text is built from value's string form.
			throw new RuntimeException("Undefined List type " + value);
		}
	}

	/**
	 * Uses the same dispatch as the two-argument set, adding the level name as the last native
	 * argument. settingLevel.toString() is evaluated only in the four supported branches, so a
	 * null level throws NullPointerException there, while the unsupported branches throw their
	 * RuntimeException without touching it.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void set(long callbackId, List<E> value, SettingLevel settingLevel) {
		// must call correct native method depending on fClass
		if(fClass.getName().equals(BooleanSetting.class.getName())){
			// The level string comes last, after the list, matching the Level native signatures.
			nativeSetBoolListLevel(callbackId, getPath().getParent().toString(), getPath().getName(), value, settingLevel.toString());
		} else if(fClass.getName().equals(IntegerSetting.class.getName())) {
			nativeSetIntListLevel(callbackId, getPath().getParent().toString(), getPath().getName(), value, settingLevel.toString());
		} else if(fClass.getName().equals(DoubleSetting.class.getName())) {
			nativeSetDoubleListLevel(callbackId, getPath().getParent().toString(), getPath().getName(), value, settingLevel.toString());
		} else if(fClass.getName().equals(StringSetting.class.getName())) {
			nativeSetStringListLevel(callbackId, getPath().getParent().toString(), getPath().getName(), (List<String>) value, settingLevel.toString());
		} else if(fClass.getName().equals(RectangleSetting.class.getName())) {
			throw new RuntimeException("Lists of Rectangles not supported yet.");
		} else if(fClass.getName().equals(ColorSetting.class.getName())) {
			throw new RuntimeException("Lists of Colors not supported yet.");
		} else if(fClass.getName().equals(FontSetting.class.getName())) {
			throw new RuntimeException("Lists of Fonts not supported yet.");
		} else {
			throw new RuntimeException("Undefined List type " + value);
		}
	}

	/**
	 * Reads the list through the native getter chosen by fClass; all seven setting classes are
	 * supported for reading. The native result is an Object, and casting it to List<E> checks at
	 * run time only that it is a List, not the element type. A mismatched element therefore fails
	 * later, where the caller uses it.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<E> get() {
		// must call correct native method depending on fClass
		if(fClass.getName().equals(BooleanSetting.class.getName())){
			return (List<E>)nativeGetBoolList(getPath().getParent().toString(), getPath().getName());
		} else if(fClass.getName().equals(IntegerSetting.class.getName())) {
			return (List<E>)nativeGetIntList(getPath().getParent().toString(), getPath().getName());
		} else if(fClass.getName().equals(DoubleSetting.class.getName())) {
			return (List<E>)nativeGetDoubleList(getPath().getParent().toString(), getPath().getName());
		} else if(fClass.getName().equals(StringSetting.class.getName())) {
			return (List<E>)nativeGetStringList(getPath().getParent().toString(), getPath().getName());
		} else if(fClass.getName().equals(FontSetting.class.getName())) {
			// The order of these branches does not matter, because each class name can match only
			// one of them.
			return (List<E>)nativeGetFontList(getPath().getParent().toString(), getPath().getName());
		} else if(fClass.getName().equals(RectangleSetting.class.getName())) {
			return (List<E>)nativeGetRectangleList(getPath().getParent().toString(), getPath().getName());
		} else if(fClass.getName().equals(ColorSetting.class.getName())) {
			return (List<E>)nativeGetColorList(getPath().getParent().toString(), getPath().getName());
		} else {
			// Reached only when fClass is none of the seven supported setting classes.
			throw new RuntimeException("Undefined List type for get method");
		}
	}

	/**
	 * Same dispatch as get(), with the level's toString appended as the third native argument. The
	 * rectangle and color branches sit in a different order than in get(), which has no effect.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<E> get(SettingLevel settingLevel) {
		// must call correct native method depending on fClass
		if(fClass.getName().equals(BooleanSetting.class.getName())){
			// The path is split into getParent().toString() and getName(), the same pair used by
			// every other native call in the class.
			return (List<E>)nativeGetBoolListLevel(getPath().getParent().toString(), getPath()
					.getName(), settingLevel.toString());
		} else if(fClass.getName().equals(IntegerSetting.class.getName())) {
			return (List<E>)nativeGetIntListLevel(getPath().getParent().toString(), getPath()
					.getName(), settingLevel.toString());
		} else if(fClass.getName().equals(DoubleSetting.class.getName())) {
			return (List<E>)nativeGetDoubleListLevel(getPath().getParent().toString(), getPath()
					.getName(), settingLevel.toString());
		} else if(fClass.getName().equals(StringSetting.class.getName())) {
			return (List<E>)nativeGetStringListLevel(getPath().getParent().toString(), getPath()
					.getName(), settingLevel.toString());
		} else if(fClass.getName().equals(FontSetting.class.getName())) {
			return (List<E>)nativeGetFontListLevel(getPath().getParent().toString(), getPath()
					.getName(), settingLevel.toString());
		} else if(fClass.getName().equals(ColorSetting.class.getName())) {
			return (List<E>)nativeGetColorListLevel(getPath().getParent().toString(), getPath()
					.getName(), settingLevel.toString());
		} else if(fClass.getName().equals(RectangleSetting.class.getName())) {
			return (List<E>)nativeGetRectangleListLevel(getPath().getParent().toString(), getPath()
					.getName(), settingLevel.toString());
		} else {
			throw new RuntimeException("Undefined List type for get method");
		}
    }
 
	/** 
	 * Boolean List
	 */
	private native static void nativeSetBoolList(long callbackId, String path, String identifier, Object value);
	/**
	 * Level setters take callbackId, parent path, setting name, the list as an Object, and finally
	 * the level name.
	 */
	private native static void nativeSetBoolListLevel(long callbackId, String path, String identifier, Object value, String settingLevel);
	/**
	 * Getters return Object; the callers above cast the result to List<E>.
	 */
	private native static Object nativeGetBoolList(String path, String identifier);
	private native static Object nativeGetBoolListLevel(String path, String identifier, String settingLevel);
	
	/**
	 * String List
	 */
	private native static void nativeSetStringList(long callbackId, String path, String identifier, Object value);
	private native static void nativeSetStringListLevel(long callbackId, String path, String identifier, Object value, String settingLevel);
	private native static Object nativeGetStringList(String path, String identifier);
	private native static Object nativeGetStringListLevel(String path, String identifier, String settingLevel);
	
	/**
	 * Integer List
	 */
	private native static void nativeSetIntList(long callbackId, String path, String identifier, Object value);
	private native static void nativeSetIntListLevel(long callbackId, String path, String identifier, Object value, String settingLevel);
	private native static Object nativeGetIntList(String path, String identifier);
	private native static Object nativeGetIntListLevel(String path, String identifier, String settingLevel);
	
	/**
	 * Double List
	 */
	private native static void nativeSetDoubleList(long callbackId, String path, String identifier, Object value);
	private native static void nativeSetDoubleListLevel(long callbackId, String path, String identifier, Object value, String settingLevel);
	private native static Object nativeGetDoubleList(String path, String identifier);
	private native static Object nativeGetDoubleListLevel(String path, String identifier, String settingLevel);

	/**
	 * Font List, read only
	 */	
	private native static Object nativeGetFontListLevel(String path, String identifier, String settingLevel);
	/**
	 * No font setter is declared, which is why both set methods throw for FontSetting.
	 */
	private native static Object nativeGetFontList(String path, String identifier);
	
	/**
	 * Rectangle List, read only
	 */
	private native static Object nativeGetRectangleListLevel(String path, String identifier, String settingLevel);
	/**
	 * Rectangle lists have only getters here, matching the throwing rectangle branches in set.
	 */
	private native static Object nativeGetRectangleList(String path, String identifier);

	/**
	 * Color List, read only
	 */
	private native static Object nativeGetColorListLevel(String path, String identifier, String settingLevel);
	/**
	 * Color lists are read only as well, so ColorSetting writes are refused in both set methods.
	 */
	private native static Object nativeGetColorList(String path, String identifier);
}
