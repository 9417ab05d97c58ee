/*
 * Gives a feature a narrow handle on one EditorNode. Each method forwards its arguments unchanged
 * to the node, either sending feature data as node properties or registering a handler for the
 * feature's request events.
 */
package com.mathworks.services.editordataservice;

import java.util.Map;

public class EditorDataServiceBroadcastImpl implements EditorDataServiceBroadcast {

    private final EditorNode fNode;

    public EditorDataServiceBroadcastImpl(EditorNode node) {
        fNode = node;
    }

    public final void updateFeatureData(String featureId, Map<String, Object> data) {
        fNode.updateFeatureData(featureId, data);
    }

    public final void updateFeatureData(String featureId, Map<String, Object> data, int documentState) {
        fNode.updateFeatureData(featureId, data, documentState);
    }

    public final void registerFeatureResponseHandler(String featureId, EditorFeature.FeatureResponse responseData) {
        fNode.registerRequestFeatureHandler(featureId, responseData);
    }
}
