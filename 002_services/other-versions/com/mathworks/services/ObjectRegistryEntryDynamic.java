package com.mathworks.services;

/**
 * ObjectRegistryEntryDynamic is an extension to ObjectRegistryEntry. This
 * class provides the extension necessary to create an entry in ObjectRegistry
 * from a Browseable object.
 *
 * WARNING: This class is not thread-safe.
 */

class ObjectRegistryEntryDynamic extends ObjectRegistryEntry {
    /**
     * The wrapped Browseable. Every browseable query and listener call below is forwarded to it,
     * so it must be non-null once construction finishes.
     */
    private Browseable fObject; // Pointer to Browseable if data used in Browseable

    /**
     * fObject is assigned only after super() returns, so any overridden method reached from the
     * superclass constructor would still see it as null.
     */
    ObjectRegistryEntryDynamic(Browseable iObj, ObjectOwner owner) {
        super(iObj, owner, true);
        fObject = iObj;
    }

    // Children are managed by the wrapped Browseable, so these do nothing.
    void addChildren(Browseable[] iToAdd, int transactionID) {

    }

    void insertChildren(Browseable[] iToInsert, int iPos, int transactionID) {

    }

    void removeChildren(Browseable[] iChildren, int transactionID) {

    }

    void changeChildren(Browseable[] iChildren, int transactionID) {

    }

    /**
     * Each query delegates unchanged and nothing is cached here, so results always reflect the
     * wrapped object's state at call time.
     */
    public Object browseableDisplayObject() {
        return fObject.browseableDisplayObject();
    }

    public Object browseableDataObject() {
        return fObject.browseableDataObject();
    }

    public boolean browseableHasChildren() {
        return fObject.browseableHasChildren();
    }

    public boolean browseableCanHaveChildren() {
        return fObject.browseableCanHaveChildren();
    }

    public int browseableChildCount() {
        return fObject.browseableChildCount();
    }

    public Browseable browseableChild(int i) {
        return fObject.browseableChild(i);
    }

    public Browseable[] browseableChildren() {
        return fObject.browseableChildren();
    }

    public Browseable[] browseableNChildren(int iIdx, int iNum) {
        return fObject.browseableNChildren(iIdx, iNum);
    }

    public int browseableChildFetchCount() {
        return fObject.browseableChildFetchCount();
    }

    /**
     * Listeners are attached to the wrapped object, not to this entry, so removal must go through
     * the same forwarding.
     */
    public void addBrowseableListener(BrowseableListener l) {
        fObject.addBrowseableListener(l);
    }

    public void removeBrowseableListener(BrowseableListener l) {
        fObject.removeBrowseableListener(l);
    }
}
