package com.mathworks.services.lmgr;

/**
 * Factory that creates license manager services.
 */
public class LmgrServiceFactory
{

    public static LmgrBorrowService createBorrowService(String jniLibraryDir) throws JNIException
    {
        return new NativeLmgrBorrowService(jniLibraryDir);
    }

}
