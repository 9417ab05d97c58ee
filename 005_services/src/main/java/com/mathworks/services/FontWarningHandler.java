package com.mathworks.services;

import com.mathworks.util.PlatformInfo;

import sun.font.FontFamily;

public  class FontWarningHandler
{
    static
    {
        if (PlatformInfo.isMacintosh())
        {
            // Create a font family once on the Mac; any failure is ignored.
            try{
                new FontFamily("Times",true,0);
            }
            catch(final Exception e){}
        }
    }

}
