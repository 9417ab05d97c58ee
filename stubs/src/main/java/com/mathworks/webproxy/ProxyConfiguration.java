/*
 * Stand-in for MathWorks' web proxy settings (outside code): a proxy configuration.
 */
package com.mathworks.webproxy;

public interface ProxyConfiguration {
    void accept(ProxyConfigurationVisitor visitor);
}
