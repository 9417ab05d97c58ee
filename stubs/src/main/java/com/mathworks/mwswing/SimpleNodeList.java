/*
 * Stand-in for MathWorks' com.mathworks.mwswing.SimpleNodeList (outside code): the elements of a DOM node list.
 */
package com.mathworks.mwswing;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SimpleNodeList {

    private final List<SimpleElement> fElements = new ArrayList<>();

    SimpleNodeList(NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                fElements.add(new SimpleElement((Element) nodes.item(i)));
            }
        }
    }

    public int getLength() {
        return fElements.size();
    }

    public SimpleNode item(int index) {
        return fElements.get(index);
    }
}
