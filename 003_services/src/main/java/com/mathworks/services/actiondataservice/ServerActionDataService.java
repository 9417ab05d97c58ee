/*
 * Keeps actions as child nodes under the root of a server-side peer model and runs each action's
 * Runnable callback on the server. addAction stores the caller's properties, including the
 * callback and the action id, on a new "Action" child of the root. Nodes passed to
 * handleChildAdded get the shared observer on their "action-executed" peer event, so that event
 * runs the node's callback, while executeAction runs it directly. removeAction destroys the node,
 * and handleChildDestroyed takes the observer off it again.
 */
package com.mathworks.services.actiondataservice;

import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;

import java.util.Map;

final class ServerActionDataService extends AbstractActionDataService {

    /**
     * One observer instance is shared by every node it is attached to, so removal must pass this
     * same object; it casts the event source to PeerNode and does nothing for a node without a
     * callback.
     */
    private final Observer fPeerEventObserver = new Observer() {

        @Override
        public void handle(final Event event) {
            final Object callback = ((PeerNode) event.getSource()).getProperty(ACTION_CALLBACK_PROPERTY);
            if (callback != null) {
                ((Runnable) callback).run();
            }
        }
    };

    private static final String ROOT_PEER_NODE_TYPE = "Root";
    
    private static final String ACTION_PEER_NODE_TYPE = "Action";

    private final static String ACTION_CALLBACK_PROPERTY = "callback";
    
    private final static String ACTION_EXECUTED_PEER_EVENT = "action-executed";

    ServerActionDataService(final String namespace) {
        super(namespace, PeerModelManagers.getServerInstance(namespace), true);
    }

    @Override
    protected void setupPeerModelManager(final PeerModelManager manager) {
        super.setupPeerModelManager(manager);
        // Gives the manager a root of type "Root", under which addAction creates the action nodes.
        manager.setRoot(ROOT_PEER_NODE_TYPE);
    }

    @Override
    protected void handleChildAdded(final PeerNode node) {
        super.handleChildAdded(node);
        node.addPeerEventListener(ACTION_EXECUTED_PEER_EVENT, fPeerEventObserver);
    }

    @Override
    protected void handleChildDestroyed(final PeerNode node) {
        super.handleChildDestroyed(node);
        node.removePeerEventListener(ACTION_EXECUTED_PEER_EVENT, fPeerEventObserver);
    }
 
    // Server executes the callback that the developer wants executed
    @Override
    public void executeAction(final String actionID, final Map<String, Object> inputs) {
        // These checks run only when Java assertions are enabled.
        assert (exists(actionID)) : "Action id (" + actionID + ") should exist.";
        final PeerNode actionNode = getActionNode(actionID);
        assert (actionNode.hasProperty(ACTION_CALLBACK_PROPERTY) && actionNode.getProperty(ACTION_CALLBACK_PROPERTY) instanceof Runnable) : "Action id ("
                + actionID + ") should have a runnable callback.";
        ((Runnable) actionNode.getProperty(ACTION_CALLBACK_PROPERTY)).run();

    }

    @Override
    public void addAction(final String actionID, final Map<String, Object> properties) throws UnsupportedOperationException {
        assert (!exists(actionID)) : "Action id (" + actionID + ") should be unique.";
        assert (properties.containsKey(ACTION_CALLBACK_PROPERTY) && (properties.get(ACTION_CALLBACK_PROPERTY) instanceof Runnable)) : "No callback specified in the values map";
        // Writes the id into the caller's own map, so that map is changed and the new node carries
        // its id as a property.
        properties.put(ACTION_ID_PROPERTY, actionID);
        fPeerModelManager.getRoot().addChild(ACTION_PEER_NODE_TYPE, properties);
    }

    @Override
    public void removeAction(final String actionID) throws UnsupportedOperationException {
        final PeerNode actionNode = getActionNode(actionID);
        // When getActionNode gives null, nothing is destroyed and no error is raised.
        if (actionNode != null) {
            actionNode.destroy();
        }        
    }

}
