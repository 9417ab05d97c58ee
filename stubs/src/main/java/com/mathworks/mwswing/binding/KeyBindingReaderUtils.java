/*
 * Stand-in for MathWorks' mwswing key-binding library (outside code): reading the XML files of key
 * bindings with the JDK's DOM parser. Key strokes are written as KeyStroke.getKeyStroke(String) reads
 * them, a sequence separated by commas; the word "menu" stands for the platform's menu-shortcut modifier.
 */
package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.util.PlatformInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

public final class KeyBindingReaderUtils {

    private KeyBindingReaderUtils() {
    }

    /** @return the root element of the stream, which must be named <b>tagName</b> */
    public static SimpleElement getTopElement(InputStream in, String tagName) throws ReadWriteException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new ReadWriteException("Unable to read " + tagName, e);
        }
        if (!root.getNodeName().equals(tagName)) {
            throw new ReadWriteException("Expected <" + tagName + ">, found <" + root.getNodeName() + ">", null);
        }
        return new SimpleElement(root);
    }

    static KeyStrokeList parseKeyStrokes(String text) throws ReadWriteException {
        String menu = PlatformInfo.isMacintosh() ? "meta" : "ctrl";
        String[] parts = text.split(",");
        KeyStroke[] strokes = new KeyStroke[parts.length];
        for (int i = 0; i < parts.length; i++) {
            strokes[i] = KeyStroke.getKeyStroke(parts[i].trim().replaceAll("\\bmenu\\b", menu));
            if (strokes[i] == null) {
                throw new ReadWriteException("Invalid key stroke '" + parts[i].trim() + "'", null);
            }
        }
        return new KeyStrokeList(strokes);
    }

    /** Reads the Action elements below <b>root</b>: action id to bindings, for the set named by <b>setID</b> (null: any). */
    static Map<String, List<KeyStrokeList>> readBindings(SimpleElement root, String setID) throws ReadWriteException {
        Map<String, List<KeyStrokeList>> bindings = new LinkedHashMap<>();
        SimpleNodeList actions = root.getElementsByTagName("Action");
        for (int i = 0; i < actions.getLength(); i++) {
            SimpleElement action = (SimpleElement) actions.item(i);
            List<KeyStrokeList> lists = bindings.computeIfAbsent(action.getAttribute("id"), id -> new ArrayList<>());
            SimpleNodeList keys = action.getElementsByTagName("Binding");
            for (int j = 0; j < keys.getLength(); j++) {
                SimpleElement key = (SimpleElement) keys.item(j);
                if (setID == null || setID.equals(key.getAttribute("set"))) {
                    lists.add(parseKeyStrokes(key.getText()));
                }
            }
        }
        return bindings;
    }
}
