package com.mathworks.services;

/**
 * A node of a tree that can be browsed: its data, its parent, its children
 * and its siblings, with listeners told of changes to its children.
 */
public interface Browseable {

    public Object browseableDisplayObject();

    public Object browseableDataObject();

    public Browseable browseableParent();

    public boolean browseableHasChildren();

    /**
     * May differ from browseableHasChildren: a node able to hold children can still have none.
     */
    public boolean browseableCanHaveChildren();

    public int browseableChildCount();

    public Browseable browseableChild(int n);

    public Browseable[] browseableChildren();

    /**
     * Gives n children starting at index start, so callers need not fetch all of
     * browseableChildren.
     */
    public Browseable[] browseableNChildren(int start, int n);

    public Browseable browseableNextSibling();

    public Browseable browseablePrevSibling();

    public int browseableChildFetchCount();

    public void addBrowseableListener(BrowseableListener listener);

    public void removeBrowseableListener(BrowseableListener listener);
}
