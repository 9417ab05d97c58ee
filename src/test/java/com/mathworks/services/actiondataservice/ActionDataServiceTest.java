/*
 * Drives action data services made by ActionDataServiceFactory in server and client roles, each
 * bound to a namespace, and records what their listeners hear as strings in arrival order. Server
 * tests add, run, change and remove actions. Client tests check that a client sees server actions,
 * forwards execution as a peer event on the server's node, and rejects adding or removing actions.
 * Listener events are awaited by flushing the event queue with an empty invokeAndWait.
 */
package com.mathworks.services.actiondataservice;

import static org.junit.Assert.*;

import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class ActionDataServiceTest {

    /**
     * Each entry reads like "change run text Run->Go", so one list equality checks both the
     * content and the order of events.
     */
    private final List<String> fHeard = new ArrayList<>();

    private ActionDataServiceListener listener() {
        return new ActionDataServiceListener() {
            public void onActionChange(ActionChangeEvent e) {
                fHeard.add("change " + e.getActionID() + " " + e.getPropertyName() + " " + e.getOldValue() + "->" + e.getNewValue());
            }

            public void onActionAdded(String id) {
                fHeard.add("added " + id);
            }

            public void onActionDeleted(String id) {
                fHeard.add("deleted " + id);
            }
        };
    }

    private static Map<String, Object> action(Runnable callback) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("callback", callback);
        properties.put("text", "Run");
        return properties;
    }

    private static PeerNode node(String namespace, String id) {
        // Finds the server-side peer node whose id property matches; next throws
        // NoSuchElementException if the action has no node.
        return PeerModelManagers.getServerInstance(namespace).getByProperty("id", id).iterator().next();
    }

    @Test
    public void serverActionsRunAndReportChanges() throws Exception {
        ActionDataService server = ActionDataServiceFactory.createServerActionDataService("/ads/server");
        server.addActionDataServiceListener(listener());
        AtomicInteger runs = new AtomicInteger();
        server.addAction("run", action(runs::incrementAndGet));
        assertTrue(server.exists("run"));
        assertEquals("Run", server.getProperties("run").get("text"));
        server.executeAction("run", null);
        node("/ads/server", "run").dispatchPeerEvent("action-executed", null, Map.of());
        // Two runs: one from executeAction, one from the action-executed peer event sent to the
        // node.
        assertEquals(2, runs.get());
        node("/ads/server", "run").setProperties(Map.of("text", "Go"), "peer");
        // The expected list has a change for the peer edit above but none for this updateAction to
        // Own.
        server.updateAction("run", Map.of("text", "Own"));
        server.removeAction("run");
        assertFalse(server.exists("run"));
        EventQueue.invokeAndWait(() -> { });
        assertEquals(List.of("added run", "change run text Run->Go", "deleted run"), fHeard);
        server.dispose();
    }

    @Test
    public void aClientJoiningARunningServerHearsItsActions() throws Exception {
        ActionDataService server = ActionDataServiceFactory.createServerActionDataService("/ads/late");
        server.addAction("old", action(() -> { }));
        // The client is made on the event thread after old already exists, and the expected list
        // shows that it still reports old as added first.
        EventQueue.invokeAndWait(() -> ActionDataServiceFactory.createClientActionDataService("/ads/late")
            .addActionDataServiceListener(listener()));
        server.addAction("new", action(() -> { }));
        server.updateAction("old", Map.of("text", "Label"));
        server.removeAction("new");
        EventQueue.invokeAndWait(() -> { });
        assertEquals(List.of("added old", "added new", "change old text Run->Label", "deleted new"), fHeard);
    }

    @Test
    public void clientSeesTheServersActions() throws Exception {
        ActionDataService client = ActionDataServiceFactory.createClientActionDataService("/ads/shared");
        client.addActionDataServiceListener(listener());
        ActionDataService server = ActionDataServiceFactory.createServerActionDataService("/ads/shared");
        server.addAction("run", action(() -> { }));
        EventQueue.invokeAndWait(() -> { });
        assertEquals(List.of("added run"), fHeard);
        List<Map<String, Object>> sent = new ArrayList<>();
        node("/ads/shared", "run").addEventListener("peerEvent", e -> sent.add(e.getData()));
        // The call reaches the server's node as a peerEvent whose data is the given map.
        client.executeAction("run", Map.of("x", 1));
        assertEquals(List.of(Map.of("x", 1)), sent);
        // Adding and removing through a client throw UnsupportedOperationException.
        try {
            client.addAction("other", action(() -> { }));
            fail();
        } catch (UnsupportedOperationException expected) { }
        try {
            client.removeAction("run");
            fail();
        } catch (UnsupportedOperationException expected) { }
    }
}
