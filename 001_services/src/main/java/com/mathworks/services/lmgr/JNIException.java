package com.mathworks.services.lmgr;

public class JNIException extends Exception
{

    /**
     * @param e the cause
     */
    public JNIException(Throwable e)
    {
        super(e);
    }
}
