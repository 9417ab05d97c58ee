/*
 * Stand-in for MathWorks' installer utilities (outside code): the release of this MATLAB.
 */
package com.mathworks.instutil;

public enum InstutilResourceKeys {
    RELEASE("R2024b");

    private final String fValue;

    InstutilResourceKeys(String value) {
        fValue = value;
    }

    public String getBundleString() {
        return fValue;
    }
}
