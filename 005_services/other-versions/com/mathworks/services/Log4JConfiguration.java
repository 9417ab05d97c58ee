package com.mathworks.services;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.NullAppender;

/** This class adds a NullAppender to a fixed set of Log4J loggers.
 **/
public final class Log4JConfiguration
{
    // The Log4J Logger names that a NullAppender should be added to.
    public static final String[] PACKAGES_TO_ADD_APPENDER = { 
        "org.apache.commons.httpclient", 
        "httpclient.wire", 
        "org.apache.axis2", 
        "org.apache.axiom", 
        "org.apache.fop", 
        "FOP", 
        "org.apache.xmlgraphics.image", 
        "com.mathworks.hg.print", 
        "org.mortbay.log" }; 
    
    /**
     * Runs once, at class initialization. The cast to core Logger holds only when Log4J core backs
     * LogManager; otherwise class initialization fails. All listed loggers share one appender.
     */
    static
    {
        final NullAppender nullAppender = NullAppender.createAppender("Matlab_Java_Core Services");
        
    	for (final String thePackage : PACKAGES_TO_ADD_APPENDER) {
        	((Logger) LogManager.getLogger(thePackage)).addAppender(nullAppender);
        }
    }
    
    // Service class
    private Log4JConfiguration()
    {
    }
    
}
