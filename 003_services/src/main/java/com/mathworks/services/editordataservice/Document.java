package com.mathworks.services.editordataservice;

import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Wraps a Swing PlainDocument together with its file path. Each instance registers a shutdown
 * listener in the constructor and holds it until dispose() is called.
 */
public class Document {

    private final javax.swing.text.Document fDocument;

    private String fUniqueId;
    private String fFilename;
    private String fLocation;
    private String fFilepath;

    private final List<DocumentListener> fListeners;
    private final List<FilepathListener> fFileListeners;

    private int fState;

    private final GlobalEventListener fShutdownListener;
    /**
     * Static, so a shutdown seen by any instance stops notification for every document. It is
     * volatile because the listener threads read it.
     */
    private static volatile boolean sShuttingDown = false;

    public Document(final String docUniqueId) {
        fDocument = new PlainDocument();
        fFilename = "";
        fLocation = "";
        fFilepath = "";
        fUniqueId = docUniqueId;
        fListeners = new LinkedList<DocumentListener>();
        fFileListeners = new LinkedList<FilepathListener>();

        fShutdownListener = createShutdownListener();

        GlobalEventManager.addListener("shutdown", fShutdownListener);
    }

    /**
     * Replace the document contents and state. The text is replaced in the current thread;
     * listeners are notified on a separate daemon thread.
     *
     * @param text the replacement text
     * @param state the document state
     */
    void replaceText(final String text, final int state) {
        try {
            // The whole content is replaced, not patched. If either call throws, fState keeps its
            // old value, but listeners are still notified below.
            fDocument.remove(0, fDocument.getLength());
            fDocument.insertString(0, text, null);
            fState = state;
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        // The snapshot is taken on the caller's thread so that adding or removing listeners during
        // the background loop cannot disturb the iteration.
        final List<DocumentListener> copyListeners = new ArrayList<DocumentListener>(fListeners);
        final Thread docChanges = new Thread(new Runnable() {
            public void run() {
                for (DocumentListener listener : copyListeners) {
                    // Checked before each listener, so a shutdown partway through skips the
                    // remaining listeners.
                    if (sShuttingDown) {
                        return;
                    }
                    listener.changed();
                }
            }
        }, "Document Listener Thread");
        // A daemon thread, so a pending notification never keeps the JVM alive.
        docChanges.setDaemon(true);
        docChanges.start();

    }

    void updatePath(final String filename, final String location) {
        fFilename = filename;
        fLocation = location;
        // Plain concatenation with no separator added, so location must end with one: "/tmp/" +
        // "a.m" gives "/tmp/a.m", but "/tmp" gives "/tmpa.m".
        fFilepath = fLocation + fFilename;

        final List<FilepathListener> copyListeners = new ArrayList<FilepathListener>(fFileListeners);

        // Unlike text changes, path listeners run synchronously on the caller's thread.
        for (FilepathListener listener : copyListeners) {
            if (sShuttingDown) {
                return;
            }
            listener.changed();
        }
    }

    /**
     * Creates listener to set boolean when we are shutting down
     */
    private GlobalEventListener createShutdownListener() {
        return new GlobalEventListener() {
            public void actionPerformed(final String name) {
                sShuttingDown = true;
            }
        };
    }

    /**
     * Add document edited listener
     *
     * @param listener The listener fired on edit
     */
    public void addDocumentChangeListener(final DocumentListener listener) {
        fListeners.add(listener);
    }

    /**
     * Remove document edited listener
     *
     * @param listener The listener
     */
    public void removeDocumentChangeListener(final DocumentListener listener){
        fListeners.remove(listener);
    }

    /**
     * Add a filepath change listener
     * @param listener The listener fired on filepath change
     */
    public void addFilepathChangeListener(final FilepathListener listener) {
        fFileListeners.add(listener);
    }

    /**
     * Remove filepath change listener
     *
     * @param listener The listener
     */
    public void removeFilepathChangeListener(final FilepathListener listener){
        fFileListeners.remove(listener);
    }

    /**
     * Get unique id
     *
     * @return The unique id
     */
    public String getUniqueId() {
        return fUniqueId;
    }

    /**
     * Get document state
     *
     * @return The state
     */
    public int getState() {
        return fState;
    }

    /**
     * get filename
     *
     * @return The filename
     */

    public String getFilename() {
        return fFilename;
    }

    /**
     * Get location
     *
     * @return The location
     */
    public String getLocation() {
        return fLocation;
    }

    /**
     * Get filepath includes both the file name and location
     *
     * @return The filepath
     */
    public String getFilepath() {
        return fFilepath;
    }

    /**
     * Get line count
     *
     * @return The number of lines
     */
    public int getNumberOfLines() {
        // PlainDocument always has at least one line element: empty text gives 1, "a\nb" gives 2,
        // and "a\n" also gives 2.
        return fDocument.getDefaultRootElement().getElementCount();
    }

    /**
     * Get the text
     *
     * @return The text
     */
    public String getText() {
        // An empty string is returned if reading fails.
        String text = "";
        try {
            text = fDocument.getText(0, fDocument.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Dispose resources
     */
    public void dispose() {
        // Only the shutdown registration is undone; the listener lists are left as they are.
        GlobalEventManager.removeListener("shutdown", fShutdownListener);
    }

    /**
     * The listener interface for change of text in document
     */
    public interface DocumentListener {
        void changed();
    }

    /**
     * The listener interface for change of filepath
     */
    public interface FilepathListener {
        void changed();
    }

}
