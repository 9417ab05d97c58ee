package com.mathworks.services.lmgr;

/**
 * Interface used to obtain license borrow information for a feature.
 */
public interface FeatureData
{
    /**
     * Get the name of the license feature in question.
     * @return Name of the feature
     */
    String getFeatureName();

    /**
     * Get status information for the feature.
     * @return Status of the ability to borrow a license
     */
    int getFeatureStatus();

    /**
     * Get borrow status information.
     * @return boolean letting us know if the feature is in use
     */
    boolean getFeatureInuse();

    String getReturnDate();
}
