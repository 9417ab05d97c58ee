package com.mathworks.services.editordataservice;

import java.util.Map;

public abstract class EditorFeature {

    /**
     * Gets editor feature id
     *
     * @return the editor feature id
     */
    public abstract String getFeatureId();

    /**
     * Dispose underlying objects managed by feature
     */
    public void dispose(){}

    public interface FeatureResponse {
        Map<String, Object> handle(final Map<String, Object> requestData);
    }

}
