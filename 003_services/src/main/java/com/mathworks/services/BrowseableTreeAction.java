package com.mathworks.services;

/**
 * Action performed on each node of a {@link BrowseableUtils#walkTree} walk.
 */
public interface BrowseableTreeAction {

    /**
     * @return 0 to go on into the node's children, 1 to stop the whole walk,
     *         2 to skip the node's children
     */
    public int performAction(Browseable node);
}
