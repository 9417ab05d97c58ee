/*
 * Holds an editor document's text in a Swing PlainDocument, along with an integer state and a
 * unique id. Package code calls replaceText to swap in new content, after which every registered
 * listener is told, even if the swap fails. Callers then read back the text, the state and the
 * line count.
 */
package com.mathworks.services.editordataservice;

import java.util.LinkedList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Api for editor documents
 * 
 */
public class Document {

    public interface DocumentListener {
        public void changed();
    }
        
    private int fState;
    private final javax.swing.text.Document fDocument = new PlainDocument();
    private String fUniqueId;
    private final List<DocumentListener> fListeners = new LinkedList<>();
    
    public Document(final String id) {
        fUniqueId = id;
    }
    
    /**
     * Clears all existing content before inserting, so the result equals the given text; state
     * changes only if both steps succeed.
     */
    void replaceText(final String text, final int state) {
        try {
            fDocument.remove(0, fDocument.getLength());
            fDocument.insertString(0, text, null);
            fState = state;
        } catch (final BadLocationException e) {
            e.printStackTrace();
        }
        for (final DocumentListener listener : fListeners) {
            listener.changed();
        }
    }
    
    public void addDocumentChangeListener(DocumentListener listener) {
        fListeners.add(listener);
    }
    
    public void removeDocumentChangeListener(DocumentListener listener) {
        fListeners.remove(listener);
    }
    
    public String getUniqueId() {
        return fUniqueId;
    }
    
    public int getState() {
        return fState;
    }
    
    public int getNumberOfLines() {
        // Counts the root element's children, which are lines in a plain document, so empty text
        // still reports one line.
        return fDocument.getDefaultRootElement().getElementCount();
    }
    
    public String getText() {
        try {
            return fDocument.getText(0, fDocument.getLength());
        } catch (final BadLocationException ex) {
            ex.printStackTrace();
        }
        // Reached only when reading the text fails.
        return "";
    }
    
}
