package com.mathworks.services;

/**
 * Owner of objects registered in the {@link ObjectRegistry}, told of their selection.
 */
public interface ObjectOwner {

    /**
     * selected tells whether the given objects were selected or deselected.
     */
    public void setSelected(Object[] objects, boolean selected);
}
