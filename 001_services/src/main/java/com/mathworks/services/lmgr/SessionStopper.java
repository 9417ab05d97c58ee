/*
 * Stops a license server session: the constructor builds one stop-session request from a session
 * id and OAuth token, and run sends it through the server client. The string-only constructor
 * first decodes both values with decodeArgument, which setSystemPropsForProxy also uses for
 * name=value proxy arguments.
 */
package com.mathworks.services.lmgr;

import com.mathworks.instutil.DecodeInputStream;
import com.mathworks.webservices.mls.MathWorksLicenseServerClient;
import com.mathworks.webservices.mls.model.StopSessionRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

public final class SessionStopper implements Runnable {
    private final MathWorksLicenseServerClient client;
    private final StopSessionRequest stopSessionRequest;

    public SessionStopper(String encodedSessionId, String encodedToken) throws IOException {
        this(MathWorksLicenseServerClientFactory.createClient(),
                decodeArgument(encodedSessionId),
                decodeArgument(encodedToken));
    }

    public SessionStopper(MathWorksLicenseServerClient client, String sessionId, String oAuthToken) {
        this.client = client;
        this.stopSessionRequest = createStopSessionRequest(sessionId, oAuthToken);
    }

    private static StopSessionRequest createStopSessionRequest(String sessionId, String oAuthToken) {
        StopSessionRequest request = new StopSessionRequest();
        request.setSessionId(sessionId);
        request.setToken(oAuthToken);
        return request;
    }

    /**
     * Base64-decodes the text, then reads the bytes through DecodeInputStream into a string. The
     * stream is closed quietly even when reading fails.
     */
    public static String decodeArgument(String encoded) throws IOException {
        DecodeInputStream is = null;

        String result;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decodeBase64(encoded.getBytes()));
            is = new DecodeInputStream(bis);
            result = IOUtils.toString(is);
        } finally {
            IOUtils.closeQuietly(is);
        }

        return result;
    }

    /**
     * Splits the decoded text at '=' and uses the first piece as the system property name and the
     * second as its value, e.g. tmw.proxyHost.override=proxy sets tmw.proxyHost.override to proxy.
     */
    public static void setSystemPropsForProxy(String encodedProperty) throws Exception {
       String[] name = decodeArgument(encodedProperty).split("=");
       System.setProperty(name[0], name[1]);
    }


    public void run() {
        this.client.stopSession(this.stopSessionRequest);
    }
}
