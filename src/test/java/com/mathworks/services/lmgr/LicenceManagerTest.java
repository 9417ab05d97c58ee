/*
 * Runs the licence-manager classes against the native library on java.library.path, expecting no
 * licence server to answer. Each call must report a refusal, an empty value or an error code
 * instead of a licence. Arguments are validated before they reach native code, and loading from an
 * empty temporary folder must raise JNIException. The session-helper test swaps process start-up
 * for a stub whose process has already ended, so the monitor's early-exit path runs at once.
 * encode prepares arguments in the form the session code decodes.
 */
package com.mathworks.services.lmgr;

import static org.junit.Assert.*;

import com.mathworks.instutil.DecodeInputStream;
import com.mathworks.services.Branding;
import com.mathworks.services.lmgr.events.LicServerReconnectAttempt;
import com.mathworks.webservices.client.core.MathWorksServiceException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenceManagerTest {

    private static final String NATIVE_DIR = System.getProperty("java.library.path");

    @Rule
    public final TemporaryFolder fDir = new TemporaryFolder();

    /**
     * Passes the bytes through DecodeInputStream and Base64-encodes the result. decodeArgument
     * must invert this, as the round trip of "s1" below checks.
     */
    static String encode(String text) throws Exception {
        return Base64.encodeBase64String(IOUtils.toByteArray(new DecodeInputStream(new ByteArrayInputStream(text.getBytes()))));
    }

    @Test
    public void borrowingIsRefused() throws Exception {
        LmgrBorrowService service = LmgrServiceFactory.createBorrowService(NATIVE_DIR);
        assertTrue(service.getFeatureData().isEmpty());
        int error = service.borrowFeature("MATLAB", 3);
        assertTrue(error < 0);
        assertTrue(service.getErrorMessage("MATLAB", error).contains("Cannot connect to license server"));
        StringBuffer errors = new StringBuffer();
        // Turning on auto-borrow fails with the same code, and the buffer receives a message
        // naming that code.
        assertEquals(error, service.autoBorrowModeOn(2, errors));
        assertTrue(errors.toString().contains("License Manager Error " + error));
        assertFalse(service.getAutoBorrowMode());
        assertEquals(error, service.returnFeature("MATLAB"));
        assertEquals(0, service.getMaxBorrowHours());
        // Argument checks come before any native call. A null feature name, zero hours and error
        // code 0 are each refused with a Java exception rather than a licence error.
        try {
            service.borrowFeature(null, 3);
            fail();
        } catch (NullPointerException expected) { }
        try {
            service.borrowFeature("MATLAB", 0);
            fail();
        } catch (IllegalArgumentException expected) { }
        try {
            service.getErrorMessage("MATLAB", 0);
            fail();
        } catch (IllegalArgumentException expected) { }
        try {
            // The empty temporary folder holds no native library, so loading from it fails with
            // JNIException.
            LmgrServiceFactory.createBorrowService(fDir.getRoot().getPath());
            fail();
        } catch (JNIException expected) { }
    }

    @Test
    public void noLicenceIsHeld() throws Exception {
        // Unlike the borrow service, this constructor is given the directory with a trailing
        // separator.
        NativeLmgr lmgr = new NativeLmgr(NATIVE_DIR + File.separator);
        assertEquals("", lmgr.getLicenseNumber());
        assertEquals(0, lmgr.getValidationInterval());
        assertFalse(lmgr.isNetworkLicense());
        assertFalse(lmgr.isWebLicenseEnabled());
        assertEquals("", lmgr.getLicensePath());
        assertEquals("", NativeLmgr.getCurrentMATLABEntitlementId());
        assertFalse(NativeLmgr.testForFeature("MATLAB"));
        try {
            new NativeLmgr(fDir.getRoot().getPath());
            fail();
        } catch (JNIException expected) { }
    }

    @Test
    public void featureListsAreEmptyAndCached() {
        List<FeatureInfo> demos = new DemoFeatureInfoList().getData();
        assertTrue(demos.isEmpty());
        // A second instance returns the very same list, so the cache is shared at class level and
        // only invalidateCache forces a new list.
        assertSame(demos, new DemoFeatureInfoList().getData());
        DemoFeatureInfoList.invalidateCache();
        assertNotSame(demos, new DemoFeatureInfoList().getData());
        List<FeatureInfo> session = new NonDemoFeatureInfoList().getData();
        assertTrue(session.isEmpty());
        assertSame(session, new NonDemoFeatureInfoList().getData());
        NonDemoFeatureInfoList.invalidateCache();
        assertNotSame(session, new NonDemoFeatureInfoList().getData());
        assertTrue(new DemoFeatureList().getData().isEmpty());
    }

    @Test
    public void sessionStopperIsRefused() throws Exception {
        // The encoded argument is a "key=value" pair that becomes a system property. It is cleared
        // right after so later tests do not see the override.
        SessionStopper.setSystemPropsForProxy(encode("tmw.proxyHost.override=h"));
        assertEquals("h", System.getProperty("tmw.proxyHost.override"));
        System.clearProperty("tmw.proxyHost.override");
        assertEquals("s1", SessionStopper.decodeArgument(encode("s1")));
        try {
            new SessionStopper(encode("s1"), encode("t1")).run();
            fail();
        } catch (MathWorksServiceException expected) {
            // The refusal surfaces as a service exception carrying a nonzero status code.
            assertNotEquals(0, expected.getStatusCode());
        }
    }

    @Test
    public void sessionHelperEndingEarlyStopsTheSessionAndMatlab() throws Exception {
        List<String> command = new ArrayList<>();
        // This stub records the command it was asked to run and returns a process that has already
        // exited, so the monitor sees the helper end immediately.
        ProcessStarter starter = c -> {
            command.addAll(c);
            Process ended = new ProcessBuilder("true").start();
            try {
                ended.waitFor();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return ended;
        };
        AtomicInteger stopped = new AtomicInteger();
        AtomicInteger exited = new AtomicInteger();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        SessionHelperManagerImpl helper = SessionHelperManagerImpl.createTestInstance(starter, exited::incrementAndGet, executor, 5000);
        helper.startSessionHelperMonitorThread("/opt/matlab", "123", "s1", "t1", stopped::incrementAndGet);
        // awaitTermination returns true only once the executor has been shut down and drained, so
        // the helper must shut it down after handling the early exit.
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        // The command is the helper binary under bin/glnxa64 of the given root, followed by the
        // root and the encoded second, third and fourth arguments.
        assertEquals(List.of(new File("/opt/matlab/bin/glnxa64/session_helper").getAbsolutePath(), "-r", "/opt/matlab",
            "-m", encode("123"), "-s", encode("s1"), "-t", encode("t1")), command);
        // An early exit must run the session-stop callback and the exit callback exactly once
        // each.
        assertEquals(1, stopped.get());
        assertEquals(1, exited.get());
        try {
            // A helper instance can start its monitor only once, so the second call is refused.
            helper.startSessionHelperMonitorThread("/opt/matlab", "123", "s1", "t1", stopped::incrementAndGet);
            fail();
        } catch (IllegalStateException expected) { }
    }

    @Test
    public void brandingAndReconnectEvents() {
        assertEquals("MATLAB", Branding.getMatlabTitle());
        assertEquals(3, new LicServerReconnectAttempt(3).getNumberOfFailedAttempts());
        // Events compare equal by their failed-attempt count.
        assertEquals(new LicServerReconnectAttempt(3), new LicServerReconnectAttempt(3));
        assertNotEquals(new LicServerReconnectAttempt(3), new LicServerReconnectAttempt(4));
        assertFalse(LicServerReconnectAttempt.getStaticEventType().isEmpty());
    }
}
