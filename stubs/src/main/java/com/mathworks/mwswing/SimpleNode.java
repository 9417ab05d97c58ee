/*
 * Stand-in for MathWorks' com.mathworks.mwswing.SimpleNode (outside code): an XML element of a DOM tree.
 */
package com.mathworks.mwswing;

import org.w3c.dom.Element;

public class SimpleNode {

    final Element fElement;

    SimpleNode(Element element) {
        fElement = element;
    }

    public String getNodeName() {
        return fElement.getNodeName();
    }

    /** @return the element children only */
    public SimpleNodeList getChildNodes() {
        return new SimpleNodeList(fElement.getChildNodes());
    }
}
