/*
 * Checks the web-licensing path when the online server refuses the session. The status starts at
 * -1. After the startup call with the web-licensing property set, it must settle on the client's
 * refusal status and message, with no feature granted and neither session thread left running.
 */
package com.mathworks.services.lmgr;

import static org.junit.Assert.*;

import com.mathworks.webservices.mls.MathWorksLicenseServerClient;
import org.junit.Test;

public class WebLicensingTest {

    private static boolean running(String threadPrefix) {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith(threadPrefix));
    }

    @Test
    public void theOnlineLicenceServerRefusesTheSession() throws Exception {
        new WebData().configFeatureData(null);
        Thread.sleep(200);
        assertEquals(-1, NativeLicenceManager.getWebLicensingStatus());

        System.setProperty("matlab.weblicensing", "true");
        WebDataStartup.getWebLicenses();
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to ten seconds until the status leaves -1.
        while (NativeLicenceManager.getWebLicensingStatus() == -1 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(MathWorksLicenseServerClient.REFUSED, NativeLicenceManager.getWebLicensingStatus());
        assertEquals(MathWorksLicenseServerClient.REFUSAL, NativeLicenceManager.getWebLicensingMessage());
        assertFalse(NativeLmgr.testForFeature("MATLAB"));
        assertFalse(running("sessionHeartbeatThread"));
        assertFalse(running("sessionHelperThread"));
    }
}
