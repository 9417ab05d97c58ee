/*
 * Operations on actions in a namespace, each keyed by a string id: listener registration, lookup,
 * property read and update, execution and disposal. addAction and removeAction may throw
 * UnsupportedOperationException.
 */
package com.mathworks.services.actiondataservice;

import java.util.Map;

public interface ActionDataService { 
    
    public void addActionDataServiceListener(final ActionDataServiceListener listener);
    
    public void removeActionDataServiceListener(final ActionDataServiceListener listener);
    
    public boolean exists(final String actionID);
    
    public Map<String, Object> getProperties(final String actionID);
    
    public void addAction(final String actionID, final Map<String, Object> properties) throws UnsupportedOperationException;
    
    public void removeAction(final String actionID) throws UnsupportedOperationException;
        
    public void updateAction(final String actionID, final Map<String, Object> properties);

    public void executeAction(final String actionID, final Map<String, Object> inputs);
    
    public void dispose();
}
