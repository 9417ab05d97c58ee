/*
 * Value object describing one object registry change: an event type code, the affected objects,
 * optional parent, position, old parents and change source, and a transaction ID. Every shorter
 * constructor fills its missing details with null or -1 and forwards, directly or through another
 * constructor, to the eight-argument constructor, which only stores its arguments. The getters
 * return those stored values unchanged.
 */
package com.mathworks.services;

public class ObjectRegistryEvent
{
    /**
     * Codes passed as eventType; the constructors accept any int and do not check that it is one
     * of these.
     */
    public static final int OBJECT_REGISTERED   = 0;
    public static final int OBJECT_UNREGISTERED = 1;
    public static final int OBJECT_CHANGED      = 2;
    public static final int OBJECT_MOVED        = 3;
    public static final int TRANSACTION_STARTED = 4;
    public static final int TRANSACTION_ENDED   = 5;
    
    private ObjectRegistry fSource;
    private Object fChangeSource;
    private Object[] fObjects;
    private Object[] fOldParents;
    private Object fParent;
    private int fPosition;
    private int fTransactionID;
    private int fEventType;

    /**
     * Carries no objects, as suits the transaction start and end codes, so getObjects returns
     * null.
     */
    public ObjectRegistryEvent(ObjectRegistry source, int eventType, int transactionID)
    {
        this(source, eventType, null, transactionID);
    }

    /**
     * Sets no parent and position -1, so getPosition reports -1 when no position was given.
     */
    public ObjectRegistryEvent(ObjectRegistry source, int eventType, Object[] objects, int transactionID)
    {
        this(source, eventType, objects, null, -1, transactionID);
    }

    public ObjectRegistryEvent(ObjectRegistry source, int eventType,
                               Object[] objects, Object parent, int position,
                               int transactionID)
    {
        this(source, eventType, objects, null, parent, position, null,
             transactionID);
    }

    /**
     * Constructs an ObjectRegistryEvent that also carries the old parents
     * of a set of reparented objects.
     */
    public ObjectRegistryEvent(ObjectRegistry source, int eventType,
                               Object[] objects, Object[] oldParents,
                               Object parent, int position,
                               int transactionID)
    {
        this(source, eventType, objects, oldParents, parent, position, null,
             transactionID);
    }

    public ObjectRegistryEvent(ObjectRegistry source, int eventType,
                               Object[] objects, Object parent, int position,
                               Object changeSource, int transactionID)
    {
        this(source, eventType, objects, null, parent, position, changeSource,
             transactionID);
    }

    /**
     * The arrays are stored by reference, not copied, so later changes the caller makes to them
     * show through getObjects and getOldParents.
     */
    public ObjectRegistryEvent(ObjectRegistry source, int eventType,
                               Object[] objects, Object[] oldParents,
                               Object parent, int position,
                               Object changeSource, int transactionID)
    {
        fSource = source;
        fObjects = objects;
        fOldParents = oldParents;
        fEventType = eventType;
        fParent = parent;
        fPosition = position;
        fChangeSource = changeSource;
        fTransactionID = transactionID;
    }

    /**
     * Null unless one of the constructors taking a changeSource was used.
     */
    public Object getChangeSource() {
	return fChangeSource;
    }

    public Object getSource()
    {
        return fSource;
    }

    /**
     * Returns the same field as getSource, but typed as the registry.
     */
    public ObjectRegistry getObjectRegistry()
    {
        return fSource;
    }

    public int getEventType()
    {
        return fEventType;
    }

    public Object[] getObjects()
    {
        return fObjects;
    }

    /**
     * Null unless one of the constructors taking oldParents was used.
     */
    public Object[] getOldParents() {
	return fOldParents;
    }

    public Object getParent()
    {
        return fParent;
    }

    public int getPosition()
    {
        return fPosition;
    }

    public int getTransactionID()
    {
        return fTransactionID;
    }
}
