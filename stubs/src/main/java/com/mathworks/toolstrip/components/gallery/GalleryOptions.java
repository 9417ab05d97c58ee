/*
 * Stand-in for MathWorks' toolstrip GalleryOptions (outside code): the initial popup view only.
 */
package com.mathworks.toolstrip.components.gallery;

public class GalleryOptions {

    public enum PopupViewType { ICON, LIST }

    private final PopupViewType fInitialPopupView;

    public GalleryOptions(PopupViewType initialPopupView) {
        fInitialPopupView = initialPopupView;
    }

    public PopupViewType getInitialPopupView() {
        return fInitialPopupView;
    }
}
