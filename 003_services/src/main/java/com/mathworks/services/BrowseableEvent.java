/*
 * Carries a change to a Browseable's children: its kind, the nodes involved, an optional position
 * and the transaction it belongs to.
 */
package com.mathworks.services;

import java.util.EventObject;

/**
 * Event fired by a {@link Browseable} about its children.
 * Types: 0 child added, 1 child removed, 2 child changed,
 * 101 transaction started, 102 transaction ended.
 */
public class BrowseableEvent extends EventObject {

    private int fEventType;
    private Browseable[] fItems;
    /**
     * Holds -1 when the event is built with the four-argument constructor.
     */
    private int fPosition;
    private int fTransactionID;

    public BrowseableEvent(Browseable source, int eventType, Browseable[] items,
                           int position, int transactionID) {
        super(source);
        fEventType = eventType;
        fItems = items;
        fPosition = position;
        fTransactionID = transactionID;
    }

    public BrowseableEvent(Browseable source, int eventType, Browseable[] items,
                           int transactionID) {
        this(source, eventType, items, -1, transactionID);
    }

    /**
     * The cast holds because both constructors accept only a Browseable source.
     */
    public Browseable getSource() {
        return (Browseable) super.getSource();
    }

    public int getEventType() {
        return fEventType;
    }

    /**
     * Returns the array that was passed in, not a copy, so changes to it show through every holder
     * of the event.
     */
    public Browseable[] getItems() {
        return fItems;
    }

    public int getPosition() {
        return fPosition;
    }

    public int getTransactionID() {
        return fTransactionID;
    }
}
