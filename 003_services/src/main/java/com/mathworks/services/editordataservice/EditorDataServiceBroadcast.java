package com.mathworks.services.editordataservice;

import java.util.Map;

public interface EditorDataServiceBroadcast {

    /**
     * Update broadcast data for a feature
     *
     * @param featureId The feature id
     * @param data The data associated with the feature
     */
    void updateFeatureData(final String featureId, final Map<String, Object> data);

    /**
     * Update broadcast data for a feature with document state
     *
     * @param featureId The feature id
     * @param data The associated feature data
     * @param documentState The state of the document
     */
    void updateFeatureData(final String featureId, final Map<String, Object> data, final int documentState);

    /**
     * Register broadcast data response associated with feature data request
     *
     * @param featureId The feature id
     * @param responseData The response data
     */
    void registerFeatureResponseHandler(final String featureId, final EditorFeature.FeatureResponse responseData);
}
