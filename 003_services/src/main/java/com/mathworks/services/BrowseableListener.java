package com.mathworks.services;

import java.util.EventListener;

/**
 * Listener told of the changes to the children of a {@link Browseable}.
 */
public interface BrowseableListener extends EventListener {

    public void childAdded(BrowseableEvent event);

    public void childRemoved(BrowseableEvent event);

    public void childChanged(BrowseableEvent event);

    /**
     * Child events sent between transactionStarted and transactionEnded belong to one transaction.
     */
    public void transactionStarted(BrowseableEvent event);

    public void transactionEnded(BrowseableEvent event);
}
