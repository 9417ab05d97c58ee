/*
 * Wraps the peer model manager for one namespace and exposes the action nodes in it, each found by
 * its "id" property, to listeners. The constructor builds three observers and a model listener
 * before turning sync on, so any root set later gets them. When the root is set, or a child is
 * added under a watched node, that node gets all three observers, so nodes added below it later
 * are watched too. Destroying a node removes them again. Property changes not made by this
 * service, and child adds and deletes, are posted to every listener on the Swing event thread.
 */
package com.mathworks.services.actiondataservice;

import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;
import com.mathworks.peermodel.events.PeerModelEvent;
import com.mathworks.peermodel.events.PeerModelListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

abstract class AbstractActionDataService implements ActionDataService {

    /**
     * Used only by dispose, to clean up the managers kept for this namespace.
     */
    private final String fNamespace;
    
    /**
     * Built in setupPeerModelManager and shared by every watched node, so handleChildDestroyed can
     * remove the same instances it added.
     */
    private Observer fPropertySetObserver;
    
    private Observer fChildAddedObserver;
    
    private Observer fChildDestroyedObserver;
    
    /**
     * Read on the Swing event thread by the posted runnables, so a listener added or removed
     * before a runnable runs changes who is called.
     */
    private final List<ActionDataServiceListener> fActionDataServiceListeners;

    protected final PeerModelManager fPeerModelManager;
    
    /**
     * Event type names that the three observers are registered under.
     */
    private final static String PROPERTY_SET_EVENT = "propertySet";
    
    private final static String CHILD_ADDED_EVENT = "childAdded";
    
    private final static String CHILD_DESTROYED_EVENT = "childDestroyed";
    
    protected final static String ACTION_ID_PROPERTY = "id";

    /**
     * Keys into the data map of a property-set or child event.
     */
    private final static String PROPERTY_EVENT_DATA = "key";

    private final static String OLD_VALUE_EVENT_DATA = "oldValue";

    private final static String NEW_VALUE_EVENT_DATA = "newValue";

    private final static String CHILD_EVENT_DATA = "child";

    /**
     * Namespace must be non-empty when assertions are on. Observers are created before sync is
     * enabled.
     */
    AbstractActionDataService(final String namespace, final PeerModelManager manager, final boolean enableSync) {
        assert (namespace != null && !namespace.isEmpty()) : "Namespace must be non-empty string.";
        fNamespace = namespace;
        fActionDataServiceListeners = new ArrayList<ActionDataServiceListener>();
        fPeerModelManager = manager;
        setupPeerModelManager(fPeerModelManager);
        fPeerModelManager.setSyncEnabled(enableSync);
    }

    @Override
    public void addActionDataServiceListener(final ActionDataServiceListener listener) {
        fActionDataServiceListeners.add(listener);
    }

    @Override
    public void removeActionDataServiceListener(final ActionDataServiceListener listener) {
        fActionDataServiceListeners.remove(listener);
    }

    @Override
    public Map<String, Object> getProperties(final String actionID) {
        final PeerNode actionInstance = getActionNode(actionID);
        if (actionInstance == null) {
            return null;
        }
        assert(actionInstance.getProperties() != null) : "There should be some properties on the action object " + actionID;
        return Collections.unmodifiableMap(actionInstance.getProperties());
    }
    
    /**
     * Returns null when there is no manager or no node with that id. When several match and
     * assertions are off, the first in the collection's order is returned.
     */
    protected final PeerNode getActionNode(final String actionID) {
        if (fPeerModelManager == null) {
            return null;
        }
        final Collection<PeerNode> actionNodeCollection = fPeerModelManager.getByProperty(ACTION_ID_PROPERTY, actionID);
        if (actionNodeCollection == null || actionNodeCollection.isEmpty()) {
            return null;
        }
        assert(actionNodeCollection.size() == 1) : "There should be only one action with the id " + actionID;
        return actionNodeCollection.toArray(new PeerNode[actionNodeCollection.size()])[0];
    }
  
    /**
     * Called for the root and for every added child, so a node's listeners are in place before
     * onChildAdded reports it.
     */
    protected void handleChildAdded(final PeerNode node) {
        node.addEventListener(PROPERTY_SET_EVENT, fPropertySetObserver);
        node.addEventListener(CHILD_ADDED_EVENT, fChildAddedObserver);
        node.addEventListener(CHILD_DESTROYED_EVENT, fChildDestroyedObserver);        
    }
    
    protected void handleChildDestroyed(final PeerNode node) {
        node.removeEventListener(PROPERTY_SET_EVENT, fPropertySetObserver);
        node.removeEventListener(CHILD_ADDED_EVENT, fChildAddedObserver);
        node.removeEventListener(CHILD_DESTROYED_EVENT, fChildDestroyedObserver);        
    }
    
    /**
     * Builds the event on the calling thread, so the runnable delivers the values taken from the
     * event data. Setting "label" on the node with id "save" gives listeners an event with id
     * "save", that node as source, name "label" and the old and new values.
     */
    private void handlePropertySet(final PeerNode source, final Map<String, Object> data) {
        final String actionID = (String) source.getProperty(AbstractActionDataService.ACTION_ID_PROPERTY);
        final String propertyName = (String) data.get(PROPERTY_EVENT_DATA);
        final Object oldValue = data.get(OLD_VALUE_EVENT_DATA);
        final Object newValue = data.get(NEW_VALUE_EVENT_DATA);
        // All Client-Side Events should be posted on the EDT
        final ActionChangeEvent event = new ActionChangeEvent(actionID, source, propertyName, oldValue, newValue);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (final ActionDataServiceListener listener : fActionDataServiceListeners) {
                    listener.onActionChange(event);
                }
            }
        });
    }

    protected void setupPeerModelManager(final PeerModelManager manager) {
        fPropertySetObserver = new Observer() {
            @Override
            public void handle(final Event event) {
                final PeerNode source = event.getTarget();
                // updateAction passes this service as originator, so changes it makes itself raise
                // no onActionChange.
                if (!AbstractActionDataService.this.equals(event.getOriginator())) {
                    handlePropertySet(source, event.getData());
                }
            }
        };
        
        fChildAddedObserver = new Observer() {
            @Override
            public void handle(final Event event) {
                // The new node is under the "child" key; it is wired first, then announced.
                final PeerNode node = (PeerNode) event.getData().get(CHILD_EVENT_DATA);
                handleChildAdded(node);
                onChildAdded(node);
            }
        };

        fChildDestroyedObserver = new Observer() {
            @Override
            public void handle(final Event event) {
                final PeerNode node = (PeerNode) event.getData().get(CHILD_EVENT_DATA);
                handleChildDestroyed(node);
                onChildDestroyed(node);
            }
        };
        // The root arrives through the model listener rather than an observer, so it is wired the
        // same way as a child.
        manager.addPeerModelListener(new PeerModelListener() {

            @Override
            public void rootSet(final PeerModelEvent event) {
                final PeerNode source = (PeerNode) event.getSource();
                handleChildAdded(source);
            }

            @Override
            public void rootUnset(final PeerModelEvent event) {
                final PeerNode source = (PeerNode) event.getSource();
                handleChildDestroyed(source);
            }

            @Override
            public void syncChanged(final PeerModelEvent event) {
            }

            @Override
            public void childMoved(final PeerModelEvent event) {
            }
        });
    }

    /**
     * The id is read before posting, so listeners get the id the node had when the event fired.
     */
    private void onChildAdded(final PeerNode node) {
        final String actionID = (String) node.getProperty(ACTION_ID_PROPERTY);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (final ActionDataServiceListener listener : fActionDataServiceListeners) {
                    listener.onActionAdded(actionID);
                }
            }
        });
        
    }

    /**
     * As in onChildAdded, the id is taken now rather than on the event thread.
     */
    private void onChildDestroyed(final PeerNode node) {
        final String actionID = (String) node.getProperty(ACTION_ID_PROPERTY);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (final ActionDataServiceListener listener : fActionDataServiceListeners) {
                    listener.onActionDeleted(actionID);
                }
            }
        });
    }
    
    @Override
    public boolean exists(final String actionID) {
        return getActionNode(actionID) != null;
    }
    
    @Override
    public void updateAction(final String actionID, final Map<String, Object> values) {
        final PeerNode action = getActionNode(actionID);
        assert(action != null) : "There is no action with the id " + actionID;
        action.setProperties(values, this);
    }

    @Override
    public void dispose() {
        PeerModelManagers.cleanup(fNamespace);
    }


}
