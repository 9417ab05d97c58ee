package com.mathworks.services;

import java.util.HashMap;
import java.util.Map;

/** Builds the mutable message maps that the services receive from their clients. */
public final class TestMaps {

    private TestMaps() {
    }

    /**
     * The arguments alternate key and value, and each key must be a String. An odd count throws
     * ArrayIndexOutOfBoundsException. The returned HashMap is mutable.
     */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
