package com.mathworks.services.lmgr;

import com.mathworks.webservices.mls.MathWorksLicenseServerClient;

/**
 * Creates the clients of MathWorks' online licence server.
 */
public final class MathWorksLicenseServerClientFactory {

    private MathWorksLicenseServerClientFactory() {
    }

    public static MathWorksLicenseServerClient createClient() {
        return new MathWorksLicenseServerClient();
    }
}
