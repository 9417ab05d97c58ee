package com.mathworks.services.message;

import java.util.HashMap;

/**
 * <p>Typed message holding keyed data and an optional handler.</p>
 */
public final class MWMessage extends HashMap<String, Object> {
    private int fType;
    private MWHandler fHandler;

    /**
     * <p>The only public constructor.</p>
     * @param type the type of message
     */
    public MWMessage(int type) {
        super();
        fType = type;
    }

    /**
     * @return the kind of message
     */
    public int getType() {
        return fType;
    }

    /**
     * Define the original recipient of the message
     * @param handler The handler to be defined
     */
    public void setHandler(MWHandler handler){
        fHandler = handler;
    }

    /**
     * Return the recipient of the message
     * @return The handler
     */
    public MWHandler getHandler(){
        return fHandler;
    }

    /**
     * Adds an object using a key.
     * @param key The key to be added
     * @param obj The data to be added
     * @deprecated try not to use objects when using {@link MWMessage}s.
     *             Kept for compatibility.
     */
    @Deprecated
    public void addObject(String key, Object obj) {
        assert (key != null && obj != null);
        put(key, obj);
    }

    /**
     * Adds data using a key.
     * @param key The data key
     * @param data The data to be added
     * @deprecated try not to use objects when using {@link MWMessage}s.
     *             Kept for compatibility.
     */
    @Deprecated
    public void addData(String key, Object data) {
        put(key, data);
    }

    /**
     * Adds a boolean value using a key
     * @param key The boolean key which will be associated with the given boolean value
     * @param bval the boolean value
     * @deprecated This method should not be used
     */
    @Deprecated
    public void addBoolean(String key, boolean bval) {
        put(key, bval);
    }

    /**
     * Adds an int value using a key
     * @param key The String key
     * @param val the int to be added
     * @deprecated This method should not be used.
     */
    @Deprecated
    public void addInteger(String key, int val) {
        put(key, val);
    }

    /**
     * Adds an float value using a key
     * @param key The String key
     * @param val The float to be added
     * @deprecated Try not to use floating point values.
     */
    @Deprecated
    public void addFloat(String key, float val) {
        put(key, val);
    }

    /**
     * Adds an double value using a key
     * @param key The String key
     * @param val The double to be added
     * @deprecated Try not to use floating point values.
     */
    @Deprecated
    public void addDouble(String key, double val) {
        put(key, val);
    }

    /**
     * Find a data using a key
     * @param key The key to find
     * @return the data found. Null if not found
     * @deprecated Try not to use objects in {@link MWMessage}s.
     *             Kept for compatibility.
     */
    @Deprecated
    public Object findData(String key) {
        return get(key);
    }
}
