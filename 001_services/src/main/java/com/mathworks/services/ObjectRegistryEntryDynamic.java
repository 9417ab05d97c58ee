/*
 * Wraps an object that is already Browseable so the registry tree shows that object's own
 * children. The inherited add, insert and remove mutators become no-ops, and child queries and
 * listener add/remove are forwarded to the wrapped object. Parent and sibling links still come
 * from the inherited fields, so the entry can sit among plain entries in a parent's child list.
 */
package com.mathworks.services;

class ObjectRegistryEntryDynamic extends ObjectRegistryEntry
{
    /**
     * Typed reference to the wrapped object, the same instance the superclass stores as its data
     * object, so forwarding calls need no cast.
     */
    private Browseable fObject;

    ObjectRegistryEntryDynamic(Browseable object, ObjectOwner owner)
    {
        super(object, owner, true);
        fObject = object;
    }

    void addChildren(Browseable[] objects, int transactionID)
    {
    }

    void insertChildren(Browseable[] objects, int index, int transactionID)
    {
    }

    void removeChildren(Browseable[] objects, int transactionID)
    {
    }

    void changeChildren(Browseable[] children, int transactionID)
    {
    }

    public Object browseableDisplayObject()
    {
        return fObject.browseableDisplayObject();
    }

    public Object browseableDataObject()
    {
        return fObject.browseableDataObject();
    }

    public boolean browseableHasChildren()
    {
        return fObject.browseableHasChildren();
    }

    public boolean browseableCanHaveChildren()
    {
        return fObject.browseableCanHaveChildren();
    }

    public int browseableChildCount()
    {
        return fObject.browseableChildCount();
    }

    public Browseable browseableChild(int n)
    {
        return fObject.browseableChild(n);
    }

    public Browseable[] browseableChildren()
    {
        return fObject.browseableChildren();
    }

    public Browseable[] browseableNChildren(int start, int n) 
    {
        return fObject.browseableNChildren(start, n);
    }

    public int browseableChildFetchCount()
    {
        return fObject.browseableChildFetchCount();
    }

    public void addBrowseableListener(BrowseableListener listener)
    {
        fObject.addBrowseableListener(listener);
    }

    public void removeBrowseableListener(BrowseableListener listener)
    {
        fObject.removeBrowseableListener(listener);
    }
}
