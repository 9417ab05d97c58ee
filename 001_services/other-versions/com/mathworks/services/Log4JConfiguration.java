package com.mathworks.services;

import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;

/**
 * Class to configure Log4J loggers used by external libraries
 */
public final class Log4JConfiguration {
    /**
     * Loggers for which no log4j appenders are available. Adding a NullAppender particular for each one for these loggers
     * prevents the corresponding log4j warnings from being displayed
     */
    public static final String[] PACKAGES_TO_ADD_APPENDER = new String[] { "org.apache.commons.httpclient",
        "httpclient.wire",
        "org.apache.axis2",
        "org.apache.axiom",
        "org.apache.fop",
        "FOP",
        "org.apache.xmlgraphics.image"
    };

    static {
        final NullAppender nullAppender = new NullAppender();
        for (String loggerName : PACKAGES_TO_ADD_APPENDER) {
            Logger.getLogger(loggerName).addAppender(nullAppender);
        }
    }

    private Log4JConfiguration() {
        // Do nothing
    }
}
