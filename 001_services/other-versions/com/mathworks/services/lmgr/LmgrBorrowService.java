package com.mathworks.services.lmgr;

import java.util.Collection;

/**
 * A service offering license borrow functions.
 */
public interface LmgrBorrowService
{
    /**
     * Return information about all features (licenses).
     * @return A list of <code>FeatureData</code> data objects
     */
    Collection<FeatureData> getFeatureData();

    /**
     * Borrow a given license feature for the specified number of days.
     * @param featureName Name of the feature to be borrowed
     * @param days Number of days to borrow the license
     * @return Status of the borrow
     */
    int borrowFeature(String featureName, int days);

    /**
     * Start automatic borrowing for the specified number of days.
     * @param days Number of days to borrow the license
     * @param lastErrorCode Last error code of starting a license borrow
     * @return Status of the borrow
     */
    int autoBorrowModeOn(int days, final StringBuffer lastErrorCode);

    /**
     * Disable automatic license borrowing.
     */
    void autoBorrowModeOff();

    /**
     * Find out if automatic borrowing is on or off.
     * @return Boolean, true if automatic borrowing is on
     */
    boolean getAutoBorrowMode();

    /**
     * Return (give back) a borrowed license feature.
     * @param featureName Name of the feature to return
     * @return Return status
     */
    int returnFeature(String featureName);

    /**
     * Get an error message for a particular feature and error code.
     * @param featureName feature name whose error message is required
     * @param errorNumber error code whose error message is required
     * @return Error message
     */
    String getErrorMessage(String featureName, int errorNumber);

    /**
     * Check whether there are any borrowable features.
     * @return boolean, true if there are borrowable features
     */
    boolean hasBorrowableFeatures();
}
