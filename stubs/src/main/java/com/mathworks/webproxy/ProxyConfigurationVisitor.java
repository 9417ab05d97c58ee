/*
 * Stand-in for MathWorks' web proxy settings (outside code).
 */
package com.mathworks.webproxy;

public interface ProxyConfigurationVisitor {
    void visit(PropertiesProxyConfiguration configuration);

    void visit(SystemProxyConfiguration configuration);
}
