package com.mathworks.services.lmgr;

/**
 * Holds license borrow information for a feature.
 */
public final class FeatureDataImpl implements FeatureData
{

    private final String featureName;

    private final int featureStatus;
    
    private final boolean featureInuse;

    private final String borrowReturnDate;

    public FeatureDataImpl(String featureName, int featureStatus, boolean featureInuse, String returnDate) {
        this.featureName = featureName;
        this.featureStatus = featureStatus;
        this.featureInuse = featureInuse;
        this.borrowReturnDate = returnDate;
    }

    /**
     * Get the name of the license feature in question.
     * @return Name of the feature
     */
    public String getFeatureName()
    {
        return featureName;
    }

    /**
     * Get status information for the feature.
     * @return Status of the ability to borrow a license
     */
    public int getFeatureStatus()
    {
        return featureStatus;
    }

    /**
     * Get borrow status information.
     * @return boolean letting us know if the feature is in use
     */
    public boolean getFeatureInuse()
    {
        return featureInuse;
    }

    /**
     * Get return date.
     * @return String containing the return date of a license
     */
    public String getReturnDate()
    {
        return borrowReturnDate;
    }
}
