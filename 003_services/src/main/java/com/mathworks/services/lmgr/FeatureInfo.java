/*
 * Holds a feature name, an entitlement id and an expiration date as strings. The constructor sets
 * them once, with no checks, so nulls are kept. No setters exist, so later changes must go through
 * a new instance.
 */
package com.mathworks.services.lmgr;

/**
 * Value class that serves as the container for one feature.
 */
public class FeatureInfo {
    private String featureName;
    private String entitlementId;
    private String expirationDate;

    public FeatureInfo(String featureName, String entitlementId, String expirationDate) {
        this.featureName = featureName;
        this.entitlementId = entitlementId;
        this.expirationDate = expirationDate;
    }

    public String getFeatureName() {
        return this.featureName;
    }

    public String getEntitlementId() {
        return this.entitlementId;
    }

    public String getExpirationDate() {
        return this.expirationDate;
    }
}
