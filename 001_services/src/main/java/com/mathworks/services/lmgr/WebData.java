/*
 * Checks out web licenses for MATLAB. When the native layer reports that web licensing is enabled,
 * configFeatureData builds a start-session request on the caller's thread and runs WebDataThread
 * on a single-use executor. That task starts the session on the license server, passes each
 * returned feature to native code, starts the session helper monitor, and then reports one status
 * code and message to native code. A CheckoutException raised after the session has started stops
 * that session on the server before the status is reported. The heartbeat thread starts only after
 * a success status has been reported.
 */
package com.mathworks.services.lmgr;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.webservices.client.core.MathWorksClientException;
import com.mathworks.webservices.client.core.MathWorksServiceException;
import com.mathworks.webservices.mls.MathWorksLicenseServerClient;
import com.mathworks.webservices.mls.model.Feature;
import com.mathworks.webservices.mls.model.MachineAttributes;
import com.mathworks.webservices.mls.model.StartSessionRequest;
import com.mathworks.webservices.mls.model.StartSessionResponse;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebData {
    private final LmgrWebLicensing nativeMethodProvider;
    private final MathWorksLicenseServerClient webClientObj;
    private final ExecutorService theExecuter;
    private final HBManager hbManager;
    private final SessionHelperManager sessionhelperManager;

    /**
     * Status codes passed to the native status call. WebDataThread uses the same numbers as
     * literals, and a service exception passes the server's own status code instead.
     */
    public static final int MW_SUCCESS = 0;
    public static final int MW_CLIENT_EXCEPTION = 4401;
    public static final int UNEXPECTED_ERROR = 4402;
    public static final int UNEXPECTED_STARTSESSION_EXCEPTION = 4403;
    public static final int SESSIONHELPER_THREAD_FAILURE = 4404;
    public static final int INVALID_SEAT_COUNT = 4405;
    public static final int ERROR_PASSING_DATA = 4406;
    public static final int INVALID_FEATURE_DATA = 4407;

    private static native boolean nativeIsWebLicenseEnabled();

    private static native String nativeGetMachineIDHash();

    private static native String nativeGetLicenseNumberForEPWS();

    private static native String nativeGetUserCredentials();

    private static native void nativeSetWebLicenseData(String featureName, String expirationDate, String licenseNumber, String attributes, int seatCount);

    private static native void nativeSetWebLicensingStatus(int status, String failureMsg);

    private static native int nativeGetProcessId();

    /**
     * Wires the native library bridge, a fresh server client, a new single-thread executor, and
     * the shared heartbeat and session-helper singletons.
     */
    public WebData() {
        this(new NativeLmgrWebLicensing(),
                MathWorksLicenseServerClientFactory.createClient(),
                Executors.newSingleThreadExecutor(),
                HBManagerImpl.getInstance(),
                SessionHelperManagerImpl.getInstance());
    }

    /**
     * Unlike the five-argument constructor, this one always creates its own server client from the
     * factory.
     */
    public WebData(LmgrWebLicensing nativeMethodProvider, ExecutorService executer, HBManager hbMgr, SessionHelperManager sessionhelperManager) {
        this.nativeMethodProvider = nativeMethodProvider;
        this.webClientObj = MathWorksLicenseServerClientFactory.createClient();
        this.theExecuter = executer;
        this.hbManager = hbMgr;
        this.sessionhelperManager = sessionhelperManager;
    }

    public WebData(LmgrWebLicensing nativeMethodProvider, MathWorksLicenseServerClient webClientobj, ExecutorService executer, HBManager hbMgr, SessionHelperManager sessionhelperManager) {
        this.nativeMethodProvider = nativeMethodProvider;
        this.webClientObj = webClientobj;
        this.theExecuter = executer;
        this.hbManager = hbMgr;
        this.sessionhelperManager = sessionhelperManager;
    }

    /**
     * Does nothing when web licensing is disabled, which includes the case where the native
     * library failed to load. The executor is shut down after the single submit, so a second call
     * on the same instance would have its task rejected.
     */
    public void configFeatureData(String matlabRoot) {
        if (this.nativeMethodProvider.isWebLicenseEnabled()) {
            StartSessionRequest sessionReq = this.createStartSessionRequest();
            WebData.WebDataThread wdThread = new WebData.WebDataThread(this.webClientObj, sessionReq, matlabRoot);
            this.theExecuter.submit(wdThread);
            this.theExecuter.shutdown();
        }

    }

    /**
     * Gets the token, license number and machine hash from native code (each is empty if its
     * native call failed) and the release string from resources. Group id and context come from
     * MHLM_GROUP_ID and MHLM_CONTEXT and are set only when those variables exist.
     */
    private StartSessionRequest createStartSessionRequest() {
        String machineGroupId = System.getenv("MHLM_GROUP_ID");
        String machineContextFromEP = System.getenv("MHLM_CONTEXT");
        String token = this.nativeMethodProvider.getUserCredentials();
        String lic_num = this.nativeMethodProvider.getLicenseNumberForEPWS();
        String matlabRelease = InstutilResourceKeys.RELEASE.getBundleString();
        String hostId = this.nativeMethodProvider.getMachineIDHash();
        MachineAttributes attributes = new MachineAttributes();
        attributes.setHostId(hostId);
        if (machineGroupId != null) {
            attributes.setGroupId(machineGroupId);
        }

        StartSessionRequest sessionReq = new StartSessionRequest();
        sessionReq.setEntitlementId(lic_num);
        sessionReq.setRelease(matlabRelease);
        sessionReq.setToken(token);
        sessionReq.setMachineAttributes(attributes);
        if (machineContextFromEP != null) {
            sessionReq.setContext(machineContextFromEP);
        }

        return sessionReq;
    }

    /**
     * Carries the status code and message that end a checkout; getDataFromWeb turns them into the
     * reported status.
     */
    private static class CheckoutException extends Exception {
        private final int status;
        private final String message;

        CheckoutException(int status, String message) {
            this.status = status;
            this.message = message;
        }

        int getStatus() {
            return this.status;
        }

        String getFailureMessage() {
            return this.message;
        }
    }

    /**
     * Bridge to the nativelmgr library. A load failure is ignored; each getter then catches the
     * resulting error and returns an empty string or false.
     */
    private static class NativeLmgrWebLicensing implements LmgrWebLicensing {
        NativeLmgrWebLicensing() {
            try {
                System.loadLibrary("nativelmgr");
            } catch (Throwable e) {
            }

        }

        public String getMachineIDHash() {
            String machineIDHash;
            try {
                machineIDHash = WebData.nativeGetMachineIDHash();
            } catch (Throwable e) {
                machineIDHash = "";
            }

            return machineIDHash;
        }

        public String getLicenseNumberForEPWS() {
            String licenseNumber;
            try {
                licenseNumber = WebData.nativeGetLicenseNumberForEPWS();
            } catch (Throwable e) {
                licenseNumber = "";
            }

            return licenseNumber;
        }

        public String getProcessId() {
            String processId;
            try {
                processId = String.valueOf(WebData.nativeGetProcessId());
            } catch (Throwable e) {
                processId = "";
            }

            return processId;
        }

        public String getUserCredentials() {
            String userCredentials;
            try {
                userCredentials = WebData.nativeGetUserCredentials();
            } catch (Throwable e) {
                userCredentials = "";
            }

            return userCredentials;
        }

        public boolean isWebLicenseEnabled() {
            boolean isWebLicenseEnabled;
            try {
                isWebLicenseEnabled = WebData.nativeIsWebLicenseEnabled();
            } catch (Throwable e) {
                isWebLicenseEnabled = false;
            }

            return isWebLicenseEnabled;
        }

        /**
         * This call is not guarded, so errors reach giveDataToMatlab, which reports them as 4406.
         */
        public void setWebLicenseData(String featureName, String expirationDate, String licenseNumber, String attributes, int seatCount) {
            WebData.nativeSetWebLicenseData(featureName, expirationDate, licenseNumber, attributes, seatCount);
        }

        /**
         * Failures are swallowed, so the heartbeat step that follows it in getDataFromWeb still
         * runs.
         */
        public void setWebLicensingStatus(int status, String failureMsg) {
            try {
                WebData.nativeSetWebLicensingStatus(status, failureMsg);
            } catch (Throwable e) {
            }

        }
    }

    private final class WebDataThread implements Runnable {
        private final MathWorksLicenseServerClient clientObj;
        private final StartSessionRequest sessionReq;
        private final String matlabRoot;

        WebDataThread(MathWorksLicenseServerClient clientObj, StartSessionRequest sessionReq, String matlabRoot) {
            this.clientObj = clientObj;
            this.sessionReq = sessionReq;
            this.matlabRoot = matlabRoot;
        }

        public void run() {
            this.getDataFromWeb();
        }

        /**
         * Every path calls setWebLicensingStatus exactly once: 0 on success, the
         * CheckoutException's own status, or 4402 for any other throwable.
         */
        private void getDataFromWeb() {
            String failureMessage = "";
            StartSessionResponse sessionResp = null;

            int status;
            try {
                // A CheckoutException thrown here leaves sessionResp null, so there is no session
                // to stop.
                sessionResp = this.callStartSession();
                Iterator featureIterator = sessionResp.getFeatures().iterator();

                // A failure on any feature ends the loop. Features already passed to native code
                // stay passed, and the catch below stops the session.
                while(featureIterator.hasNext()) {
                    Feature feature = (Feature)featureIterator.next();
                    // Name and expiration date must be non-empty; license number and attributes
                    // may be empty but not null.
                    this.giveDataToMatlab(
                            this.validateStringData(feature.getName(), false),
                            this.validateStringData(feature.getExpirationDate(), false),
                            this.validateStringData(feature.getLicenseNumber(), true),
                            this.validateStringData(feature.getAttributes(), true),
                            this.getSeatCount(feature));
                }

                // Started only after every feature was delivered. An IOException here becomes
                // 4404. An IllegalStateException from a repeated start is not a CheckoutException,
                // so it is reported as 4402.
                this.startSessionHelperThread(sessionResp);
                status = 0;
            } catch (WebData.CheckoutException e) {
                // The session exists on the server, so it is stopped with the same token before
                // the failure is reported.
                if (sessionResp != null) {
                    (new SessionStopper(WebData.this.webClientObj, sessionResp.getSessionId(), this.sessionReq.getToken())).run();
                }

                failureMessage = e.getFailureMessage();
                status = e.getStatus();
            } catch (Throwable e) {
                status = 4402;
                failureMessage = "Unexpected error during license checkout: " + e.getMessage();
            }

            WebData.this.nativeMethodProvider.setWebLicensingStatus(status, failureMessage);
            if (status == 0 && sessionResp != null) {
                this.startHeartbeatThread(sessionResp);
            }

        }

        /**
         * Maps failures to statuses: a service exception keeps the server's status code and
         * message, a client exception becomes 4401 with its error code and request id, and
         * anything else becomes 4403.
         */
        private StartSessionResponse callStartSession() throws WebData.CheckoutException {
            StartSessionResponse sessionResp;
            try {
                sessionResp = this.clientObj.startSession(this.sessionReq);
            } catch (MathWorksServiceException e) {
                throw new WebData.CheckoutException(e.getStatusCode(), e.getMessage());
            } catch (MathWorksClientException e) {
                int status = 4401;
                String failureMessage = "Error occurred while MATLAB worker was connecting to the online license server.\nError code: " + e.getErrorCode() + "\nRequest id: " + e.getRequestId();
                throw new WebData.CheckoutException(status, failureMessage);
            } catch (Throwable e) {
                int status = 4403;
                String failureMessage = e.getMessage();
                throw new WebData.CheckoutException(status, failureMessage);
            }

            return sessionResp;
        }

        /**
         * Null is always rejected, and empty is rejected only when allowEmpty is false. For
         * example, "" with false gives 4407, while "" with true is returned.
         */
        private String validateStringData(String str, boolean allowEmpty) throws WebData.CheckoutException {
            if (str == null || str.isEmpty() && !allowEmpty) {
                throw new WebData.CheckoutException(4407, "Invalid feature data received from online license server.");
            } else {
                return str;
            }
        }

        /**
         * Integer.parseInt rejects null, empty and non-numeric text with NumberFormatException, so
         * "12" gives 12 and "twelve" gives status 4405.
         */
        private int getSeatCount(Feature feature) throws WebData.CheckoutException {
            int seatCount;
            try {
                seatCount = Integer.parseInt(feature.getSeatCount());
            } catch (NumberFormatException e) {
                int status = 4405;
                String failureMessage = e.getMessage();
                throw new WebData.CheckoutException(status, failureMessage);
            }

            return seatCount;
        }

        private void giveDataToMatlab(String featureName, String expirationDate, String licenseNumber, String attributes, int seatCount) throws WebData.CheckoutException {
            try {
                WebData.this.nativeMethodProvider.setWebLicenseData(featureName, expirationDate, licenseNumber, attributes, seatCount);
            } catch (Throwable e) {
                int status = 4406;
                String failureMessage = e.getMessage();
                throw new WebData.CheckoutException(status, failureMessage);
            }
        }

        /**
         * The stopper given to the monitor uses the shared client and the request's token, so a
         * helper exit stops this session. The MATLAB process id comes from native code and is
         * empty if that call failed.
         */
        private void startSessionHelperThread(StartSessionResponse sessionResp) throws WebData.CheckoutException {
            try {
                SessionStopper sessionRunnable = new SessionStopper(WebData.this.webClientObj, sessionResp.getSessionId(), this.sessionReq.getToken());
                WebData.this.sessionhelperManager.startSessionHelperMonitorThread(this.matlabRoot,
                                WebData.this.nativeMethodProvider.getProcessId(),
                                sessionResp.getSessionId(), this.sessionReq.getToken(), sessionRunnable);
            } catch (IOException e) {
                int status = 4404;
                String failureMessage = e.getMessage();
                throw new WebData.CheckoutException(status, failureMessage);
            }
        }

        /**
         * Uses the session id and heartbeat interval that the server returned when the session
         * started.
         */
        private void startHeartbeatThread(StartSessionResponse sessionResp) {
            WebData.this.hbManager.startHBThread(sessionResp.getSessionId(), sessionResp.getHeartBeatInterval());
        }
    }
}
