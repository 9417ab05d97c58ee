package com.mathworks.services.message;

/**
 * <p>MWMessage callback handler</p>
 */
public abstract class MWHandler {
    /**
     * <p>MWMessage callback method</p>
     * @param message the {@link MWMessage} message we want to Handle
     */
    public abstract void messageReceived(MWMessage message);
}
