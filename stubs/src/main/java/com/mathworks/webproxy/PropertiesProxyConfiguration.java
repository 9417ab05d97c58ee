/*
 * Stand-in for MathWorks' web proxy settings (outside code): the proxy that the system properties
 * tmw.proxyHost.override, tmw.proxyPort.override, tmw.proxyUser.override and
 * tmw.proxyPassword.override name.
 */
package com.mathworks.webproxy;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

public class PropertiesProxyConfiguration implements ProxyConfiguration {

    public Proxy findProxyForURL(URL url) {
        String host = System.getProperty("tmw.proxyHost.override");
        int port = Integer.parseInt(System.getProperty("tmw.proxyPort.override", "80"));
        return host == null ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }

    public PasswordAuthentication getPasswordAuthentication() {
        String user = System.getProperty("tmw.proxyUser.override");
        return user == null ? null
            : new PasswordAuthentication(user, System.getProperty("tmw.proxyPassword.override", "").toCharArray());
    }

    public void accept(ProxyConfigurationVisitor visitor) {
        visitor.visit(this);
    }
}
