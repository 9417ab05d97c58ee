package com.mathworks.services.lmgr;

import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;

public class WebDataStartup
{
    private WebDataStartup() {
    }
    
    // init block is run when this class is loaded
    static {
        getWebLicenses();
    }

    public static void getWebLicenses() {
        // give the httpclient logger a no-op appender
        Logger.getLogger("org.apache.commons.httpclient").addAppender(new NullAppender());
        (new WebData()).configFeatureData(System.getProperty("matlab.root", System.getenv("MATLAB_ROOT")));
    }

}
