/*
 * Stand-in for MathWorks' web proxy settings (outside code).
 */
package com.mathworks.webproxy;

public final class WebproxyFactory {

    private WebproxyFactory() {
    }

    public static SystemProxyConfiguration createSystemProxySettings() {
        return new SystemProxyConfiguration();
    }

    /** @return the proxy named by the tmw.proxyHost.override property if set, else the system's */
    public static ProxyConfiguration createDefaultProxyConfiguration(SystemProxyConfiguration systemSettings) {
        return System.getProperty("tmw.proxyHost.override") != null ? new PropertiesProxyConfiguration() : systemSettings;
    }
}
