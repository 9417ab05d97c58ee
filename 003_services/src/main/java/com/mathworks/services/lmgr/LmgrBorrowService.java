package com.mathworks.services.lmgr;

import java.util.Collection;

/**
 * Interface to abstract the native APIs for Flex borrow and return.
 */
public interface LmgrBorrowService {
    /**
     * Returns the feature data available for borrow and return.
     *
     * @return the {@link FeatureData} for all the available features
     */
    Collection<FeatureData> getFeatureData();

    /**
     * Borrows a license for the requested feature for the given number of days.
     */
    int borrowFeature(String feature, int days);

    /**
     * Turns on automatic borrowing for the given number of days.
     */
    int autoBorrowModeOn(int days, StringBuffer errorBuff);

    /**
     * Turns off automatic borrowing.
     */
    void autoBorrowModeOff();

    boolean getAutoBorrowMode();

    /**
     * Returns the borrowed license for the designated feature.
     */
    int returnFeature(String feature);

    String getErrorMessage(String feature, int errorNumber);

    int getMaxBorrowHours();

}
