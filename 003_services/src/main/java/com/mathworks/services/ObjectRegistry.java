package com.mathworks.services;

import java.awt.AWTEventMulticaster;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>ObjectRegistry -</p>
 * <p>Maintains references to objects with an appropriate
 * registration process to create a set of properties about those objects.</p>
 */
public class ObjectRegistry implements ItemSelectable {

    // statics
    public static final int AT_END = -1;
    /**
     * Passed as a transaction ID, this makes unregister and move open and close their own
     * transaction. Other calls pass it through unchanged.
     */
    public static final int NO_TRANSACTION = -1;
    private static final int INTERNAL_TRANSACTION = -2;

    // registry
    private static ObjectRegistry sRegistry = null;
    private static ObjectRegistry sLayoutRegistry = null;

    // Special registries
    private static Browseable sMatlabRegistry = null;
    private static Browseable sGuideRegistry = null;

    // static initializer
    static {
        // eager creation
        sRegistry = new ObjectRegistry();
        // Both registries exist before the roots are added. The layout flag is set here before
        // anything registers into it, because register reads fUseStaticEntries on each call.
        sLayoutRegistry = new ObjectRegistry();

        // Put any layout-based intitializatios here
        sLayoutRegistry.fUseStaticEntries = true;

        // The MATLAB and GUIDE roots exist only in the full registry. They are ordinary children
        // of its hidden root, so they appear in getTopLevelObjects and getChildren(null).
        sMatlabRegistry = sRegistry.registerRootEntry("MATLAB");
        sGuideRegistry = sRegistry.registerRootEntry("GUIDE");
    }
    
    // variables
    private ObjectRegistryEntry fRegistry = new ObjectRegistryEntry(this, null, true);

    /**
     * The handler is attached to the root only. It adds itself to every child as that child is
     * added, which is how events from deeper levels reach the registry's listeners.
     */
    private BrowseableListener fEntryListener = new MyBrowseableHandler();
    private Vector fObjectRegistryListeners;
    private Vector fSelection;
    private ItemListener fItemListener;
    /**
     * The counter belongs to each instance, so the full and layout registries hand out overlapping
     * IDs.
     */
    private int fUniqueTransactionID;

    // Boolean flag so that layout only considers entries that have been forced into static entries
   private boolean fUseStaticEntries = false;


    /**
     * Constructor - create the object registry
     */
    public ObjectRegistry() {

        // register us with the root object registry entry
        fRegistry.addBrowseableListener(fEntryListener);

        // setup our selection mechanism
        fSelection = new Vector();

        // register listeners mechanism
        fObjectRegistryListeners = new Vector();
        fItemListener = null;
        fUniqueTransactionID = 0;
    }

// BROWSEABLE METHODS
    /**
     * Get the entry root object
     * @return the Browseable object representing the root tree
     */
    public Browseable getBrowseable() {
        return fRegistry;
    }

// TRANSACTION METHODS
    /**
     * Begin a transaction
     * @return the ID of the transaction
     */
    public synchronized int beginTransaction() {
        // IDs count up from 0, so they stay distinct from NO_TRANSACTION (-1) until the counter
        // passes Integer.MAX_VALUE and wraps negative.
        final int transactionID = fUniqueTransactionID++;
        fireObjectRegistryEvent(new ObjectRegistryEvent(this, ObjectRegistryEvent.TRANSACTION_STARTED, transactionID));
        return transactionID;
    }

    /**
     * End a transaction
     * @param transactionID the ID to end
     */
    public synchronized void endTransaction(final int transactionID) {
        // The ID is not checked; whatever value is passed is broadcast as ended.
        fireObjectRegistryEvent(new ObjectRegistryEvent(this, ObjectRegistryEvent.TRANSACTION_ENDED, transactionID));
    }

// REGISTER
    /**
     * Register a child  at the end of the list
     * which parent to add the object to (if null, use the root)
     *
     * @param object to add
     * @param parentObject of object
     */
    public synchronized void register(final Object object, final Object parentObject) {
        register(new Object[]{object}, parentObject, AT_END, null, false, NO_TRANSACTION);
    }

    /**
     * Register a child  in a particular position
     * in the list, an owner, and marked leaf or branch
     *
     * @param object to add
     * @param parentObject of object
     * @param position to add the object in, 0 is first, AT_END indicates end
     * @param owner object
     * @param canHaveChildren for this object
     */
    public synchronized void register(final Object object, final Object parentObject, 
                                      final int position, final ObjectOwner owner, final boolean canHaveChildren) {
        register(new Object[]{object}, parentObject, position, owner, canHaveChildren, NO_TRANSACTION);
    }

    /**
     * Register a child  in a particular position
     * in the list, an owner, and marked leaf or branch
     *
     * @param object to add
     * @param parentObject of object
     * @param position to add the object in, 0 is first, AT_END indicates end
     * @param owner object
     * @param canHaveChildren for this object
     * @param transactionID to be used for any internal transactions that may be occuring as a result of this action
     */
    public synchronized void register(final Object object, final Object parentObject, final int
                                      position, final ObjectOwner owner, final boolean canHaveChildren, final int transactionID) {
        register(new Object[]{object}, parentObject, position, owner, canHaveChildren, transactionID);
    }

    /**
     * Register a list of children  in a particular
     * position in the parent, an owner, and marked leaf or branch
     *
     * @param objects to add
     * @param parentObject of objects
     * @param position to add the objects in, 0 is first, AT_END indicates end
     * @param owner object
     * @param canHaveChildren for these objects
     */
    public synchronized void register(final Object[] objects, final Object parentObject, 
                                      final int position, final ObjectOwner owner, final boolean canHaveChildren) {
        register(objects, parentObject, position, owner, canHaveChildren, NO_TRANSACTION);
    }

    /**
     * Register a list of children  in a particular
     * position in the parent, an owner, and marked leaf or branch
     *
     * @param objects to add
     * @param parentObject of objects
     * @param position to add the objects in, 0 is first, AT_END indicates end
     * @param owner object
     * @param canHaveChildren for these objects
     * @param transactionID to be used for any internal transactions that may be occuring as a result of this action
     */
    public synchronized void register(final Object[] objects, final Object parentObject, 
                                      final int position, final ObjectOwner owner, 
                                      final boolean canHaveChildren, final int transactionID) {
        // Null or empty arrays are ignored. A null parent resolves to the hidden root, and a
        // non-null parent with no entry makes the whole call a silent no-op.
        if (objects != null && objects.length > 0) {

            // see who we trying to add this object to
            final ObjectRegistryEntry registeredParent = getEntry(parentObject);

            // someone is trying to add us with a registered parent
            if (registeredParent != null) {

                // One entry is created per array element, so a duplicate object gets a second,
                // separate entry.
                final Browseable[] childEntries = new Browseable[objects.length];
                for (int i = 0; i < objects.length; i++) {
                    // Entries in the layout registry are created as static entries.
                    if (fUseStaticEntries) {
                        childEntries[i] = ObjectRegistryEntry.newStaticEntry(objects[i], owner, canHaveChildren);
                    } else {
                        childEntries[i] = ObjectRegistryEntry.newEntry(objects[i], owner, canHaveChildren);
                    }
                }

                if (position == AT_END) {
                    registeredParent.addChildren(childEntries, transactionID);
                } else {
                    // Any position other than AT_END (-1) is passed to insertChildren as an index;
                    // its range is not checked here.
                    registeredParent.insertChildren(childEntries, position, transactionID);
                }
            }
        }
    }

// UNREGISTER
    /**
     * Unregister an object
     *
     * @param object to unregister
     */
    public synchronized void unregister(final Object object) {
        unregister(new Object[]{object}, NO_TRANSACTION);
    }

    /**
     * Unregister an array of objects
     * @param objects to remove
     */
    public synchronized void unregister(final Object[] objects) {
        unregister(objects, NO_TRANSACTION);
    }

    // private method used to remove things with non-obvious transactions
    private synchronized void unregister(final Object object, final int transactionID) {
        unregister(new Object[]{object}, transactionID);
    }

    /**
     * Unregister an array of objects
     * @param objects to remove
     * @param transactionID transaction to be use to remove these objects with, NO_TRANSACTION can be used for one generated internally
     */
    private synchronized void unregister(final Object[] objects, final int transactionID) {
        // Null or empty arrays are ignored, and no transaction events fire in that case.
        if (objects != null && objects.length > 0) {

            // NOTE: this is for removal of objects from the registry in the case that the program
            // did not unregister the children but  just removed the parent. This implementation
            // does an atomic remove operation but does not support parental notification.

            // expensive but necesary to get children of deleted items
            final boolean internalTransaction = (transactionID == NO_TRANSACTION);
            // With NO_TRANSACTION, the whole removal runs under one transaction opened here,
            // including every nested child removal. A caller-supplied ID is reused and is never
            // ended here.
            final int trans;
            if (internalTransaction) {
                trans = beginTransaction();
            } else {
                trans = transactionID;
            }

            // see if it's a registered
            for (int i = 0; i < objects.length; i++) {
                // Each lookup walks the entire tree, so removing n objects costs n full walks plus
                // the lookups made by the recursion. A null element maps to the root, so it
                // unregisters every top-level entry.
                final Browseable entry = getEntry(objects[i]);

                // unregister all children if it's a registered
                if (entry instanceof ObjectRegistryEntry) {
                    // Children are removed first, depth-first, and trans is passed down so the
                    // recursion never opens a second transaction.
                    unregisterChildren(objects[i], trans);
                }

                // remove it
                if (entry != null) {
                    // An entry is detached only when its parent is a registry entry; otherwise it
                    // stays in the tree.
                    final Browseable parentEntry = entry.browseableParent();
                    if (parentEntry instanceof ObjectRegistryEntry) {
                        ((ObjectRegistryEntry) parentEntry).removeChild(entry, trans);
                    }
                }
            }

            if (internalTransaction) {
                endTransaction(trans);
            }
        }
    }

    /**
     * Unregister all children of a particular object
     *
     * @param object whos children to unregister
     */
    public synchronized void unregisterChildren(final Object object) {
        unregisterChildren(object, NO_TRANSACTION);
    }

    /**
     * Unregister all children of a particular object
     *
     * @param object whos children to unregister
     * @param transactionID to use, NO_TRANSACTION can be used for one generated internally
     */
    public synchronized void unregisterChildren(final Object object, final int transactionID) {
        // Iterates a snapshot array of the children, so removals made during the loop do not
        // disturb it.
        unregister(getChildrenAsArray(object), transactionID);
    }

// CHANGE
    /**
     * Fire a change event on a particular object, parent is currently assumed to be the registry
     *
     * @param objects changed
     */
    public void change(final Object[] objects) {
        change(objects, null, NO_TRANSACTION);
    }

    /**
     * Fire an change event on a particular object, parent is currently assumed
     * to be the registry
     *
     * @param objects to change
     * @param transactionID of this change, NO_TRANSACTION for none
     */
    public void change(final Object[] objects, final int transactionID) {
        change(objects, null, transactionID);
    }

    /**
     * Fire a change event on a particular object
     *
     * @param objects changed
     * @param changeSource of this change
     */
    public void change(final Object[] objects, final Object changeSource) {
        change(objects, changeSource, NO_TRANSACTION);
    }

    /**
     * Fire an change event on a particular object, parent is currently assumed
     * to be the registry
     *
     * @param objects to change
     * @param changeSource of the event
     * @param transactionID of this change, NO_TRANSACTION for none
     */
    public void change(final Object[] objects, final Object changeSource, final int transactionID) {
        // Each object with a registered parent gets its own child-changed call. All objects
        // without an entry together produce at most one OBJECT_CHANGED event, and that event
        // carries the full input array, registered objects included. A null array throws
        // NullPointerException.
        boolean objectRegistryChange = false;

        // if the objects are part of the registry then its a child changed, otherwise it's a
        // global registry update event
        for (int i = 0; i < objects.length; i++) {

            // get any registry entry
            final ObjectRegistryEntry entry = getEntry(objects[i]);
            if (entry != null && entry.browseableParent() instanceof ObjectRegistryEntry) {
                ((ObjectRegistryEntry) entry.browseableParent()).changeChild(entry, transactionID, changeSource);
            } else if (!objectRegistryChange && entry == null) {
                fireObjectRegistryEvent(new ObjectRegistryEvent(this, ObjectRegistryEvent.OBJECT_CHANGED, objects, null, AT_END, changeSource, transactionID));
                objectRegistryChange = true;
            }
        }
    }

// MOVE CHILDREN
    /**
     * Move children of a particular registry object to another position and parent
     *
     * @param parent of these objects
     * @param object to change
     * @param position relative to parent
     */
    public void move(final Object[] object, final Object parent, final int position) {
        move(object, parent, position, NO_TRANSACTION);
    }

    /**
     * Move children of a particular registry object to another position and parent
     *
     * @param parent of these objects
     * @param object to change
     * @param position relative to parent
     * @param transactionID of this move operation, NO_TRANSACTION can be used for one generated internally
     */
    public void move(final Object[] object, final Object parent, final int position, final int transactionID) {

        // Null or empty input returns before any transaction starts. Unlike register and
        // unregister, move does not hold this registry's monitor across the removals and the
        // insertion.
        if (object == null || object.length <= 0) {
            return;
        }

        // find the parent by Object
        final ObjectRegistryEntry newParent = getEntry(parent);
        final int trans;
        final boolean internalTransaction = (transactionID == NO_TRANSACTION);

        // If the target parent has no entry, nothing is removed and no transaction events fire.
        if (newParent != null) {
            // wrap as a transaction
            if (internalTransaction) {
                trans = beginTransaction();
            } else {
                trans = transactionID;
            }

            // create a Vector of children
            final Browseable[] entryObjects = new Browseable[object.length];
            // Every removal finishes before any insertion, so position counts among the new
            // parent's children with the moved entries already gone.
            for (int i = 0; i < object.length; i++) {
                // get each of the objects to remove
                entryObjects[i] = getEntry(object[i]);

                // An object with no entry leaves a null in entryObjects. That null is skipped here
                // but is still passed to addChildren or insertChildren below.
                if (entryObjects[i] != null) {
                    final Browseable entryParent = entryObjects[i].browseableParent();
                    if (entryParent instanceof ObjectRegistryEntry) {
                        // remove from the old parent
                        ((ObjectRegistryEntry) entryParent).removeChild(entryObjects[i], trans);
                    }
                }
            }

            // put them in the new location
            if (position == AT_END) {
                // Moved entries are re-added with the same transaction ID as their removals.
                newParent.addChildren(entryObjects, trans);
            } else {
                newParent.insertChildren(entryObjects, position, trans);
            }
            if (internalTransaction) {
                endTransaction(trans);
            }
        }//  else cant move it don't know who his parent is
    }

// GET TOP LEVEL REGISTERED OBJECTS
    /**
     * Get a vector of objects that are top-level entries only
     * @return vector of top level objects
     */
    public Vector getTopLevelObjects() {
        // Lists only the direct children of the hidden root, in sibling order; in the full
        // registry this includes the MATLAB and GUIDE roots.
        final Vector registered = new Vector();
        // all static entries have been added to children of the root
        if (fRegistry.browseableChildCount() > 0){
            Browseable temp = fRegistry.browseableChild(0);
            while (temp != null){
                registered.addElement(temp.browseableDataObject());
                temp = temp.browseableNextSibling();
            }
        }
        return registered;
    }

// INFO
    /**
     * Determine if this item is a parental object or not
     *
     * @param object to determine if it is a child or not
     * @return true if it is a registered parental, false otherwise
     */
    public boolean isParental(final Object object) {
        // defaults
        boolean result = false;

        // find the registry entry
        final ObjectRegistryEntry entry = getEntry(object);
        // A null object resolves to the root, and an unregistered Browseable is asked directly.
        // Anything else gives false.
        if (entry != null) {
            result = entry.browseableCanHaveChildren();
        } else if (object instanceof Browseable) {
            result = ((Browseable) object).browseableCanHaveChildren();
        }

        return result;
    }

    /**
     * Get the children of a particular object
     *
     * @param parentObject whos children to return
     * @return the array of children
     */
    public Object[] getChildrenAsArray(final Object parentObject) {
        final Vector childrenVector = getChildren(parentObject);
        final Object[] children = new Object[childrenVector.size()];
        childrenVector.copyInto(children);
        return children;
    }

    /**
     * Get the children of a particular object
     *
     * @param parentObject whos children to return
     * @return the vector of children objects
     */
    public Vector getChildren(final Object parentObject) {
        // A null parent lists the top-level objects. An unknown object that is not a Browseable
        // yields an empty vector, never null.
        final Vector childrenVector = new Vector();

        // try and find them in the registry
        Browseable tempEntry = getEntry(parentObject);

        // if this was actually a browseable, use it
        if (tempEntry == null && parentObject instanceof Browseable) {
            tempEntry = (Browseable) parentObject;
        }

        if (tempEntry != null) {
            if (tempEntry.browseableChildCount() > 0) {
                Browseable child = tempEntry.browseableChild(0);
                while (child != null) {
                    childrenVector.addElement(child.browseableDataObject());
                    child = child.browseableNextSibling();
                }
            }
        }

        return childrenVector;
    }

    /**
     * Find the parent of an object within the registry
     *
     * @param object to find the parent of
     * @return the parent object
     */
    public Object getParent(final Object object) {
        Object parent = null;

        // try and find them in the registry
        Browseable tempEntry = getEntry(object);

        // if this was actually a browseable, use it
        if (tempEntry == null && object instanceof Browseable) {
            tempEntry = (Browseable) object;
        }

        // Top-level objects report no parent, because the hidden root is never exposed as a data
        // object.
        if (tempEntry != null && tempEntry.browseableParent() != null && tempEntry.browseableParent() != fRegistry) {
            parent = tempEntry.browseableParent().browseableDataObject();
        }// else has no parent


        return parent;
    }

    /**
     * Find the object that owns this object
     * @param object to find ownership of
     * @return the owner object
     */
    public ObjectOwner getOwner(final Object object) {
        // Null means either the object is not registered or its entry has no owner.
        ObjectOwner owner = null;

        // try and find in the registry
        final ObjectRegistryEntry entry = getEntry(object);
        if (entry != null) {
            owner = entry.getOwner();
        }

        return owner;
    }

// SELECTION
    /**
     * Find whether an object is selected or not
     * @param object to find the selection election of
     * @return true if the object is selected false otherwise
     */
    public boolean isSelected(final Object object) {
        // Selection uses its own lock rather than the registry monitor. It matches by equals,
        // whereas registry lookups match by identity.
        synchronized(fSelection) {
            return (fSelection.contains(object));
        }
    }

    /**
     * Set an item selected or not selected
     * @param selected true means selected, false means not selected
     * @param item to select
     */
    public void setSelected(final Object[] item, final boolean selected) {
        // Defaults to an exclusive selection.
        setSelected(item, selected, true);
    }

    /**
     * Set an item selected or not selected
     * @param selected true means selected, false means not selected
     * @param item to select
     * @param exclusive select only these items or not
     */
    public void setSelected(final Object[] item, final boolean selected, final boolean exclusive) {
        // Owner callbacks run while the fSelection lock is held; the ItemEvents below fire only
        // after it is released.
        final Vector added = new Vector();
        final Vector removed = new Vector();

        // select this item only
        synchronized(fSelection) {
            // An exclusive call with selected false clears the whole selection and ignores the
            // items passed.
            if (exclusive) {
                // remove all of the items, fire exclusively
                for (int i = 0; i < fSelection.size(); i++) {
                    removed.addElement(fSelection.elementAt(i));
                    fireOwnerSelection(fSelection.elementAt(i), false);
                }
                fSelection.removeAllElements();
                if (selected) {
                    for (int i = 0; i < item.length; i++) {
                        if (item[i] != null) {
                            fSelection.addElement(item[i]);
                            added.addElement(item[i]);
                            fireOwnerSelection(item[i], true);
                        }
                    }
                }
            } else { // mixed selection
                for (int i = 0; i < item.length; i++) {
                    // Non-exclusive calls touch only items whose state actually changes, and null
                    // entries are skipped.
                    if (selected && item[i] != null && !fSelection.contains(item[i])) {
                        fSelection.addElement(item[i]);
                        added.addElement(item[i]);
                        fireOwnerSelection(item[i], true);
                    } else if (!selected && item[i] != null && fSelection.contains(item[i])) {
                        fSelection.removeElement(item[i]);
                        removed.addElement(item[i]);
                        fireOwnerSelection(item[i], false);
                    }
                }//else already selected or not selected
            }
        }

        // filter out items that were previously selected/deselected and are now deselected/selected
        if (removed.size() > 0 && added.size() > 0) {
            // An item that stays selected through an exclusive call is dropped from the DESELECTED
            // event but still reported as SELECTED, and its owner is told false then true.
            // Example: with selection {A,B}, an exclusive select of {B,C} fires DESELECTED [A] and
            // SELECTED [B,C].
            Object obj;
            for (final Enumeration e = added.elements(); e.hasMoreElements();) {
                obj = e.nextElement();
                if (removed.contains(obj)) {
                    removed.removeElement(obj);
                }
            }
        }

        if (removed.size() > 0) {
            final Object[] deselectedObjects = new Object[removed.size()];
            removed.copyInto(deselectedObjects);
            // Deselection is always reported before selection.
            fireItemEvent(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, deselectedObjects, ItemEvent.DESELECTED));
        }
        if (added.size() > 0) {
            final Object[] selectedObjects = new Object[added.size()];
            added.copyInto(selectedObjects);
            fireItemEvent(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selectedObjects, ItemEvent.SELECTED));
        }
    }

    /**
     * Find the selected objects from the registry - ItemSelectable interface
     * @return the currently selected items
     */
    public Object[] getSelectedObjects() {
        synchronized(fSelection) {
            final Object[] selectedObjects = new Object[fSelection.size()];
            fSelection.copyInto(selectedObjects);
            return selectedObjects;
        }
    }

// ITEM LISTENERS
    /**
     * Add an item listener to the registry
     * @param itemListener to add
     */
    public void addItemListener(final ItemListener itemListener) {
        // AWTEventMulticaster accepts null on either side, so the first add and the last remove
        // need no special case. These two methods are not synchronized.
        fItemListener = AWTEventMulticaster.add(fItemListener, itemListener);
    }

    /**
     * Remove an item listener from the registry
     * @param itemListener to remove
     */
    public void removeItemListener(final ItemListener itemListener) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, itemListener);
    }

// OBJECT REGISTRY LISTENERS
    /**
     * Add an Object Registry Listener to the registry
     * @param listener to add
     */
    public synchronized void addObjectRegistryListener(final ObjectRegistryListener listener) {
        // Duplicates (by equals) are ignored, so a listener is notified once per event.
        if (!fObjectRegistryListeners.contains(listener)) {
            fObjectRegistryListeners.addElement(listener);
        }
    }

    /**
     * Remove an ObjectRegistryListener from the registry
     * @param listener to remove
     */
    public synchronized void removeObjectRegistryListener(final ObjectRegistryListener listener) {
        fObjectRegistryListeners.removeElement(listener);
    }

// EVENT PROPAGATION
    /**
     * Firs a selection event to the owner object if it exists
     * @param object selected
     * @param selected true if selected, false otherwise
     */
    private final void fireOwnerSelection(final Object object, final boolean selected) {
        // Only owners of registered objects are told; other objects change the selection without
        // any owner callback.
        final ObjectRegistryEntry entry = getEntry(object);
        if (entry != null) {

            final ObjectOwner owner = entry.getOwner();
            final Object[] selectObjects = {object};

            if (owner != null) {
                owner.setSelected(selectObjects, selected);
            }
        }//else not found in the registry
    }

    /**
     * Fire an ItemEvent for selection purposes
     * @param event to fire
     */
    public void fireItemEvent(final ItemEvent event) {
        if (fItemListener != null) {
            fItemListener.itemStateChanged(event);
        }
    }

    /**
     * Dispatch a registry event to each registered listener according to its event type
     *
     * @param event to fire
     */
    private void fireObjectRegistryEvent(final ObjectRegistryEvent event) {

        // Dispatch iterates a copy, so a listener may add or remove listeners during its callback
        // without affecting this round. Event types not matched below are dropped silently. When
        // called from beginTransaction or endTransaction, listeners run while the registry's
        // monitor is held.
        final Vector listeners = (Vector) fObjectRegistryListeners.clone();
        ObjectRegistryListener listener;

        for (int i = 0; i < listeners.size(); i++) {
            listener = (ObjectRegistryListener) listeners.elementAt(i);
            switch (event.getEventType()) {
                case ObjectRegistryEvent.OBJECT_REGISTERED:
                    listener.objectRegistered(event);
                    break;
                case ObjectRegistryEvent.OBJECT_UNREGISTERED:
                    listener.objectUnregistered(event);
                    break;
                case ObjectRegistryEvent.OBJECT_CHANGED:
                    listener.objectChanged(event);
                    break;
                case ObjectRegistryEvent.OBJECT_MOVED:
                    listener.objectMoved(event);
                    break;
                case ObjectRegistryEvent.TRANSACTION_STARTED:
                    listener.transactionStarted(event);
                    break;
                case ObjectRegistryEvent.TRANSACTION_ENDED:
                    listener.transactionEnded(event);
                    break;
            }
        }
    }
// INTERNAL

    /*
     * Register a root entry into the object registry
     */
    private final ObjectRegistryEntry registerRootEntry(final String name) {
        // Called only from the static initializer, where no ObjectRegistryListener is attached
        // yet, so these additions are not reported to anyone.
        final ObjectRegistryEntryRoot root = new ObjectRegistryEntryRoot(name);
        fRegistry.addChild(root, NO_TRANSACTION);
        return root;
    }

    /**
     * Get the entry in the registry for this object
     */
    private final ObjectRegistryEntry getEntry(final Object object) {
        // Null stands for the hidden root throughout the public methods. Any other object is found
        // by a full tree walk, which gives null if the object is absent.
        ObjectRegistryEntry entry = fRegistry;
        if (object != null) {
            entry = findStaticObject(object);
        }
        return entry;
    }

    /**
     * Find an entry in the list of static registry entries
     * @param object to find in the registry
     */
    private final ObjectRegistryEntry findStaticObject(final Object object) {
        ObjectRegistryEntry entry = null;

        if (object != null) {
            // Every lookup walks from the root, so its cost grows with the total number of
            // entries.
            final FindStaticObjectAction action = new FindStaticObjectAction(object);
            BrowseableUtils.walkTree(fRegistry, action);
            entry = action.getResult();
        }

        return entry;
    }

    /**
     * FindStaticObjectAction - action to find a static object in the registry
     */
    private class FindStaticObjectAction implements BrowseableTreeAction {

        // local variables
        private Object fObjectToFind;
        private ObjectRegistryEntry fResult;

        /**
         * Constructor - create the action
         * @param objectToFind a key object
         */
        FindStaticObjectAction(final Object objectToFind) {

            fObjectToFind = objectToFind;
            fResult = null;
        }

        /**
         * perform the actual action
         * @param entry to perform the action on
         * @return acceptance code
         */
        public int performAction(final Browseable entry) {
            // Returns 1 when the entry's data object is the very object sought (identity, not
            // equals), 2 for a node that is not an ObjectRegistryEntry, and 0 otherwise.
            int code = 0;

            if (entry instanceof ObjectRegistryEntry) {

                if (fObjectToFind == entry.browseableDataObject()) {
                    code = 1;
                    fResult = (ObjectRegistryEntry) entry;
                }
            } else {
                code = 2;
            }
            return code;
        }

        /**
         * getResult - get the result of the find operation
         * @return entry whose data object is the object given to this action, or null if not found
         */
        ObjectRegistryEntry getResult() {
            return fResult;
        }
    }

    /**
     * Handles the browsable tree events
     */
    private class MyBrowseableHandler implements BrowseableListener {

        /**
         * Handle child added events
         * @param event to handle
         */
        public void childAdded(final BrowseableEvent event) {
            final int transID = event.getTransactionID();

            // find what objects were added together
            Object parent = event.getSource().browseableDataObject();
            final Browseable[] browseableChildren = event.getItems();

            // if this is the root Object, get rid of it [ no one else knows about it ]
            if (event.getSource() == fRegistry) {
                // Top-level additions are reported with a null parent, matching getEntry's use of
                // null for the root.
                parent = null;
            }

            // add myself as a listener to these newly added items
            if (browseableChildren != null) {
                for (int i = 0; i < browseableChildren.length; i++) {
                    if (browseableChildren[i] != null) {
                        // Listening on each new child is what lets additions beneath it reach this
                        // handler; null children are skipped.
                        browseableChildren[i].addBrowseableListener(this);
                    }
                }//else can't add self
            }

            fireObjectRegistryEvent(new ObjectRegistryEvent(ObjectRegistry.this, ObjectRegistryEvent.OBJECT_REGISTERED,
                                                            mapItems(event.getItems()),
                                                            parent, event.getPosition(), transID));
        }

        /**
         * Handle child removed events
         * @param event to handle
         */
        public void childRemoved(final BrowseableEvent event) {

            final int transID = event.getTransactionID();
            final Object[] parent = {event.getSource().browseableDataObject()};

            // remove myself as a listener
            final Browseable[] browseableChildren = event.getItems();
            if (browseableChildren != null) {
                for (int i = 0; i < browseableChildren.length; i++) {
                    if (browseableChildren[i] != null) {
                        // Only the removed children themselves are detached, not their
                        // descendants.
                        browseableChildren[i].removeBrowseableListener(this);
                    }
                }//else can't remove self
            }

            fireObjectRegistryEvent(new ObjectRegistryEvent(ObjectRegistry.this, ObjectRegistryEvent.OBJECT_UNREGISTERED,
                                                            mapItems(event.getItems()),
                                                            parent, null, AT_END, transID));
        }

        /**
         * Handle child changedEvents
         * @param event to handle
         */
        public void childChanged(final BrowseableEvent event) {

            // Only an ObjRegBrowseableEvent carries a change source; other change events report it
            // as null.
            if (event instanceof ObjRegBrowseableEvent) {
                final Object changeSource = ((ObjRegBrowseableEvent) event).getChangeSource();
                fireObjectRegistryEvent(new ObjectRegistryEvent(ObjectRegistry.this, ObjectRegistryEvent.OBJECT_CHANGED,
                                                                mapItems(event.getItems()),
                                                                null, AT_END, changeSource, event.getTransactionID()));
            } else {
                fireObjectRegistryEvent(new ObjectRegistryEvent(ObjectRegistry.this, ObjectRegistryEvent.OBJECT_CHANGED,
                                                                mapItems(event.getItems()),
                                                                null, AT_END, null, event.getTransactionID()));
            }
        }

        /**
         * Handle transaction started events
         * @param event to handle
         */
        public void transactionStarted(final BrowseableEvent event) {
            fireObjectRegistryEvent(new ObjectRegistryEvent(ObjectRegistry.this, ObjectRegistryEvent.TRANSACTION_STARTED, event.getTransactionID()));
        }

        /**
         * Handle transaction ended events
         * @param event to handle
         */
        public void transactionEnded(final BrowseableEvent event) {
            fireObjectRegistryEvent(new ObjectRegistryEvent(ObjectRegistry.this, ObjectRegistryEvent.TRANSACTION_ENDED, event.getTransactionID()));
        }

        /**
         * Convenience method, map browseables to array of objects
         *
         * @param children browseables
         * @return map'ed data objects
         */
        private Object[] mapItems(final Browseable[] children) {
            // A null array maps to an empty one, while a null element throws NullPointerException.
            Object[] mappedChildren = new Object[0];
            if (children != null) {
                mappedChildren = new Object[children.length];
                for (int i = 0; i < mappedChildren.length; i++) {
                    mappedChildren[i] = children[i].browseableDataObject();
                }
            }
            return mappedChildren;
        }
    }

    /**
     * Get the root browseable of the full system registry
     * @return the root browseable of the static registry
     */
    public static Browseable getFullRegistry() {
        // Returns the full registry's hidden root, the same object as
        // getRegistry().getBrowseable().
        return sRegistry.getBrowseable();
    }
    
    /**
     * Returns the MATLAB root entry created in the static initializer; it lives in the full
     * registry only.
     */
    public static Browseable getMatlabRegistry() {
         return sMatlabRegistry;
    }    
    
    public static Browseable getGuideRegistry() {
         return sGuideRegistry;
    } 
    
    /**
     * getRegistry - get the global static full system registry
     * @return the static registry
     */
    public static ObjectRegistry getRegistry() {
        return sRegistry;
    }

    /**
     * getLayoutRegistry - get the static layout based registry
     * @return the static layout-based registry
     */
    public static ObjectRegistry getLayoutRegistry() {
        // Entries in this registry are created as static entries, and it has no MATLAB or GUIDE
        // roots.
        return sLayoutRegistry;
    }
}
