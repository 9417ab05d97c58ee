/*
 * Stand-in for MathWorks' com.mathworks.mwswing.SimpleElement (outside code).
 */
package com.mathworks.mwswing;

import org.w3c.dom.Element;

public class SimpleElement extends SimpleNode {

    public SimpleElement(Element element) {
        super(element);
    }

    /** @return the descendant elements of that name */
    public SimpleNodeList getElementsByTagName(String name) {
        return new SimpleNodeList(fElement.getElementsByTagName(name));
    }

    public String getAttribute(String name) {
        return fElement.getAttribute(name);
    }

    /** @return the text content, trimmed */
    public String getText() {
        return fElement.getTextContent().trim();
    }
}
