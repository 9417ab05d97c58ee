/*
 * Client-side service bound to the namespace's client peer model manager with sync on. It can
 * update and run existing actions but throws on any attempt to add or remove one.
 */
package com.mathworks.services.actiondataservice;

import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;

import java.util.HashMap;
import java.util.Map;

final class ClientActionDataService extends AbstractActionDataService {

    // Used when an action is executed with no inputs
    private static final Map<String, Object> NULL_DATA = new HashMap<String, Object>();

    /**
     * Event type dispatched on the action node to run it.
     */
    private static final String DEFAULT_EVENT_TYPE = "peerEvent";
    
    ClientActionDataService(final String namespace) {
        super(namespace, PeerModelManagers.getClientInstance(namespace), true);
    }

    @Override
    public void executeAction(final String actionID, final Map<String, Object> inputs) {
        final PeerNode action = getActionNode(actionID);
        assert (action != null) : "There is no action with the id " + actionID;
        action.dispatchEvent(DEFAULT_EVENT_TYPE, action, inputs == null ? NULL_DATA : inputs);
    }

    @Override
    public void addAction(final String actionID, final Map<String, Object> properties) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Actions cannot be added while in ActAsClient Mode!");
    }

    @Override
    public void removeAction(final String actionID) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Actions cannot be removed while in ActAsClient Mode!");
    }

}
