/*
 * Once, when the class loads, attaches a single shared Log4J NullAppender to the logger for each
 * name in a public list; a NullAppender discards every event it receives.
 */
package com.mathworks.services;

import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;

/**
 * Configures various Log4J Appenders.
 */
public final class Log4JConfiguration
{
    private Log4JConfiguration()
    {
        super();
    }

    /**
     * Log4J logger names form a dot-separated hierarchy, so with default additivity each entry's
     * child loggers also reach the appender.
     */
    public static final String[] PACKAGES_TO_ADD_APPENDER = 
    {	
	     "org.apache.commons.httpclient",
	     "httpclient.wire",
	     "org.apache.axis2",
        "org.apache.axiom",
        "org.apache.fop",
        "FOP",
        "org.apache.xmlgraphics.image",
        "com.mathworks.hg.print",
        "org.mortbay.log"
    };

    static 
    {
        final NullAppender nullAppender = new NullAppender();
        
        for (String pkg : PACKAGES_TO_ADD_APPENDER) 
        {
            Logger.getLogger(pkg).addAppender(nullAppender);
        }
        

    }
    
}
