package com.mathworks.services.actiondataservice;

/**
 * Callbacks posted on the Swing event thread when an action changes, appears or is deleted.
 */
public interface ActionDataServiceListener {
    public void onActionChange(final ActionChangeEvent event);

    public void onActionAdded(final String actionID);

    public void onActionDeleted(final String actionID);
}
