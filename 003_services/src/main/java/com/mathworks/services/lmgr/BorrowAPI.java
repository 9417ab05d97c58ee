package com.mathworks.services.lmgr;

import java.util.ArrayList;

/**
 * This interface is used by the {@link NativeLmgrBorrowService} to interact with the underlying
 * native methods provider. The implementation of this interface should contain a one-to-one mapping
 * of the native methods provided in the C++ API.
 */
public interface BorrowAPI {
    void getAllInfo(ArrayList features);

    int autoBorrowModeOn(String returnTime, StringBuffer errorBuff);

    void autoBorrowModeOff();

    int borrowFeature(String feature, String returnTime);

    int returnFeature(String feature);

    boolean getAutoBorrowMode();

    String getErrorMsg(int errorNumber, String feature);

    int getMaxBorrowHours();
}
