/*
 * Holds an OPC package's parts and relationships as the lists given to the constructor, and
 * exposes them as those lists, as fresh Object arrays, or as arrays of maps built by each
 * element's toMap.
 */
package com.mathworks.services.opc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OpcPackage {

    private List<OpcPart> fPartsList;
    private List<OpcRelationship> fRelationshipsList;


    /**
     * The lists are stored by reference, not copied; a null list makes the array and map methods
     * throw when iterating.
     */
    public OpcPackage(List<OpcPart> parts, List<OpcRelationship> relationships) {
        fPartsList = parts;
        fRelationshipsList = relationships;
    }

    public List<OpcPart> getParts() {
        return fPartsList;
    }

    public List<OpcRelationship> getRelationships() {
        return fRelationshipsList;
    }

    /**
     * Copies into a new list so each call returns a new array; no parts gives a length-zero array.
     */
    public Object[] getPartsAsArray() {
        List<OpcPart> list = new ArrayList<OpcPart>();
        for (OpcPart part : getParts()) {
            list.add(part);
        }
        return list.toArray();
    }

    public Object[] getRelationshipsAsArray() {
        List<OpcRelationship> list = new ArrayList<OpcRelationship>();
        for (OpcRelationship relationship : getRelationships()) {
            list.add(relationship);
        }
        return list.toArray();
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object>[] getPartsAsMap(OpcPackage pkg) {
        List<OpcPart> partsList = pkg.getParts();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (OpcPart part : partsList) {
            list.add(part.toMap());
        }
        return list.toArray(new Map[list.size()]);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object>[] getRelationshipsAsMap(OpcPackage pkg) {
        List<OpcRelationship> relationshipsList = pkg.getRelationships();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (OpcRelationship relationship : relationshipsList) {
            list.add(relationship.toMap());
        }
        return list.toArray(new Map[list.size()]);
    }
}
