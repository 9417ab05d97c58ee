package com.mathworks.services;

/**
 * Utilities for trees of {@link Browseable} nodes.
 */
public class BrowseableUtils {

    private BrowseableUtils() {
    }

    /**
     * Walk the tree depth first, the root first, performing the action on each node.
     * @return true if the action stopped the walk
     */
    public static boolean walkTree(Browseable root, BrowseableTreeAction action) {
        if (root == null) {
            return false;
        }
        int code = action.performAction(root);
        if (code == 1) {
            return true;
        }
        if (code == 0) {
            Browseable[] children = root.browseableChildren();
            for (int i = 0; children != null && i < children.length; i++) {
                if (walkTree(children[i], action)) {
                    return true;
                }
            }
        }
        return false;
    }
}
