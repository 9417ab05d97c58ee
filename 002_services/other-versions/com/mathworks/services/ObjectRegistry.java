package com.mathworks.services;

import java.awt.AWTEventMulticaster;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is a registry used to corrdinate object ownership
 *
 * <p>
 * @see com.mathworks.services.ObjectRegistryEvent
 * @see com.mathworks.services.ObjectRegistryListener
 * @see com.mathworks.services.ObjectOwner
 * @see com.mathworks.services.ObjectRegistryEntry
 *
 */
public class ObjectRegistry implements ItemSelectable {
    
    /**
     * Both are -1 but mean different things: AT_END as a position appends after the last child,
     * while NO_TRANSACTION as an id means no transaction was given.
     */
    public final static int         AT_END                      = -1;
    public final static int         NO_TRANSACTION              = -1;
    
    private final static int        INTERNAL_TRANSACTION        = -2;
    
    /**
     * These null initializers run before the static block near the end of the class, which sets
     * the real registries. Moving that block above them would reset the registries to null.
     */
    private static ObjectRegistry   sRegistry                   = null;
    private static ObjectRegistry   sLayoutRegistry             = null;
    private static Browseable       sMatlabRegistry             = null;
    private static Browseable       sGuideRegistry              = null;
    /**
     * Create a new, empty registry.
     */
    public ObjectRegistry() {
        super();
        // fRegistry and fEntryListener are declared at the end of the class, but field
        // initializers run before this body, so both are already set.
        fRegistry.addBrowseableListener(fEntryListener);
        fSelection  = new Vector();
        
        fObjectRegistryListeners = new Vector();
        fItemListener = null;
        fUniqueTransactionID = 0;
    }
    
    /**
     * Return a Browsable that represents the objects in this registry.
     *
     * <p>
     * @see com.mathworks.services.Browseable
     *
     */
    public Browseable getBrowseable() {
        return fRegistry;
    }
    /**
     * Begin a series of operations that belong together.  A transaction ID
     * is returned that must be used to end the transaction.  A
     * transaction-started event is fired to the registry listeners.
     *
     * <p>
     * @return an ID that must be used to identify this transaction.
     *
     */
    public synchronized int beginTransaction() {
        // Ids start at 0 and rise by one per call, so they stay clear of NO_TRANSACTION (-1).
        int id = fUniqueTransactionID++;
        
        // Listeners run while this registry's lock is held.
        fireObjectRegistryEvent(new ObjectRegistryEvent(this,
        ObjectRegistryEvent.TRANSACTION_STARTED,
        id));
        
        return id;
    }
    /**
     * Notifiy this registry that a transaction is finished.  A
     * transaction-ended event is fired to the registry listeners.
     *
     * <p>
     * @param id                the ID of the transaction
     *
     */
    public synchronized void endTransaction(int id) {
        // The id is passed on as given; nothing checks that it came from beginTransaction.
        fireObjectRegistryEvent(new ObjectRegistryEvent(this,
        ObjectRegistryEvent.TRANSACTION_ENDED,
        id));
    }
    /**
     * Add the specified object to the registry.  This method simply
     * calls register(new Object[] { object }, parent, ObjectRegistry.AT_END, null, false, NO_TRANSACTION);
     *
     * <p>
     * @param object            the Object to add
     * @param parent            the parent Object for this object or
     *                          null if this is a top-level object
     *
     */
    public synchronized void register(Object object, Object parent) {
        // NO_TRANSACTION is handed to the entries as is. Registering never opens a transaction of
        // its own, unlike unregister.
        register(new Object[] { object }, parent, AT_END, null, false,NO_TRANSACTION);
    }
    /**
     * Add the specified object to the registry as a child of another registered object.
     * Optionally, the new object can be registered with an ObjectOwner.
     *
     * <p>
     * @param object            the Object  to add
     * @param parent            the parent Object for this object or
     *                          null if this is a top-level object
     * @param index             the location of this object in the list of parent's children
     * @param owner             the owner of this object or null if
     *                          this reg. entry should not be owned
     * @param canHaveChildren   tells if this object is capable of having
     *                          children registered with it
     *
     */
    public synchronized void register(Object     object,
            Object     parent,
            int        index,
            ObjectOwner owner,
            boolean   canHaveChildren)
    {
        register(new Object[] { object }, parent, index, owner, canHaveChildren,NO_TRANSACTION);
    }
    /**
     * Add the specified object to the registry as a child of another registered object.
     * Optionally, the new object can be registered with an ObjectOwner.
     * The registration is associated with the given transaction.
     *
     * <p>
     * @param object            the Object  to add
     * @param parent            the parent Object for this object or
     *                          null if this is a top-level object
     * @param index             the location of this object in the list of parent's children
     * @param owner             the owner of this object or null if
     *                          this reg. entry should not be owned
     * @param canHaveChildren   tells if this object is capable of having
     *                          children registered with it
     * @param id                the ID of an ongoing transaction
     *
     */
    public synchronized void register(Object     object,
            Object     parent,
            int        index,
            ObjectOwner owner,
            boolean   canHaveChildren,
            int        id)
    {
        register(new Object[] { object }, parent, index, owner, canHaveChildren,id);
    }
    /**
     * Add the specified array of objects to the registry as children of another registered object.
     * Optionally, the objects can be registered with an ObjectOwner.
     *
     * Each object in the array will be registered with the same owner and canHaveChildren
     * values.
     *
     * <p>
     * @param objects           an array of Objects to register
     * @param parent            the parent Object for this object or
     *                          null if this is a top-level object
     * @param position          the location of the first object from the array of children
     * @param owner             the owner for all registered objects
     * @param canHaveChildren   boolean value.  if true, each of the objects registered
     *                          can have children.  Otherwise, we cannot be sure of the
     *                          possibility of children.
     *
     */
    public synchronized void register(Object[]     objects,
            Object     parent,
            int       position,
            ObjectOwner owner,
            boolean   canHaveChildren)
    {
        register(objects, parent, position, owner, canHaveChildren,NO_TRANSACTION);
    }
    /**
     * Add the specified array of objects to the registry as children of another registered object.
     * Optionally, the objects can be registered with an ObjectOwner.
     *
     * Each object in the array will be registered with the same owner and canHaveChildren
     * values.
     *
     * <p>
     * @param objects           an array of Objects to register
     * @param parent            the parent Object for this object or
     *                          null if this is a top-level object
     * @param position          the location of the first object from the array of children
     * @param owner             the owner for all registered objects
     * @param canHaveChildren   boolean value.  if true, each of the objects registered
     *                          can have children.  Otherwise, we cannot be sure of the
     *                          possibility of children.
     * @param id                the ID of an ongoing transaction
     *
     */
    public synchronized void register(Object[]     objects,
            Object     parent,
            int       position,
            ObjectOwner owner,
            boolean   canHaveChildren,
            int        id)
    {
        // Null or empty input registers nothing.
        if (objects == null || objects.length <= 0)
            return;
        
        // A null parent maps to the root entry, which makes top-level objects. An unregistered
        // parent makes the whole call a no-op.
        ObjectRegistryEntry parentRegEntry = getEntry(parent);
        
        if (parentRegEntry != null) {
            Browseable[] browseables = new Browseable[objects.length];
            
            //
            // Create registry entries for all of the input objects
            //
            for (int i = 0; i < objects.length; i++) {
                // Only the layout registry sets fUseStaticEntries, so only it creates static
                // entries.
                if (fUseStaticEntries)
                    browseables[i] = ObjectRegistryEntry.newStaticEntry(objects[i],
                    owner,
                    canHaveChildren);
                else
                    browseables[i] = ObjectRegistryEntry.newEntry(objects[i],
                    owner,
                    canHaveChildren);
            }
            
            if (position == AT_END) {
                parentRegEntry.addChildren(browseables, id);
            } else {
                // Objects are inserted starting at position, in array order.
                parentRegEntry.insertChildren(browseables, position, id);
            }
        }
    }
    
    /**
     * Remove the specified object from the registry.  If the object is
     * a parent, all its children will be removed as well.
     *
     * <p>
     * @param object            the Object to remove
     *
     */
    public synchronized void unregister(Object object) {
        unregister(new Object[] { object },NO_TRANSACTION);
    }
    
    /**
     * Remove any number of objects from the registry.  If any of the objects
     * are parents, all their children will be removed as well.
     *
     * <p>
     * @param objects           an array of Objects to remove
     *
     */
    public synchronized void unregister(Object[] objects) {
        unregister(objects,NO_TRANSACTION);
    }
    /*
     * Unregister an object under an ongoing transaction.
     */
    private synchronized void unregister(Object object, int id) {
        unregister(new Object[] { object }, id);
    }
    /**
     * Remove any number of objects from the registry.  If any of the objects
     * are parents, all their children will be removed as well.  If no
     * transaction is given, the removal is wrapped in its own transaction.
     *
     * <p>
     * @param objects           an array of Objects to remove
     * @param id                the ID of an ongoing transaction or NO_TRANSACTION
     *
     */
    private synchronized void unregister(Object[]   objects, int id) {
        //	don't do anything if this is not a valid input object array
        if (objects == null || objects.length <= 0)
            return;
        
        
        // With no transaction given, all removals below are wrapped in one transaction, begun and
        // ended here.
        boolean internal = (id == NO_TRANSACTION);
        if(internal)
            id = beginTransaction();
        
        for (int iter = 0; iter < objects.length; iter++) {
            // A null element maps to the root entry, so unregister(null) works through every
            // top-level object.
            ObjectRegistryEntry entry = getEntry(objects[iter]);
            
            // Children go first, under the same id, so a parent is removed after its whole
            // subtree. The instanceof test also skips a null entry.
            if (entry instanceof ObjectRegistryEntry)
                unregisterChildren(objects[iter], id);
            
            if (entry != null)
            {
                Browseable      br = entry.browseableParent();
                // Top-level entries have the root as parent, which is itself an
                // ObjectRegistryEntry, so they are removed too.
                if (br instanceof ObjectRegistryEntry)
                    ((ObjectRegistryEntry)br).removeChild(entry, id);
            }
        }
        if(internal)
            endTransaction(id);
    }
    /**
     * Unregister all the children of an object.  If canHaveChild for this
     * object is false, this function does nothing.
     *
     * <p>
     * @param object            the object whos children to unregister
     *
     */
    public synchronized void unregisterChildren(Object object) {
        unregisterChildren(object,NO_TRANSACTION);
    }
    /**
     * Unregister all the children of an object.  If canHaveChild for this
     * object is false, this function does nothing.
     *
     * <p>
     * @param object            the object whos children to unregister
     * @param id                the ID of an ongoing transaction

     *
     */
    public synchronized void unregisterChildren(Object object, int id) {
        // With no children, unregister returns early, so no transaction is begun or ended.
        unregister(getChildrenAsArray(object),id);
    }
    /**
     * Notify the registry that the following array of objects has changed
     * in some way.  This does not change the registry in any way, however
     * it will fire a change event.
     *
     * <p>
     * @param changedObjects    the array of objects that has changed.
     *
     */
    public void change(Object[]  changedObjects) {
        change(changedObjects,null, NO_TRANSACTION);
    }
    /**
     * Notify the registry that the following array of objects has changed
     * in some way.  This does not change the registry in any way, however
     * it will fire a change event.
     *
     * <p>
     * @param changedObjects    the array of objects that has changed.
     * @param id                the ID of an ongoing transaction
     *
     */
    public void change(Object[]  changedObjects,int id) {
        change(changedObjects,null, id);
    }
    /**
     * Notify the registry that the following array of objects has changed
     * in some way.  This does not change the registry in any way, however
     * it will fire a change event.
     *
     * <p>
     * @param changedObjects    the array of objects that has changed.
     * @param source            the source of the change
     *
     */
    public void change(Object[]  changedObjects, Object source) {
        change(changedObjects,source,NO_TRANSACTION);
    }
    /**
     * Notify the registry that the following array of objects has changed
     * in some way.  This does not change the registry in any way, however
     * it will fire a change event.
     *
     * <p>
     * @param changedObjects    the array of objects that has changed.
     * @param source            the source of the change
     * @param id                the ID of an ongoing transaction
     *
     */
    public void change(Object[]  changedObjects, Object source, int id) {
        // changedObjects must not be null. Example: for [a, b, c] with only a registered, a's
        // parent reports a's change, and one OBJECT_CHANGED event with no parent covers all three;
        // b and c add nothing more.
        boolean registryChanged = false;
        for (int i = 0; i < changedObjects.length; i++) {
            ObjectRegistryEntry    entry = getEntry(changedObjects[i]);
            
            if (entry != null && entry.browseableParent() instanceof ObjectRegistryEntry)
                ((ObjectRegistryEntry)entry.browseableParent()).changeChild(entry,id, source);
            
            else if (entry == null && !registryChanged)
            {
                //	Unregistered objects still produce one change event for all
                //	the given objects, with no parent
                fireObjectRegistryEvent(new ObjectRegistryEvent(this,
                ObjectRegistryEvent.OBJECT_CHANGED,
                changedObjects, null, AT_END, source,
                id));
                registryChanged = true;
            }
        }
    }
    /**
     * Move the following array of objects to be children of the target object
     *
     * <p>
     * @param objects           the array of objects to move
     * @param target            the target object to move the objects to
     * @param index             the location in the arrays of children application objects
     *
     */
    public void move(Object[] objects, Object target, int index) {
        move(objects, target, index,NO_TRANSACTION);
    }
    /**
     * Move the following array of objects to be children of the target object
     *
     * <p>
     * @param objects           the array of objects to move
     * @param target            the target object to move the objects to
     * @param index             the location in the arrays of children application objects
     * @param id                the ID of an ongoing transaction
     *
     */
    public void move(Object[] objects, Object target, int index, int id) {
        // Null or empty input moves nothing and begins no transaction.
        if (objects == null || objects.length <= 0)
            return;
        ObjectRegistryEntry    targetRegEntry = getEntry(target);
        boolean autocommit = (id == NO_TRANSACTION);
        // A null target maps to the root; an unregistered target makes the call a no-op before any
        // transaction starts.
        if (targetRegEntry != null) {
            if(autocommit){
                id = beginTransaction();
            }
            Browseable[]    browseableObjects = new Browseable[objects.length];
            
            // Each object is detached from its current parent first, under the same id, and then
            // all are attached to the target together.
            for (int iter = 0; iter < objects.length; iter++) {
                browseableObjects[iter] = getEntry(objects[iter]);
                if (browseableObjects[iter] != null) {
                    Browseable br = browseableObjects[iter].browseableParent();
                    
                    if (br instanceof ObjectRegistryEntry)
                        ((ObjectRegistryEntry)br).removeChild(browseableObjects[iter],id);
                }
            }
            if (index == AT_END) {
                targetRegEntry.addChildren(browseableObjects, id);
            } else {
                targetRegEntry.insertChildren(browseableObjects, index,id);
            }
            if(autocommit){
                endTransaction(id);
            }
        }
    }
    /**
     * Return the vector of top level objects currently registered.
     *
     * <p>
     * @return a vector of top level objects.
     *
     */
    public Vector getTopLevelObjects() {
        Vector topLevelObjects = new Vector();
        
        // Walks the root's children through sibling links; in the shared registry this includes
        // the MATLAB and GUIDE root entries.
        if (fRegistry.browseableChildCount() > 0) {
            Browseable child = fRegistry.browseableChild(0);
            
            while (child != null) {
                topLevelObjects.addElement(child.browseableDataObject());
                child = child.browseableNextSibling();
            }
        }
        return topLevelObjects;
    }
    /**
     * Return true if an object can have children.
     *
     * <p>
     * @param object            the Object to check.
     * @return true if the object can have children
     *
     */
    public boolean isParental(Object object) {
        boolean result = false;
        ObjectRegistryEntry    regEntry = getEntry(object);
        
        // An unregistered object still answers if it is a Browseable; anything else gives false.
        if (regEntry != null)
            result = regEntry.browseableCanHaveChildren();
        else if (object instanceof Browseable)
            result = ((Browseable)object).browseableCanHaveChildren();
        return result;
    }
    /**
     * Get an array containing all children of an object.  If the object
     * is unregistered or canHaveChildren is false, this method will return
     * an empty array.
     *
     * <p>
     * @param object            the Object to check.
     * @return  an array of Objects that are children of the input object
     *
     */
    public Object[] getChildrenAsArray(Object object) {
        Vector    children = getChildren(object);
        // A fresh array on each call; changing it does not touch the registry.
        Object[]   returnValue = new Object[children.size()];
        
        children.copyInto(returnValue);
        return returnValue;
    }
    /**
     * Get a vector containing all children of an object.  If the object
     * is unregistered or canHaveChildren is false, this method will return
     * an empty vector.
     *
     * <p>
     * @param object            the Object to check.
     * @return  a Vector of Objects that are children of the input object
     *
     */
    public Vector getChildren(Object object) {
        Vector          result = new Vector();
        Browseable        parent = getEntry(object);
        
        // If there is an object that is not registered, but is browseable,
        // use it directly
        if (parent == null && object instanceof Browseable) {
            parent = (Browseable)object;
        }
        
        if (parent != null && parent.browseableChildCount() > 0) {
            Browseable child = parent.browseableChild(0);
            
            while (child != null) {
                result.addElement(child.browseableDataObject());
                child = child.browseableNextSibling();
            }
        }
        return result;
    }
    /**
     * Get the parent of a registered object.  If the object is not registered
     * or its parent is the root object of the registry (i.e. it is a top-
     * level object), this method will return null.
     *
     * <p>
     * @param object            the Object to check.
     * @return  the parent of the input object
     *
     */
    public Object getParent(Object object) {
        Object result = null;
        Browseable regEntry = getEntry(object);
        
        // If there is an object that is not registered, but is browseable,
        // use it directly
        if (regEntry == null && object instanceof Browseable) {
            regEntry = (Browseable)object;
        }
        
        // A parent equal to the root means a top-level object, which is reported as null.
        if (regEntry != null && regEntry.browseableParent() != null &&
                regEntry.browseableParent()       != fRegistry)
            result = regEntry.browseableParent().browseableDataObject();
        return result;
    }
    /**
     * Get the owner of the input object.  If the object is unregistered,
     * or is simply unowned, this method will return null.
     *
     * <p>
     * @param object            the Object to check.
     * @return  the ObjectOwner of this object or null if this object
     *          is not owned
     *
     */
    public ObjectOwner getOwner(Object object) {
        ObjectOwner            result = null;
        ObjectRegistryEntry    regEntry = getEntry(object);
        
        if (regEntry != null)
            result = regEntry.getOwner();
        return result;
    }
    /**
     * This method is used to determine if an object is currently selected.
     *
     * <p>
     * @param object            the Object to check.
     * @return  true if the object is selected, false otherwise
     *
     */
    public boolean isSelected(Object object) {
        // Uses equals, unlike registry lookups, which match by identity.
        return fSelection.contains(object);
    }
    /**
     * Set the selected status of an array of objects to selected or unselected.
     * This status does not affect the registry in any way.
     *
     * <p>
     * @param object            the array of objects to select/deselect
     * @param set               true to select the objects, false to deselect
     *
     */
    public void setSelected(Object[] object, boolean set) {
        // Replaces the whole selection, because clear is true.
        setSelected(object, set, true);
    }
    /**
     * A lower level method for changing the selected set.
     *
     * <p>
     * @param objects           the array of objects to select/deselect
     * @param set               true to select the objects, false to deselect
     * @param clear             true to clear the selection vector before
     *                          performing the change
     *
     */
    public void setSelected(Object[] objects, boolean set, boolean clear) {
        int iter;
        
        // We need to create a list of the objects which are changing state
        Vector changed = new Vector();
        Vector unchanged = new Vector();
        
        // When clearing, every object selected before is queued for a deselect event and its owner
        // is told false, even if it is selected again below. With set false, only the clearing
        // happens and objects is not read.
        if (clear) {
            // First, we deselect everything currently
            for (iter = 0; iter < fSelection.size(); iter++) {
                unchanged.addElement(fSelection.elementAt(iter));
                fireOwnerSelection(fSelection.elementAt(iter), false);
            }
            fSelection.removeAllElements();
            
            // Then reselect
            if (set) {
                // Null elements are skipped.
                for (iter = 0; iter < objects.length; iter++) {
                    if (objects[iter] != null) {
                        fSelection.addElement(objects[iter]);
                        changed.addElement(objects[iter]);
                        fireOwnerSelection(objects[iter], true);
                    }
                }
            }
        } else {
            // Without clearing, only real state changes count: an object already selected is not
            // added again, and an unselected one is not deselected.
            for (iter = 0; iter < objects.length; iter++) {
                if (set && objects[iter] != null &&
                        !fSelection.contains(objects[iter])) {
                    fSelection.addElement(objects[iter]);
                    changed.addElement(objects[iter]);
                    fireOwnerSelection(objects[iter], true);
                } else if (!set && objects[iter] != null &&
                        fSelection.contains(objects[iter])) {
                    fSelection.removeElement(objects[iter]);
                    unchanged.addElement(objects[iter]);
                    fireOwnerSelection(objects[iter], false);
                }
            }
        }
        
        // If there are any objects in both the list of those
        // selected and those deselected, then we need to
        // remove them from the deselect list
        if (unchanged.size() > 0 && changed.size() > 0) {
            Enumeration e;
            
            for (e = changed.elements(); e.hasMoreElements(); ) {
                Object obj = e.nextElement();
                if (unchanged.contains(obj))
                    unchanged.removeElement(obj);
            }
        }
        
        // Deselect fires before select. Example: selection {a, b}, setSelected([b, c], true):
        // owners, where present, hear a false, b false, b true, c true; then one DESELECTED event
        // for [a] and one SELECTED event for [b, c].
        if (unchanged.size() > 0) {
            Object[] unchangedObjects = new Object[unchanged.size()];
            
            unchanged.copyInto(unchangedObjects);
            fireItemEvent(new ItemEvent(this,
            ItemEvent.ITEM_STATE_CHANGED,
            unchangedObjects,
            ItemEvent.DESELECTED));
        }
        if (changed.size() > 0) {
            Object[] changedObjects = new Object[changed.size()];
            
            changed.copyInto(changedObjects);
            fireItemEvent(new ItemEvent(this,
            ItemEvent.ITEM_STATE_CHANGED,
            changedObjects,
            ItemEvent.SELECTED));
        }
    }
    /**
     * This method is used to retrieve the currently selected objects.
     *
     * <p>
     * @return an array of selected objects
     *
     */
    public Object[] getSelectedObjects() {
        // A copy, in selection order.
        Object[] obj = new Object[fSelection.size()];
        
        fSelection.copyInto(obj);
        return obj;
    }
    /**
     * Add an ItemListener to this registry.
     *
     * <p>
     * @param l                 the listener to add
     * @see java.awt.event.ItemListener
     *
     */
    public void addItemListener(ItemListener l) {
        // AWTEventMulticaster chains the listeners; fItemListener stays null while none are added.
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }
    /**
     * Remove an ItemListener from this registry.
     *
     * <p>
     * @param l                 the listener to remove
     * @see java.awt.event.ItemListener
     *
     */
    public void removeItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }
    /**
     * Add an ObjectRegistry listener to this registry.
     *
     * <p>
     * @param l                 the listener to add
     * @see com.mathworks.services.ObjectRegistryListener
     *
     */
    public synchronized void addObjectRegistryListener(ObjectRegistryListener l) {
        // Ensure this listener has not already been added
        if (!fObjectRegistryListeners.contains(l))
            fObjectRegistryListeners.addElement(l);
    }
    /**
     * Remove an ObjectRegistry listener from this registry.
     *
     * <p>
     * @param l                 the listener to remove
     * @see com.mathworks.services.ObjectRegistryListener
     *
     */
    public synchronized void removeObjectRegistryListener(
    ObjectRegistryListener l)
    {
        // Removing a listener that was never added does nothing.
        if (fObjectRegistryListeners.contains(l))
            fObjectRegistryListeners.removeElement(l);
    }
    /********************************************************************************
     * Internal methods and variables
     *******************************************************************************/
    
    private class MyBrowseableHandler implements BrowseableListener {
        public void childAdded(BrowseableEvent be) {
            Object   parent = be.getSource().browseableDataObject();
            Browseable[]    items = be.getItems();
            // Children of the root are reported with a null parent, matching getParent for
            // top-level objects.
            if (be.getSource() == fRegistry)
                parent = null;
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    // The handler follows each added entry, so events from deeper levels reach it
                    // too; childRemoved detaches it again.
                    if (items[i] != null)
                        items[i].addBrowseableListener(this);
                }
            }
            fireObjectRegistryEvent(new ObjectRegistryEvent(ObjectRegistry.this,
            ObjectRegistryEvent.OBJECT_REGISTERED,
            mapItems(be.getItems()),
            parent,
            be.getPosition(),
            be.getTransactionID()));
        }
        public void childRemoved(BrowseableEvent be) {
            // Unlike in childAdded, the parent is wrapped in an array and the root is not mapped
            // to null.
            Object[] parent = { be.getSource().browseableDataObject()};
            Browseable[] items = be.getItems();
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null)
                        items[i].removeBrowseableListener(this);
                }
            }
            fireObjectRegistryEvent(new ObjectRegistryEvent(ObjectRegistry.this,
            ObjectRegistryEvent.OBJECT_UNREGISTERED,
            mapItems(be.getItems()),
            parent,
            null,
            ObjectRegistry.AT_END,
            be.getTransactionID()));
        }
        public void childChanged(BrowseableEvent be) {
            // the change source is passed on when known
            if (be instanceof ObjRegBrowseableEvent)
            {
                Object source = ((ObjRegBrowseableEvent)be).getChangeSource();
                fireObjectRegistryEvent(new ObjectRegistryEvent(ObjectRegistry.this,
                ObjectRegistryEvent.OBJECT_CHANGED,
                mapItems(be.getItems()),
                null,
                ObjectRegistry.AT_END,
                source,
                be.getTransactionID()));
            }
            else
                fireObjectRegistryEvent(new ObjectRegistryEvent(ObjectRegistry.this,
                ObjectRegistryEvent.OBJECT_CHANGED,
                mapItems(be.getItems()),
                null,
                ObjectRegistry.AT_END,
                null,
                be.getTransactionID()));
            
            
        }
        
        public void transactionStarted(BrowseableEvent be) {
            fireObjectRegistryEvent(new ObjectRegistryEvent(ObjectRegistry.this,
            ObjectRegistryEvent.TRANSACTION_STARTED,
            be.getTransactionID()));
        }
        
        public void transactionEnded(BrowseableEvent be) {
            fireObjectRegistryEvent(new ObjectRegistryEvent(ObjectRegistry.this,
            ObjectRegistryEvent.TRANSACTION_ENDED,
            be.getTransactionID()));
        }
        
        
        /**
         * Map from an array of Browseables to an array of Objects
         */
        private Object[] mapItems(Browseable[] items) {
            // Null items give an empty array rather than null.
            Object[] returnValue = new Object[0];
            
            if (items != null) {
                returnValue = new Object[items.length];
                for (int iter = 0; iter < returnValue.length; iter++)
                    returnValue[iter] = items[iter].browseableDataObject();
            }
            return returnValue;
        }
    }
    
    private class FindStaticObjectAction implements BrowseableTreeAction {
        private Object                  fObjectToFind;
        private ObjectRegistryEntry     fResult;
        
        FindStaticObjectAction(Object value) {
            fObjectToFind = value;
            fResult = null;
        }
        public int performAction(Browseable object) {
            int returnValue = 0;
            
            // If the browseable is a ObjectRegistryEntry, we will
            // attempt to match the other object against its stored
            // object and return 1 on a match.  Other nodes return 2.
            if (object instanceof ObjectRegistryEntry) {
                // Matches by identity, so an equal but distinct object is not found.
                if (fObjectToFind == object.browseableDataObject()) {
                    returnValue = 1;
                    fResult = (ObjectRegistryEntry)object;
                }
            } else {
                returnValue = 2;
            }
            return returnValue;
        }
        ObjectRegistryEntry getResult() {
            return fResult;
        }
    }
    /**
     * Dispatch item events for any item listeners of this object
     *
     */
    private void fireItemEvent(ItemEvent e) {
        // Does nothing while no ItemListener is added.
        if (fItemListener != null)
            fItemListener.itemStateChanged(e);
    }
    /**
     * This method is used to fire the owner's selection event
     *
     */
    private final void fireOwnerSelection(Object obj, boolean value) {
        ObjectRegistryEntry    regEntry = getEntry(obj);
        
        // Only registered objects with an owner get told; other objects change selection without
        // notice.
        if (regEntry != null) {
            ObjectOwner        owner    = regEntry.getOwner();
            Object[]                targets  = { obj };
            
            if (owner != null)
                owner.setSelected(targets, value);
        }
    }
    
    private void fireObjectRegistryEvent(ObjectRegistryEvent e) {
        //  copy the listener vector so listeners may change it during dispatch
        Vector                  c = (Vector)fObjectRegistryListeners.clone();
        
        for (int iter = 0; iter < c.size(); iter++) {
            ObjectRegistryListener    l = (ObjectRegistryListener)c.elementAt(iter);
            
            // Event types without a case reach no listener.
            switch (e.getEventType()) {
                case ObjectRegistryEvent.OBJECT_REGISTERED:
                    l.objectRegistered(e);
                    break;
                case ObjectRegistryEvent.OBJECT_UNREGISTERED:
                    l.objectUnregistered(e);
                    break;
                case ObjectRegistryEvent.OBJECT_CHANGED:
                    l.objectChanged(e);
                    break;
                case ObjectRegistryEvent.OBJECT_MOVED:
                    l.objectMoved(e);
                    break;
                case ObjectRegistryEvent.TRANSACTION_STARTED:
                    l.transactionStarted(e);
                    break;
                case ObjectRegistryEvent.TRANSACTION_ENDED:
                    l.transactionEnded(e);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Register a new ObjectRegistryEntry
     *
     */
    private final ObjectRegistryEntry   registerRootEntry(String name) {
        // Added with no transaction; the entry itself is handed out as the Browseable for its
        // section.
        ObjectRegistryEntryRoot        entry = new ObjectRegistryEntryRoot(name);
        
        fRegistry.addChild(entry, NO_TRANSACTION);
        return entry;
    }
    /**
     * Return the ObjectRegistryEntry associated with an object, the root
     * entry for a null object, or null if the object has not been registered.
     *
     */
    private final ObjectRegistryEntry getEntry(Object object) {
        // The root stands for null, so null means top level in register, getChildren, move and
        // unregister alike.
        ObjectRegistryEntry   result = fRegistry;
        
        if (object != null)
            result = findStaticObject(object);
        return result;
    }
    /**
     * This method walks the registry tree to find the entry holding
     * the given object.  If no entry is found, a null value is returned.
     *
     */
    private final ObjectRegistryEntry findStaticObject(Object value) {
        ObjectRegistryEntry   result = null;
        
        if (value != null) {
            FindStaticObjectAction   action = new FindStaticObjectAction(value);
            
            // Walks the whole tree on every lookup, so each call takes time in proportion to the
            // registry's size.
            BrowseableUtils.walkTree(fRegistry, action);
            result = action.getResult();
        }
        return result;
    }
    /************************************************************
     * static objects
     ***********************************************************/
    
    
    public static Browseable getFullRegistry()
    { return sRegistry.getBrowseable(); }
    
    public static Browseable getMatlabRegistry()
    { return sMatlabRegistry; }
    
    public static Browseable getGuideRegistry()
    { return sGuideRegistry; }
    
    public static ObjectRegistry getRegistry() {
        // Set by the static block, so it is non-null once the class is initialized.
        return sRegistry;
    }
    
    /*
     *	Registry for layouts; it creates static entries for registered objects
     */
    public static ObjectRegistry getLayoutRegistry() {
        return sLayoutRegistry;
    }
    static {
        //
        // Create default registries
        //
        sRegistry       = new ObjectRegistry();
        sLayoutRegistry = new ObjectRegistry();
        // Set after construction, so the constructor always builds a registry with normal entries.
        sLayoutRegistry.fUseStaticEntries = true;
        // Both sections are top-level children of the shared registry's root, in this order.
        sMatlabRegistry = sRegistry.registerRootEntry("MATLAB");
        sGuideRegistry  = sRegistry.registerRootEntry("GUIDE");
    }
    
    /********************************************************************************
     * Data members
     *******************************************************************************/
    
    // This is the root of tree representing all of the registered objects
    private ObjectRegistryEntry       fRegistry             = new ObjectRegistryEntry(this,
    null,
    true);
    
    // Listener on the registry tree's BrowseableEvents
    private BrowseableListener        fEntryListener        = new MyBrowseableHandler();
    
    // Listeners for ObjectRegistryEvents
    private Vector                    fObjectRegistryListeners;
    
    // The currently selected objects
    private Vector                    fSelection;
    
    // Listeners for AWT ItemEvents
    private ItemListener              fItemListener;
    
    // The current unique ID
    private int                       fUniqueTransactionID;
    
    // If (e.g. on object registration) a new static registry entry should
    // be created to hold the object in the tree.
    private boolean                   fUseStaticEntries;
}
