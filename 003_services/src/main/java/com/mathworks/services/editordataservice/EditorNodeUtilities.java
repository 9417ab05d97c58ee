/*
 * Static helpers that read typed values from peer-model event data and node properties, and create
 * editor feature objects by reflection from class names. Each predicate compares the event's
 * "type" entry with one of the public event-id constants. The getters cast named entries, so an
 * absent string entry yields null and a wrongly typed one throws ClassCastException.
 */
package com.mathworks.services.editordataservice;

import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;

import java.lang.reflect.Constructor;

public class EditorNodeUtilities {
    public static final String FEATURE_REGISTRATION_EVENT_ID = "registerFeature";
    public static final String DOCUMENT_CHANGED_EVENT_ID = "documentChanged";
    public static final String FILEPATH_CHANGED_EVENT_ID = "filepathChanged";

    private EditorNodeUtilities() {
    }

    /**
     * Calling equals on the constant makes a missing or null "type" give false instead of
     * throwing.
     */
    static boolean isFeatureRegisterEvent(Event evt) {
        return FEATURE_REGISTRATION_EVENT_ID.equals(evt.getData().get("type"));
    }

    static boolean isDocumentChanged(Event evt) {
        return DOCUMENT_CHANGED_EVENT_ID.equals(evt.getData().get("type"));
    }

    static boolean isFilepathChanged(Event evt) {
        return FILEPATH_CHANGED_EVENT_ID.equals(evt.getData().get("type"));
    }

    static String getFeatureIdFromEvent(Event evt) {
        return (String) evt.getData().get("featureId");
    }

    static String getDocumentTextFromEvent(Event evt) {
        return (String) evt.getData().get("data");
    }

    /**
     * intValue truncates toward zero, so 2.9 gives 2; an absent entry throws NullPointerException
     * on unboxing.
     */
    static int getDocumentStateFromEvent(Event evt) {
        // in event data, numbers are double precision
        return ((Double) evt.getData().get("documentState")).intValue();
    }

    static String getDocumentFilenameFromEvent(Event evt) {
        return (String) evt.getData().get("filename");
    }

    static String getDocumentLocationFromEvent(Event evt) {
        return (String) evt.getData().get("location");
    }

    static String getUniqueIdFromNode(PeerNode node) {
        return (String) node.getProperty("uniqueId");
    }

    /**
     * The class must have a public no-argument constructor; reflection failures propagate through
     * the throws clause.
     */
    public static EditorDataServiceFeatureProvider constructorProvider(String className) throws Exception {
        Class c = Class.forName(className);
        Class[] cArgs = new Class[0];    // Our constructor has no arguments
        Constructor constructor = c.getConstructor(cArgs);
        return (EditorDataServiceFeatureProvider) constructor.newInstance();
    }

    /**
     * getConstructor matches parameter types exactly, so the constructor must be public and
     * declare exactly one EditorNode parameter.
     */
    public static EditorFeature constructEditorFeatureInstance(EditorNode node, String className) throws Exception {
        Class c = Class.forName(className);
        Class[] cArgs = new Class[1];    // Our constructor has one argument -- an EditorNode
        cArgs[0] = EditorNode.class;
        Constructor constructor = c.getConstructor(cArgs);
        return (EditorFeature) constructor.newInstance(node);
    }
}
