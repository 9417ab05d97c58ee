/*
 * Stand-in for MathWorks' com.mathworks.mwswing.MJAbstractAction (outside code): an action with the
 * id it is bound under in the key-binding sets and a help target.
 */
package com.mathworks.mwswing;

import javax.swing.AbstractAction;

public abstract class MJAbstractAction extends AbstractAction {

    private final String fActionID;
    private String fHelpTarget;

    protected MJAbstractAction(String actionID, String name) {
        super(name);
        fActionID = actionID;
    }

    public String getActionID() {
        return fActionID;
    }

    public String getName() {
        return (String) getValue(NAME);
    }

    public String getHelpTarget() {
        return fHelpTarget;
    }

    public void setHelpTarget(String helpTarget) {
        fHelpTarget = helpTarget;
    }
}
