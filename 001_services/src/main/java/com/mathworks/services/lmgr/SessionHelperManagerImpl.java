/*
 * Launches the native session_helper program with the MATLAB process id, session id, OAuth token
 * and any proxy settings for the license server endpoint, then watches that process with a task on
 * the instance's executor. Each value after -m, -s, -t and -p is read through DecodeInputStream
 * and Base64-encoded by encodeArgument before it goes on the command line.
 * MyProxyConfigurationVisitor picks the proxy and its credentials from the default proxy
 * configuration, and SessionHelperMonitorThread polls the started process. If the helper exits
 * within the watch period, the monitor runs the session stopper and then the exit runnable, in
 * that order. The start method accepts one call per instance.
 */
package com.mathworks.services.lmgr;

import com.mathworks.instutil.DecodeInputStream;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.webproxy.PropertiesProxyConfiguration;
import com.mathworks.webproxy.ProxyConfigurationVisitor;
import com.mathworks.webproxy.SystemProxyConfiguration;
import com.mathworks.webproxy.WebproxyFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

public final class SessionHelperManagerImpl implements SessionHelperManager {
    /**
     * Numbers the names of threads made by the singleton's factory, so the first thread is named
     * sessionHelperThread-1.
     */
    private static int threadCount = 0;
    private static SessionHelperManagerImpl sInstance = null;
    private final ProcessStarter processStarter;
    /**
     * Stays null until the first start call. A non-null value marks that start was already called,
     * and the monitor task runs it when the helper exits.
     */
    private Runnable sessionStopperRunnable = null;
    private final Runnable exitMatlabRunnable;
    private static final long SLEEP_TIME_IN_MS = 1000L;
    /**
     * How long the monitor polls before giving up; a helper exit after this window triggers no
     * action.
     */
    private final long timeToWatchProcessInMS;
    private final ExecutorService executorService;
    private static final long TIME_TO_WATCH_PROCESS_IN_MS = 180000L;

    private SessionHelperManagerImpl(ProcessStarter processStarter, Runnable exitMatlabRunnable, ExecutorService executorService, long timeToWatchInMS) {
        this.processStarter = processStarter;
        this.exitMatlabRunnable = exitMatlabRunnable;
        this.executorService = executorService;
        this.timeToWatchProcessInMS = timeToWatchInMS;
    }

    /**
     * Lazily builds one shared instance; synchronized so concurrent first calls cannot create two.
     * Its executor is single-threaded and its threads are daemons, so a monitor that is still
     * waiting does not keep the JVM alive.
     */
    public static synchronized SessionHelperManagerImpl getInstance() {
        if (sInstance == null) {
            sInstance = new SessionHelperManagerImpl(new ProcessStarterAdapter(), new ExitMatlabRunnable(), Executors.newSingleThreadExecutor(new ThreadFactory() {
                public Thread newThread(Runnable runnable) {
                    Thread t = Executors.defaultThreadFactory().newThread(runnable);
                    t.setDaemon(true);
                    t.setName("sessionHelperThread-" + ++SessionHelperManagerImpl.threadCount);
                    return t;
                }
            }), TIME_TO_WATCH_PROCESS_IN_MS);
        }

        return sInstance;
    }

    /**
     * Builds a fresh, unshared instance with injected collaborators and watch time, bypassing the
     * singleton, so a caller can supply its own process starter, executor or a short watch window.
     */
    public static SessionHelperManagerImpl createTestInstance(ProcessStarter processStarter, Runnable exitMatlabRunnable, ExecutorService executorService, long timeToWatchProcessInMS) {
        return new SessionHelperManagerImpl(processStarter, exitMatlabRunnable, executorService, timeToWatchProcessInMS);
    }

    /**
     * Throws IllegalStateException on a second call. The guard field is set before the process
     * starts, so a call that fails later with IOException still blocks every later call.
     */
    public void startSessionHelperMonitorThread(String matlabRoot, String matlabPid, String sessionId, String oauthToken, Runnable sessionStopperRunnable) throws IOException {
        if (this.sessionStopperRunnable != null) {
            throw new IllegalStateException("scheduleSessionHelperThread can only be called once.");
        } else {
            this.sessionStopperRunnable = sessionStopperRunnable;
            // The visitor resolves the proxy in its constructor. Each getter returns an empty
            // value when no proxy applies, and the checks below use that to leave out the matching
            // -p option.
            MyProxyConfigurationVisitor proxyVisitor = new MyProxyConfigurationVisitor();
            String proxyHost = proxyVisitor.getProxyHost();
            String proxyPort = proxyVisitor.getProxyPort();
            String proxyUserName = proxyVisitor.getProxyUser();
            char[] proxyPassword = proxyVisitor.getProxyPassword();
            // Capacity 17 is the most this list can hold: nine fixed entries (program, -r, root,
            // -m, pid, -s, session, -t, token) plus four -p pairs.
            List<String> command = new ArrayList(17);
            command.add(getSessionHelperProgram(matlabRoot));
            command.add("-r");
            command.add(matlabRoot);
            command.add("-m");
            command.add(encodeArgument(matlabPid));
            command.add("-s");
            command.add(encodeArgument(sessionId));
            command.add("-t");
            command.add(encodeArgument(oauthToken));
            // Each proxy setting goes in its own -p option whose value is an encoded name=value
            // string, e.g. tmw.proxyPort.override=8080 for a proxy on port 8080.
            if (!proxyHost.isEmpty()) {
                command.add("-p");
                command.add(encodeArgument("tmw.proxyHost.override=" + proxyHost));
            }

            if (!proxyPort.isEmpty()) {
                command.add("-p");
                command.add(encodeArgument("tmw.proxyPort.override=" + proxyPort));
            }

            if (!proxyUserName.isEmpty()) {
                command.add("-p");
                command.add(encodeArgument("tmw.proxyUser.override=" + proxyUserName));
            }

            if (proxyPassword.length != 0) {
                String strProxyPassword = new String(proxyPassword);
                command.add("-p");
                command.add(encodeArgument("tmw.proxyPassword.override=" + strProxyPassword));
            }

            Process sessionHelperProcess = this.processStarter.startProcess(command);
            this.executorService.submit(new SessionHelperMonitorThread(sessionHelperProcess));
            // Shutting down right after the single submit lets the queued monitor finish and then
            // lets the executor's thread end; any later submit to this executor is rejected.
            this.executorService.shutdown();
        }
    }

    /**
     * Reads the argument's bytes (platform default charset) through DecodeInputStream and
     * Base64-encodes the result. SessionStopper.decodeArgument applies Base64 decoding first and
     * DecodeInputStream second. The stream is closed quietly even when reading fails, and an
     * IOException reaches the caller.
     */
    private static String encodeArgument(String arg) throws IOException {
        DecodeInputStream is = null;

        String result;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(arg.getBytes());
            is = new DecodeInputStream(bis);
            byte[] encoded = Base64.encodeBase64(IOUtils.toByteArray(is));
            result = new String(encoded);
        } finally {
            IOUtils.closeQuietly(is);
        }

        return result;
    }

    private static String getSessionHelperProgram(String matlabRoot) {
        PlatformImpl platformImpl = new PlatformImpl();
        return new File(platformImpl.getNativeLibraryPath(matlabRoot), "session_helper").getAbsolutePath();
    }

    private static final class MyProxyConfigurationVisitor implements ProxyConfigurationVisitor {
        private Proxy fProxy;
        private PasswordAuthentication fPasswordAuthentication;

        /**
         * With these defaults, if accept calls neither visit method, every getter returns an empty
         * value.
         */
        private MyProxyConfigurationVisitor() {
            this.fProxy = Proxy.NO_PROXY;
            this.fPasswordAuthentication = null;
            WebproxyFactory.createDefaultProxyConfiguration(
                    WebproxyFactory.createSystemProxySettings()).accept(this);
        }

        /**
         * For a properties-based configuration this looks up the proxy for the license server URL
         * and also keeps its password authentication; a malformed endpoint URL falls back to no
         * proxy.
         */
        public void visit(PropertiesProxyConfiguration propertiesProxyConfiguration) {
            String mwLicServerEndPoint = WSEndPoints.getMWLicServerEndPoint();

            try {
                this.fProxy = propertiesProxyConfiguration.findProxyForURL(new URL(mwLicServerEndPoint));
            } catch (MalformedURLException e) {
                this.fProxy = Proxy.NO_PROXY;
            }

            this.fPasswordAuthentication = propertiesProxyConfiguration.getPasswordAuthentication();
        }

        /**
         * A system configuration supplies only the proxy, so the credentials stay null and the
         * user and password getters return empty values.
         */
        public void visit(SystemProxyConfiguration systemProxyConfiguration) {
            String mwLicServerEndPoint = WSEndPoints.getMWLicServerEndPoint();

            try {
                this.fProxy = systemProxyConfiguration.findProxyForURL(new URL(mwLicServerEndPoint));
            } catch (MalformedURLException e) {
                this.fProxy = Proxy.NO_PROXY;
            }

        }

        /**
         * Returns the host string without a reverse lookup when a proxy is set, or an empty string
         * otherwise; the cast expects the proxy address to be an InetSocketAddress.
         */
        public String getProxyHost() {
            String host = "";
            if (!this.fProxy.equals(Proxy.NO_PROXY)) {
                InetSocketAddress address = (InetSocketAddress)this.fProxy.address();
                host = address.getHostString();
            }

            return host;
        }

        /**
         * Gives the port as decimal text, e.g. 3128 becomes "3128"; empty when there is no proxy.
         */
        public String getProxyPort() {
            String port = "";
            if (!this.fProxy.equals(Proxy.NO_PROXY)) {
                InetSocketAddress address = (InetSocketAddress)this.fProxy.address();
                port = Integer.toString(address.getPort());
            }

            return port;
        }

        /**
         * Credentials are reported only when a proxy is in use. With no proxy, or no
         * authentication, the result is empty.
         */
        public String getProxyUser() {
            String user = "";
            if (!this.fProxy.equals(Proxy.NO_PROXY)) {
                if (this.fPasswordAuthentication == null) {
                    user = "";
                } else {
                    user = this.fPasswordAuthentication.getUserName();
                }
            }

            return user;
        }

        public char[] getProxyPassword() {
            char[] password = "".toCharArray();
            if (!this.fProxy.equals(Proxy.NO_PROXY)) {
                if (this.fPasswordAuthentication == null) {
                    password = "".toCharArray();
                } else {
                    password = this.fPasswordAuthentication.getPassword();
                }
            }

            return password;
        }
    }

    private class SessionHelperMonitorThread implements Runnable {
        private final Process fProcess;

        SessionHelperMonitorThread(Process sessionHelperProcess) {
            this.fProcess = sessionHelperProcess;
        }

        public void run() {
            // The deadline is fixed once at start. With the default 180000 ms, the loop polls
            // about 180 times at one-second intervals.
            Date terminateDateTime = new Date(System.currentTimeMillis() + SessionHelperManagerImpl.this.timeToWatchProcessInMS);
            boolean keepGoing = true;

            // Poll the helper process until it exits or the watch period ends.
            while((new Date()).before(terminateDateTime) && keepGoing) {
                try {
                    // exitValue throws IllegalThreadStateException while the process is still
                    // running, so reaching the next line means the process has exited.
                    this.fProcess.exitValue();
                    keepGoing = false;
                } catch (IllegalThreadStateException e) {
                    try {
                        Thread.sleep(SessionHelperManagerImpl.SLEEP_TIME_IN_MS);
                    } catch (InterruptedException interrupted) {
                        // An interrupt ends the watch with keepGoing still true, so neither
                        // runnable runs.
                        break;
                    }
                }
            }

            // Runs only when the helper exited inside the window: the session stopper first, then
            // the exit runnable. A timeout or an interrupt does nothing.
            if (!keepGoing) {
                SessionHelperManagerImpl.this.sessionStopperRunnable.run();
                SessionHelperManagerImpl.this.exitMatlabRunnable.run();
            }

        }
    }
}
