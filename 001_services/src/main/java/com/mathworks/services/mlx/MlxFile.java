package com.mathworks.services.mlx;

/**
 * Wraps a Live Script document and its output.
 */
public class MlxFile {
    
    private String fDocument;
    private String fOutput;

    public MlxFile(String documentFile, String outputFile) {
        this.fDocument = documentFile;
        this.fOutput = outputFile;
    }
    
    /**
     * Retrieve the document of the Live Script.
     * 
     * @return the document.
     */
    public String getDocument() {
        return fDocument;
    }

    /**
     * Retrieve the output of the Live Script.
     * 
     * @return the output.
     */
    public String getOutput() {
        return fOutput;
    }

}
