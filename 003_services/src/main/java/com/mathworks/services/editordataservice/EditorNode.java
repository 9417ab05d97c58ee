/*
 * Binds a peer-model node to a Document and to the features attached to it. Listeners registered
 * at construction copy text and path changes into the Document. They also attach a feature when a
 * registerFeature event names one that is not yet active, using the highest-priority provider that
 * accepts the Document. Features send data back through a broadcaster as node properties. Their
 * request events are answered on separate threads, and dispose tears down the features and then
 * the Document.
 */
package com.mathworks.services.editordataservice;

import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;
import com.mathworks.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public final class EditorNode {

    /**
     * Shared by every EditorNode; when true, provider construction failures in
     * getPluginsForFeatureId are printed with their stack traces.
     */
    private static boolean sLoggingErrors = false;

    private final PeerNode fNode;
    private final Document fDocument;
    /**
     * Features attached to this node, looked up by id before attaching so a repeated
     * registerFeature event does not attach a second copy.
     */
    private final List<EditorFeature> fActiveFeatures = new ArrayList<EditorFeature>();

    private static final String INTERNAL_REQUEST_ID = "internalRequestId";

    /**
     * Maps a feature id to provider class strings; it holds a copy of the constructor map's
     * entries, so keys later added to that map do not reach this node.
     */
    private final Map<String, List<String>> fPluginLibrary = new HashMap<String, List<String>>();

    /**
     * The Document is built from the node's unique id before the listeners are registered, because
     * the listeners write into fDocument.
     */
    public EditorNode(PeerNode node, Map<String, List<String>> pluginLibrary) {
        fNode = node;
        fPluginLibrary.putAll(pluginLibrary);
        fDocument = new Document(EditorNodeUtilities.getUniqueIdFromNode(fNode));
        addDocumentChangedListener();
        addFilepathChangedListener();
        addFeatureRegisterListener();
    }

    /**
     * Each peer event named by the feature id is answered on a new daemon thread, so the listener
     * returns at once and a pending response does not keep the JVM alive.
     */
    void registerRequestFeatureHandler(final String featureId, final EditorFeature.FeatureResponse featureResponse) {
        fNode.addPeerEventListener(featureId, new Observer() {
            public void handle(final Event event) {
                final Thread responseThread = new Thread("EDS Response Thread") {
                    public void run() {
                        sendResponse(featureId, featureResponse, event);
                    }
                };
                responseThread.setDaemon(true);

                // If the thread fails to start, the exception is logged and that request gets no
                // response.
                try {
                    responseThread.start();
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        });
    }

    /**
     * Runs the handler on the event's requestData and dispatches the result as featureId plus
     * ".RESPONSE", e.g. "lint" becomes "lint.RESPONSE". The internalRequestId is copied into the
     * reply so the sender can pair it with its request.
     */
    public void sendResponse(final String featureId, final EditorFeature.FeatureResponse responseData, final Event event) {

        final String responseId = featureId + ".RESPONSE";
        final String requestId = getInternalRequestIdFromMessage(event);

        try {
            final Map<String, Object> response = responseData.handle(getRequestDataFromMessage(event));
            response.put(INTERNAL_REQUEST_ID, requestId);
            fNode.dispatchPeerEvent(responseId, fNode, response);
        } catch (Exception e) {
            // Any exception from the handler, including a NullPointerException when it returns
            // null, goes back as an error string on the same response event with the same request
            // id.
            final Map<String, Object> errorMap = new HashMap<String, Object>();
            errorMap.put("error", e.toString());
            errorMap.put(INTERNAL_REQUEST_ID, requestId);
            fNode.dispatchPeerEvent(responseId, fNode, errorMap);
        }
    }

    private String getInternalRequestIdFromMessage(final Event event) {
        return (String)event.getData().get(INTERNAL_REQUEST_ID);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getRequestDataFromMessage(final Event event) {
        return (Map<String, Object>)event.getData().get("requestData");
    }

    /**
     * Registrations for an already active id are ignored; if no provider applies, nothing is
     * attached and a later event can try again.
     */
    private void addFeatureRegisterListener() {
        fNode.addPeerEventListener("registerFeature", new Observer() {
            public void handle(Event event) {
                if(EditorNodeUtilities.isFeatureRegisterEvent(event)) {
                    final String featureId = EditorNodeUtilities.getFeatureIdFromEvent(event);
                    if (!hasFeature(featureId)) {
                        attachFeature(EditorNodeUtilities.getFeatureIdFromEvent(event));
                    }
                }
            }
        });
    }

    /**
     * Only events that pass the utility check replace the Document text, together with the
     * document state taken from the same event.
     */
    private void addDocumentChangedListener() {
        fNode.addPeerEventListener("documentChanged", new Observer() {
            public void handle(Event event) {
                if (EditorNodeUtilities.isDocumentChanged(event)) {
                    updateText(EditorNodeUtilities.getDocumentTextFromEvent(event),
                            EditorNodeUtilities.getDocumentStateFromEvent(event));
                }
            }
        });
    }

    private void addFilepathChangedListener() {
        fNode.addPeerEventListener("filepathChanged", new Observer() {
            public void handle(Event event) {
                if (EditorNodeUtilities.isFilepathChanged(event)) {
                    updatePath(EditorNodeUtilities.getDocumentFilenameFromEvent(event),
                            EditorNodeUtilities.getDocumentLocationFromEvent(event));
                }
            }
        });
    }

    private boolean hasPluginVersionOfFeature(String featureId) {
        return fPluginLibrary.containsKey(featureId);
    }

    // Uses the highest-priority applicable provider for the feature
    private void attachFeature(String featureId) {

        // Stays null when the library has no entry for the id or no provider accepts the Document,
        // and then nothing is added.
        EditorFeature newFeature = null;

        if (hasPluginVersionOfFeature(featureId)) {

            final PriorityQueue<EditorDataServiceFeatureProvider> plugins = getPluginsForFeatureId(featureId);
            // Providers are polled best-first, and the first one that accepts the Document creates
            // the feature. With priorities 9, 5 and 2, if 9 applies, 5 and 2 are never asked.
            while (!plugins.isEmpty() && newFeature == null) {
                final EditorDataServiceFeatureProvider provider = plugins.poll();
                if (provider.isApplicable(fDocument)) {
                    newFeature = provider.createFeature(new EditorDataServiceBroadcastImpl(this), fDocument);
                }
            }
        }

        if (newFeature != null) {
            addFeature(newFeature);
        }
    }

    /**
     * Builds a fresh queue on each call by constructing every provider string listed for the id.
     * Entries that yield null or throw are skipped, and an unknown id gives an empty queue.
     */
    public PriorityQueue<EditorDataServiceFeatureProvider> getPluginsForFeatureId(final String featureId) {
        final List<String> featurePluginStrings = fPluginLibrary.get(featureId);
        final Comparator<EditorDataServiceFeatureProvider> byPriority = new PriorityCompare();
        // PriorityQueue requires an initial capacity of at least 1
        final int initialCapacity = featurePluginStrings != null ? Math.max(1, featurePluginStrings.size()) : 1;
        final PriorityQueue<EditorDataServiceFeatureProvider> priorityQueue = new PriorityQueue<EditorDataServiceFeatureProvider>(initialCapacity, byPriority);
        if (featurePluginStrings != null) {
            for (String featurePluginString : featurePluginStrings) {
                try {
                    final EditorDataServiceFeatureProvider featureProvider = EditorNodeUtilities.constructorProvider(featurePluginString);
                    if(featureProvider != null){
                        priorityQueue.offer(featureProvider);
                    }
                } catch (Exception e) {
                    // Otherwise the error is swallowed, so a bad provider string shows only after
                    // setAddFeatureExceptionLogging(true).
                    if (shouldLogAddFeatureError()) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return priorityQueue;
    }

    private static boolean shouldLogAddFeatureError() {
        return sLoggingErrors;
    }

    /**
     * Set whether exceptions thrown while loading feature providers are printed.
     *
     * @param shouldLog whether or not exceptions during the run of addFeature should be logged
     */
    public static void setAddFeatureExceptionLogging(final boolean shouldLog) {
        sLoggingErrors = shouldLog;
    }

    /**
     * Stores the data map as the node property named by the feature id, with no document state
     * alongside it.
     */
    void updateFeatureData(final String featureId, final Map data) {
        fNode.setProperty(featureId, data);
    }

    /**
     * Writes the data and its document state in one setProperties call. For example, feature
     * "lint" with state 3 sets "lint" to the data and "lint.documentstate" to 3.
     */
    void updateFeatureData(final String featureId, final Map<String, Object> data, final int documentState) {
        final Map<String, Object> thisDataMap = new HashMap<String, Object>();
        thisDataMap.put(featureId, data);
        thisDataMap.put(featureId + ".documentstate", documentState);
        fNode.setProperties(thisDataMap);
    }

    /**
     * Linear scan comparing ids with equals; featureId must not be null.
     */
    private boolean hasFeature(final String featureId) {
        boolean hasFeature = false;
        for (EditorFeature feature : fActiveFeatures) {
            if(featureId.equals(feature.getFeatureId())) {
                hasFeature = true;
                break;
            }
        }
        return hasFeature;
    }

    /**
     * addFeature, updateText, updatePath and dispose all lock this node, so none of them
     * interleaves with another.
     */
    private synchronized void addFeature(final EditorFeature feature) {
        fActiveFeatures.add(feature);
    }

    private synchronized void updateText(final String text, final int state) {
        fDocument.replaceText(text, state);
    }

    private synchronized void updatePath(final String filename, final String location) {
        fDocument.updatePath(filename, location);
    }

    /**
     * Disposes every attached feature before the Document they were created with.
     */
    public synchronized void dispose() {
        for(EditorFeature curr : fActiveFeatures) {
            curr.dispose();
        }
        fDocument.dispose();
    }

    /**
     * Orders providers by descending priority, so the head of Java's smallest-first PriorityQueue
     * is the highest priority.
     */
    private class PriorityCompare implements Comparator<EditorDataServiceFeatureProvider> {

        @Override
        public int compare(final EditorDataServiceFeatureProvider data1, final EditorDataServiceFeatureProvider data2) {
            final Integer priority1 = data1.priority();
            final Integer priority2 = data2.priority();
            // The arguments are swapped to reverse the natural order: for priorities 9 and 5 this
            // returns a negative value, so 9 is placed first.
            return priority2.compareTo(priority1);
        }

        /**
         * Any two PriorityCompare instances count as equal because they hold no state.
         */
        @Override
        public boolean equals(Object obj) {
            return (obj instanceof PriorityCompare);
        }

    }
}
