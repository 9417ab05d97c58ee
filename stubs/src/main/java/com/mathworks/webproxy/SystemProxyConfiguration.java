/*
 * Stand-in for MathWorks' web proxy settings (outside code): the system's proxies, from the JDK's ProxySelector.
 */
package com.mathworks.webproxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

public class SystemProxyConfiguration implements ProxyConfiguration {

    public Proxy findProxyForURL(URL url) {
        try {
            List<Proxy> proxies = ProxySelector.getDefault().select(url.toURI());
            return proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
        } catch (URISyntaxException e) {
            return Proxy.NO_PROXY;
        }
    }

    public void accept(ProxyConfigurationVisitor visitor) {
        visitor.visit(this);
    }
}
