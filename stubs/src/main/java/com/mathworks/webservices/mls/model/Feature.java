/*
 * Stand-in for the response model of MathWorks' online licence server (outside code): a feature granted.
 */
package com.mathworks.webservices.mls.model;

public class Feature {

    private String fName;
    private String fExpirationDate;
    private String fLicenseNumber;
    private String fAttributes;
    private String fSeatCount;

    public String getName() {
        return fName;
    }

    public String getExpirationDate() {
        return fExpirationDate;
    }

    public String getLicenseNumber() {
        return fLicenseNumber;
    }

    public String getAttributes() {
        return fAttributes;
    }

    public String getSeatCount() {
        return fSeatCount;
    }
}
