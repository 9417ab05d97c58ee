package com.mathworks.services;

import java.util.EventObject;

/**
 * Event given to a {@link FileListener}; its source is the file.
 */
public class FileEvent extends EventObject {

    /**
     * The file becomes the source; a null file makes EventObject throw IllegalArgumentException.
     */
    public FileEvent(Object file) {
        super(file);
    }
}
