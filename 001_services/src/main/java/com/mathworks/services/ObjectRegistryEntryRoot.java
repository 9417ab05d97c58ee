/*
 * Root entry that passes nulls and true to the base entry, displays the name it was built with,
 * and returns itself as its data.
 */
package com.mathworks.services;

class ObjectRegistryEntryRoot extends ObjectRegistryEntry
{
    private String fName;

    ObjectRegistryEntryRoot(String name)
    {
        super(null, null, true);
        fName = name;
    }

    public Object browseableDisplayObject()
    {
        return fName;
    }

    public Object browseableDataObject()
    {
        return this;
    }
}
