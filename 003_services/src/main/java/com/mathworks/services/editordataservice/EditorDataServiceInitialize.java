/*
 * Stores the manager returned by getInstance in a static field and calls its initialize method;
 * each call repeats both steps.
 */
package com.mathworks.services.editordataservice;

public class EditorDataServiceInitialize {

    private static EditorDataServiceManager EDITOR_DATA_SERVICE;
    
    public static void initialize() {

        EDITOR_DATA_SERVICE = EditorDataServiceManager.getInstance();
        EDITOR_DATA_SERVICE.initialize();
    }
}
