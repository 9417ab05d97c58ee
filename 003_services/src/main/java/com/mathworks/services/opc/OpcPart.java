/*
 * Holds one part of an OPC package (content type, part URI, content bytes and optional
 * relationships) and converts it to and from the string-keyed maps used in messages. create stores
 * the map's content string as UTF-8 bytes, first replacing characters that are invisible or
 * illegal in XML when the type starts with application/. For image types the map content is a
 * base64 data URI: getContent decodes it to raw bytes, and toMap encodes raw bytes back into that
 * form.
 */
package com.mathworks.services.opc;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;


public class OpcPart {

    private final List<OpcRelationship> fRelationship;
    /**
     * Holds the UTF-8 bytes of the map's content string. For an image created from a data URI this
     * is the URI text, not the decoded image.
     */
    private final byte[] fContent;
    private final String fContentType;
    private final String fPartUri;

    private static final String CONTENT = "content"; //$NON-NLS-1$
    private static final String CONTENT_TYPE = "contentType"; //$NON-NLS-1$
    private static final String PART_URI = "partUri"; //$NON-NLS-1$
    private static final String RELATIONSHIP = "relationship"; //$NON-NLS-1$
    /**
     * Substituted for every character that encodeControlCharacters rejects.
     */
    private static final char REPLACEMENT_CHARACTER = '\uFFFD';
    private static final String START_WITH_CONTENT_TYPE = "application/"; //$NON-NLS-1$
    private static final String BASE64_PREFIX = "data:"; //$NON-NLS-1$
    private static final String IMAGE_PREFIX = "image/"; //$NON-NLS-1$
    private static final char UNICODE_SPACE = '\u200B'; // zero width space
    /**
     * Characters at or above this value, U+FFFE and U+FFFF, are replaced.
     */
    private static final int OUT_OF_RANGE_LIMIT = 65534;

    private OpcPart(String contentType, String partUri, byte[] content,
            List<OpcRelationship> relationship) {
        fContentType = contentType;
        fPartUri = partUri;
        fContent = content;
        fRelationship = relationship;
    }

    /**
     * Reads the contentType, partUri, content and relationship keys. A null relationship array
     * gives a part with no relationships.
     */
    public static OpcPart create(Map<String, Object> contentMap) {
        String contentString = (String)contentMap.get(CONTENT);
        String contentType = (String)contentMap.get(CONTENT_TYPE);
        // Control characters such as vertical tabulation can be illegal in XML, so they are
        // replaced with the replacement character.
        if (contentType.startsWith(START_WITH_CONTENT_TYPE)) {
            contentString = encodeControlCharacters(contentString);
        }
        byte[] contentByte = contentString.getBytes(StandardCharsets.UTF_8);
        return new OpcPart(contentType,
            (String)contentMap.get(PART_URI),
            contentByte,
            OpcRelationship.createWithMapArray((Map<String, Object>[])contentMap.get(RELATIONSHIP)));
    }

    /**
     * The parts array must not be null, unlike relationship arrays. Each map becomes one part, in
     * array order.
     */
    public static ArrayList<OpcPart> createWithMapArray(Map<String, Object>[] parts) {
        ArrayList<OpcPart> arrayList = new ArrayList<OpcPart>();
        for (Map<String, Object> part : parts) {
            arrayList.add(OpcPart.create(part));
        }
        return arrayList;
    }

    public String getPartName() {
        return fPartUri;
    }

    /**
     * Image content stored as a data URI is decoded from the text after the first comma, e.g.
     * data:image/png;base64,AAEC yields bytes 0, 1, 2. Image content without the data: prefix is
     * returned as stored, and other types are decoded and re-encoded as UTF-8.
     */
    public byte[] getContent() {
        String content = new String(fContent, StandardCharsets.UTF_8);
        byte[] decodedContent;
        if (fContentType.startsWith(IMAGE_PREFIX)) {
            if (!content.startsWith(BASE64_PREFIX)) {
                return fContent;
            }
            String base64String = content.substring(content.indexOf(',') + 1);
            decodedContent = Base64.decodeBase64(base64String.getBytes());
        } else {
            decodedContent = content.getBytes(StandardCharsets.UTF_8);
        }
        return decodedContent;
    }

    public String getContentType() {
        return fContentType;
    }

    /**
     * Returns null, not an empty array, for a part built without relationships.
     */
    public Object[] getRelationships() {
        if (fRelationship == null) {
            return null;
        }
        return fRelationship.toArray();
    }

    public Map<String, Object> toMap() {
        Map<String, Object> partMap = new HashMap<String, Object>();
        if (fRelationship == null) {
            partMap.put(RELATIONSHIP, null);
        } else {
            partMap.put(RELATIONSHIP, OpcRelationship.toMapArray(fRelationship));
        }
        String content = new String(fContent, StandardCharsets.UTF_8);
        // Content already starting with data:<own type>;base64, passes through unchanged, so a
        // part created from a map gives back the same string. Raw bytes 0, 1, 2 in an image/png
        // part become data:image/png;base64,AAEC.
        if (fContentType.startsWith(IMAGE_PREFIX)) {
            if (!content.startsWith(BASE64_PREFIX + fContentType + ";base64,")) { // not yet a base64
                                                                                  // data URI
                String base64Image = java.util.Base64.getEncoder().encodeToString(fContent);
                content = BASE64_PREFIX + fContentType + ";base64," + base64Image; //$NON-NLS-1$
            }
        }
        partMap.put(CONTENT, content);
        partMap.put(CONTENT_TYPE, fContentType);
        partMap.put(PART_URI, fPartUri);
        return partMap;
    }

    /**
     * Replaces with U+FFFD each UTF-16 unit that is an ISO control character other than newline,
     * carriage return or tab, that is U+FFFE or U+FFFF, or that is the zero-width space. For
     * example, a, vertical tab, b becomes a, U+FFFD, b. Null passes through as null.
     */
    private static String encodeControlCharacters(String str) {
        if (str == null) {
            return null;
        }
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char characterAtIndex = str.charAt(i);
            if (isCharacterNotVisible(characterAtIndex)) {
                strBuf.append(REPLACEMENT_CHARACTER);
            } else if (isCharacterOutOfRange(characterAtIndex)) {
                strBuf.append(REPLACEMENT_CHARACTER);
            } else if (isUnicodeSpace(characterAtIndex)) {
                strBuf.append(REPLACEMENT_CHARACTER);
            } else {
                strBuf.append(characterAtIndex);
            }
        }
        return strBuf.toString();
    }

    private static boolean isCharacterOutOfRange(char charAt) {
        return charAt >= OUT_OF_RANGE_LIMIT;
    }

    private static boolean isUnicodeSpace(char charAt) {
        return UNICODE_SPACE == charAt;
    }

    private static boolean isCharacterNotVisible(char charAt) {
        return Character.isISOControl(charAt) && charAt != '\n' && charAt != '\r' && charAt != '\t';
    }
}
