/*
 * Registry root entry that displays the name it was built with and returns itself as its data
 * object.
 */
package com.mathworks.services;

class ObjectRegistryEntryRoot extends ObjectRegistryEntry {

    private String fName;

    ObjectRegistryEntryRoot(String iName) {
        super(null, null, true);
        fName = iName;
    }

    public Object browseableDisplayObject() {
        return fName;
    }

    public Object browseableDataObject() {
        return this;
    }
}
