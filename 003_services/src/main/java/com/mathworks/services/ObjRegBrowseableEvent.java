package com.mathworks.services;

/**
 * Child-changed event of the object registry, carrying the source of the change.
 */
public class ObjRegBrowseableEvent extends BrowseableEvent {

    private Object fChangeSource;

    public ObjRegBrowseableEvent(Browseable source, Browseable[] items,
                                 Object changeSource, int transactionID) {
        super(source, 2, items, transactionID);
        fChangeSource = changeSource;
    }

    public Object getChangeSource() {
        return fChangeSource;
    }
}
