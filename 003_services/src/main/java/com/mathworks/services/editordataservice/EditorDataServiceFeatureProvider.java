package com.mathworks.services.editordataservice;

public interface EditorDataServiceFeatureProvider {

    /**
     * Determine if this provider provides a version of the required feature that is applicable for the provided document editor node
     *
     * @param doc provided document editor node
     * @return true if this provider provides a version of the required feature that is applicable for the provided document editor node
     */
    boolean isApplicable(Document doc);

    /**
     * Create a feature
     *
     * @param broadcast Broadcast data to this feature
     * @param doc The document editor node
     * @return EditorFeature created for one document
     */
    EditorFeature createFeature(EditorDataServiceBroadcast broadcast, Document doc);

    /**
     * Certain providers have priority over one another. Returns the priority of this feature provider.
     *
     * @return Priority for this feature provider
     */
    int priority();
}
