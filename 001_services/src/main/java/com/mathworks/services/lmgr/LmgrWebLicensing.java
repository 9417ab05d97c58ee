package com.mathworks.services.lmgr;

/**
 * The licence manager's side of web licensing: the facts a start-session request needs, and where
 * the features checked out and the status of the checkout go.
 */
public interface LmgrWebLicensing {

    String getMachineIDHash();

    String getLicenseNumberForEPWS();

    String getProcessId();

    String getUserCredentials();

    boolean isWebLicenseEnabled();

    /**
     * Receives one checked-out feature's name, expiry, licence number, attributes and seat count.
     */
    void setWebLicenseData(String featureName, String expirationDate, String licenseNumber, String attributes, int seatCount);

    void setWebLicensingStatus(int status, String failureMsg);
}
