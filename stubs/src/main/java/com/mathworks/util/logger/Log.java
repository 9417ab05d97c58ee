/*
 * Stand-in for MathWorks' com.mathworks.util.logger.Log (outside code): a logger of a class,
 * writing to standard error.
 */
package com.mathworks.util.logger;

public class Log {

    private final String fName;

    public Log(Class<?> owner) {
        fName = owner.getName();
    }

    public void error(Throwable t, String message) {
        System.err.println(fName + ": " + message);
        t.printStackTrace();
    }
}
