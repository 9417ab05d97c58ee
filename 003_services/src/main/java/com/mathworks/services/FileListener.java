package com.mathworks.services;

import java.util.EventListener;

/** 
 * Listener that is informed when a file is opened, changed, saved,
 * closed, renamed or deleted.
 */
public interface FileListener extends EventListener {
    /**
     * Called to inform file opened.
     * @param fe Event containing opened file.
     */
    public void fileOpened(FileEvent fe);
    
    /**
     * Called to inform file changed.
     * @param fe Event containing changed file.
     */
    public void fileChanged(FileEvent fe);
    
    /**
     * Called to inform file saved.
     * @param fe Event containing saved file.
     */
    public void fileSaved(FileEvent fe);
    
    /**
     * Called to inform file closed.
     * @param fe Event containing closed file.
     */
    public void fileClosed(FileEvent fe);
    
    /**
     * Called to inform file renamed.
     * @param fe Event containing the renamed file.
     */
    public void fileRenamed(FileEvent fe);

    /**
     * Called to inform file deleted.
     * @param fe Event containing deleted file.
     */
    public void fileDeleted(FileEvent fe);
}
