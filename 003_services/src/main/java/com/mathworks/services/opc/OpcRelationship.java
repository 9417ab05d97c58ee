/*
 * Holds one OPC relationship as four strings and converts it to and from maps keyed
 * relationshipType, relationshipId, target and targetMode, the form used in messages and nested in
 * OpcPart maps.
 */
package com.mathworks.services.opc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpcRelationship {

    /**
     * Assigned only in the constructor; the class has getters but no setters.
     */
    private String fRelationshipType;
    private String fTarget;
    private String fTargetMode;
    private String fRelationshipId;

    private static final String RELATIONSHIP_TYPE = "relationshipType"; //$NON-NLS-1$
    private static final String TARGET = "target"; //$NON-NLS-1$
    private static final String TARGET_MODE = "targetMode"; //$NON-NLS-1$
    private static final String RELATIONSHIP_ID = "relationshipId"; //$NON-NLS-1$

    private OpcRelationship(String relationshipType, String relationshipId,
                            String target, String targetMode) {
        fRelationshipType = relationshipType;
        fRelationshipId = relationshipId;
        fTarget = target;
        fTargetMode = targetMode;
    }

    /**
     * A missing or null targetMode becomes the empty string, so toMap never emits null for it. The
     * other three keys are copied as found, null included.
     */
    public static OpcRelationship create(final Map<String, Object> relationshipMap) {
        String targetMode = ""; //$NON-NLS-1$
        if(relationshipMap.get(TARGET_MODE) != null) {
            targetMode = (String)relationshipMap.get(TARGET_MODE);
        }
        return new OpcRelationship((String)relationshipMap.get(RELATIONSHIP_TYPE),
            (String)relationshipMap.get(RELATIONSHIP_ID),
            (String)relationshipMap.get(TARGET),
            targetMode);
    }

    public String getRelationshipType() {
        return fRelationshipType;
    }
    
    public String getRelationshipId() {
        return fRelationshipId;
    }
    
    public String getTarget() {
        return fTarget;
    }
    
    public String getTargetMode() {
        return fTargetMode;
    }
    
    /**
     * A null array gives null rather than an empty list, which OpcPart keeps as a part with no
     * relationships.
     */
    public static ArrayList<OpcRelationship> createWithMapArray(final Map<String, Object>[] relationships) {
        if (relationships == null) {
            return null;
        }
        ArrayList<OpcRelationship> arrayList = new ArrayList<OpcRelationship>();
        for (Map<String, Object> relationship : relationships) {
            arrayList.add(OpcRelationship.create(relationship));
        }
        return arrayList;
    }

    /**
     * Always emits all four keys, whatever their values.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> relationshipMap = new HashMap<String, Object>();
        
        relationshipMap.put(RELATIONSHIP_ID, fRelationshipId);
        relationshipMap.put(RELATIONSHIP_TYPE, fRelationshipType);
        relationshipMap.put(TARGET, fTarget);
        relationshipMap.put(TARGET_MODE, fTargetMode);
        
        return relationshipMap;
    }
    
    /**
     * Produces one map per relationship, in list order. The list must not be null, because its
     * size is read first.
     */
    public static Map<String, Object>[] toMapArray(List<OpcRelationship> relationList) {
        @SuppressWarnings("unchecked")
        Map<String, Object> contentArray[] = new Map[relationList.size()];
        
        int ix = 0;
        for (OpcRelationship r : relationList) {
            contentArray[ix++] = r.toMap();
        }
        
        return contentArray;
    }
}
