/*
 * Drives the editor data service through its peer-model tree: each test builds a root and an
 * "Editor" child on a channel of its own, then dispatches the peer events an editor would send.
 * Providers are listed by class name in the feature map, and the service creates and picks one for
 * each feature. The chosen provider registers a handler whose answer echoes the document text,
 * line count, state and path that the service tracked. The manager tests cover the start handshake
 * over the message service and the teardown of a service's tree.
 */
package com.mathworks.services.editordataservice;

import static com.mathworks.services.TestMaps.map;
import static org.junit.Assert.*;

import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;
import com.mathworks.util.Disposable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class EditorDataServiceTest {

    /**
     * These are static because the service, not the test, creates the provider instances.
     * createFeature and the feature's dispose report through them, and nothing resets them between
     * tests.
     */
    static boolean sDisposed;
    static Class<?> sChosen;

    /** A feature provider as the editor's plugins are: it answers with what it sees of the document. */
    public static class TestProvider implements EditorDataServiceFeatureProvider {
        public boolean isApplicable(Document doc) {
            return true;
        }

        public EditorFeature createFeature(EditorDataServiceBroadcast broadcast, Document doc) {
            // getClass() records the runtime class, so a Middle instance reports Middle even
            // though it inherits this method.
            sChosen = getClass();
            broadcast.registerFeatureResponseHandler("test.feature", request -> {
                Map<String, Object> answer = new HashMap<>();
                // Joins what the service passed to the document with the request's "q" value, so
                // the answer shows the tracked text, line count, state and path.
                answer.put("seen", doc.getText() + "|" + doc.getNumberOfLines() + "|" + doc.getState() + "|"
                    + doc.getFilepath() + "|" + request.get("q"));
                return answer;
            });
            return new EditorFeature() {
                public String getFeatureId() {
                    return "test.feature";
                }

                public void dispose() {
                    sDisposed = true;
                }
            };
        }

        public int priority() {
            return 1;
        }
    }

    public static class Middle extends TestProvider {
        public int priority() {
            return 2;
        }
    }

    /**
     * Has the highest priority but refuses every document, so Middle can only win if inapplicable
     * providers are skipped before priorities are compared.
     */
    public static class High extends Middle {
        public boolean isApplicable(Document doc) {
            return false;
        }

        public int priority() {
            return 3;
        }
    }

    @Test
    public void theHighestPriorityApplicableProviderIsUsed() {
        new EditorDataServiceImpl(Map.of("test.feature",
            List.of(TestProvider.class.getName(), Middle.class.getName(), High.class.getName())), "/eds/priority");
        PeerNode editor = PeerModelManagers.getClientInstance("/eds/priority").setRoot("Root").addChild("Editor", map());
        editor.dispatchPeerEvent("registerFeature", null, map("type", "registerFeature", "featureId", "test.feature"));
        // Traced: High (3) is skipped as inapplicable, and Middle (2) outranks TestProvider (1).
        assertEquals(Middle.class, sChosen);
    }

    @Test
    public void startIsAcknowledgedAndCreatesTheServiceOnce() throws Exception {
        EditorDataServiceInitialize.initialize();
        List<Object> acks = new ArrayList<>();
        MessageServiceFactory.getMessageService().subscribe("/editordataservice/started/abc", m -> acks.add(m.getData()));
        MessageServiceFactory.getMessageService().publish("/editordataservice/start", "abc");
        // The same id is published twice and must be acknowledged both times. Even so, the
        // manager's private list, read by reflection below, must hold a single service.
        MessageServiceFactory.getMessageService().publish("/editordataservice/start", "abc");
        assertEquals(2, acks.size());
        assertTrue(PeerModelManagers.getClientInstance("/editordataservice/abc").isSyncEnabled());
        Field services = EditorDataServiceManager.class.getDeclaredField("fEditorDataServices");
        services.setAccessible(true);
        assertEquals(1, ((List<?>) services.get(EditorDataServiceManager.getInstance())).size());
    }

    @Test
    public void editorsGetTheirFeatures() throws Exception {
        EditorDataServiceImpl service = new EditorDataServiceImpl(
            Map.of("test.feature", List.of(TestProvider.class.getName())), "/eds/features");
        PeerNode root = PeerModelManagers.getClientInstance("/eds/features").setRoot("Root");
        PeerNode editor = root.addChild("Editor", map("uniqueId", "u1"));
        // Adding the child alone makes the service track it under the node id, before any feature
        // is registered.
        assertTrue(service.getActiveEditorNodes().containsKey(editor.getId()));

        editor.dispatchPeerEvent("registerFeature", null, map("type", "registerFeature", "featureId", "test.feature"));
        // documentState is sent as the double 3.0 but must appear as "3" in the answer.
        editor.dispatchPeerEvent("documentChanged", null, map("type", "documentChanged", "data", "a = 1;\nb = 2;", "documentState", 3.0));
        editor.dispatchPeerEvent("filepathChanged", null, map("type", "filepathChanged", "filename", "f.m", "location", "/work/"));
        BlockingQueue<Map<String, Object>> answers = new ArrayBlockingQueue<>(1);
        // Responses arrive on the request name with ".RESPONSE" appended. The bounded poll waits
        // up to ten seconds, so the test works whether the reply comes on this thread or another.
        editor.addPeerEventListener("test.feature.RESPONSE", e -> answers.add(e.getData()));
        editor.dispatchPeerEvent("test.feature", null, map("internalRequestId", "q1", "requestData", map("q", "hello")));
        Map<String, Object> answer = answers.poll(10, TimeUnit.SECONDS);
        assertEquals("a = 1;\nb = 2;|2|3|/work/f.m|hello", answer.get("seen"));
        // The service copies the request's internalRequestId into the answer, which lets the
        // caller match it to its request.
        assertEquals("q1", answer.get("internalRequestId"));

        // Destroying the node must both dispose the feature and drop the editor from the tracked
        // nodes.
        editor.destroy();
        assertTrue(sDisposed);
        assertTrue(service.getActiveEditorNodes().isEmpty());
    }

    @Test
    public void disposingAServiceDestroysItsTree() {
        Disposable service = EditorDataServiceManager.getInstance().createNewEditorDataService("/eds/disposed");
        PeerModelManager manager = PeerModelManagers.getClientInstance("/eds/disposed");
        manager.setRoot("Root");
        service.dispose();
        assertFalse(manager.hasRoot());
        // After dispose, the registry hands out a new manager for the same channel rather than the
        // old one.
        assertNotSame(manager, PeerModelManagers.getClientInstance("/eds/disposed"));
    }
}
