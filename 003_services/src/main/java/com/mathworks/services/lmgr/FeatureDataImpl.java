package com.mathworks.services.lmgr;

/**
 * Do not modify this class. It is used by native code.
 */
public final class FeatureDataImpl implements FeatureData {
    /** Do not modify this field name. It is used by native code. */
    private final String featureName;
    /** Do not modify this field name. It is used by native code. */
    private final int featureStatus;
    /** Do not modify this field name. It is used by native code. */
    private final boolean featureInuse;
    /** Do not modify this field name. It is used by native code. */
    private final String borrowReturnDate;

    /**
     * This constructor is called by the native code. If you need to
     * provision additional data per feature, make sure to update the
     * corresponding JNI functions.
     */
    public FeatureDataImpl(String featureName, int featureStatus, boolean featureInuse, String borrowReturnDate) {
        super();
        this.featureName = featureName;
        this.featureStatus = featureStatus;
        this.featureInuse = featureInuse;
        this.borrowReturnDate = borrowReturnDate;
    }

    @Override
    public String getFeatureName() {
        return this.featureName;
    }

    @Override
    public int getFeatureStatus() {
        return this.featureStatus;
    }

    @Override
    public boolean getFeatureInuse() {
        return this.featureInuse;
    }

    @Override
    public String getReturnDate() {
        return this.borrowReturnDate;
    }


}
