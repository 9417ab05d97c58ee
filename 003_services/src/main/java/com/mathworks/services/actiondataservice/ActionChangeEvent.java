/*
 * A PropertyChangeEvent whose source is the peer node; it also carries the id of the action whose
 * property changed.
 */
package com.mathworks.services.actiondataservice;

import java.beans.PropertyChangeEvent;

public class ActionChangeEvent extends PropertyChangeEvent {

    private final String fActionID;
    
    public ActionChangeEvent(final String actionID, final Object source, final String propertyName, final Object oldValue,
            final Object newValue) {
        super(source, propertyName, oldValue, newValue);
        fActionID = actionID;
    }
    
    public String getActionID() {
        return fActionID;
    }


}
