/*
 * Builds and reads the OPC packages behind live scripts and live functions. Parts and
 * relationships are first built as plain maps keyed by the public *_KEY constants and then turned
 * into OpcPart and OpcRelationship objects. A new package holds a document part, an output part
 * and any image parts. Package-level relationships point at the document (rId1) and output (rId2)
 * parts, while image relationships are stored on the document part itself. Image import numbers
 * images per file type to form /media/image<n>.<ext> targets, and the empty output part takes its
 * layout from an editor display setting. Reading works the other way: it fetches a part's content
 * by URI and pulls the code paragraphs out of the document XML with a namespace-aware parser and
 * XPath.
 */
package com.mathworks.services.mlx;

import com.mathworks.services.opc.OpcPackage;
import com.mathworks.services.opc.OpcPart;
import com.mathworks.services.opc.OpcRelationship;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.util.Log;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;


@SuppressWarnings("PMD.ExcessivePublicCount")
public class OpcUtils {
    /**
     * Supplies the localized summary and description texts for the live function template. Because
     * getBundle runs during class initialization, a missing bundle makes the whole class fail to
     * load, not just the template methods.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
            "com.mathworks.services.resources.RES_Services");
    private static final String GIF_TYPE = "gif";
    private static final String PARTS = "parts";
    private static final String RELATIONSHIPS = "relationships";

    /**
     * These keys name the entries of every part and relationship map built here and handed to
     * OpcPart.create or OpcRelationship.create. The same keys are used to read values back from
     * part.toMap().
     */
    public static final String PART_URI_KEY = "partUri";
    public static final String CONTENT_TYPE_KEY = "contentType";
    public static final String CONTENT_KEY = "content";
    public static final String RELATIONSHIP_KEY = "relationship";
    public static final String RELATIONSHIP_TYPE_KEY = "relationshipType";
    public static final String RELATIONSHIP_ID_KEY = "relationshipId";
    public static final String TARGET_KEY = "target";
    public static final String DOCUMENT_PART_URI = "/matlab/document.xml";

    private static final String DOCUMENT_CONTENT_TYPE = "application/vnd.mathworks.matlab.code.document+xml";
    private static final String OUTPUT_CONTENT_TYPE = "text/xml";
    private static final String OUTPUT_PART_URI = "/matlab/output.xml";
    private static final String DOCUMENTATION_PART_URI = "/documentation/doc.xml";
    private static final String IMAGE_RELATIONSHIP_TYPE =
            "http://schemas.mathworks.com/matlab/code/2013/relationships/image";
    private static final String DOCUMENT_RELATIONSHIP_TYPE =
            "http://schemas.mathworks.com/matlab/code/2013/relationships/document";
    private static final String OUTPUT_RELATIONSHIP_TYPE =
            "http://schemas.mathworks.com/matlab/code/2013/relationships/output";
    private static final String DOCUMENT_NAMESPACE_URI = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    private static final String DOCUMENT_NAMESPACE_TAG = "w";
    /**
     * The document and output relationships always get these fixed ids. Image relationships are
     * numbered separately, from BASE_RELATIONSHIP_ID plus the image's 1-based position, and live
     * on the document part.
     */
    private static final String DOCUMENT_RELATIONSHIP_ID = "rId1";
    private static final String OUTPUT_RELATIONSHIP_ID = "rId2";
    private static final String BASE_RELATIONSHIP_ID = "rId";
    private static final String BASE_PATH_URI = "/media/image";
    private static final String SLASH = "/";
    private static final String COLON = ":";

    /**
     * A single paragraph styled code whose run holds an empty CDATA. Whether or not the parser
     * keeps the empty CDATA node, getMATLABCode on this document returns "\n".
     */
    private static final String EMPTY_DOCUMENT = "<?xml version=\"1.0\" encoding=\"UTF-8\" " +
            "standalone=\"no\" ?><w:document xmlns:w=\""+DOCUMENT_NAMESPACE_URI+"\"><w:body>" +
            "<w:p><w:pPr><w:pStyle w:val=\"code\"/></w:pPr>" +
            "<w:r><w:t><![CDATA[]]></w:t></w:r></w:p></w:body></w:document>";
    /**
     * createLiveFunctionFileWithTemplate replaces the three $...$ placeholders. Summary and
     * description become plain text in two left-aligned text paragraphs, and the function text
     * goes inside the CDATA of a code paragraph.
     */
    private static final String FUNCTION_DOCUMENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "<w:document xmlns:w=\"" + DOCUMENT_NAMESPACE_URI + "\"><w:body>" +
            "<w:p><w:pPr><w:pStyle w:val=\"text\"/><w:jc w:val=\"left\"/></w:pPr>" +
            "<w:r><w:t>$FUNCTION_SUMMARY$</w:t></w:r></w:p>" +
            "<w:p><w:pPr><w:pStyle w:val=\"text\"/><w:jc w:val=\"left\"/></w:pPr>" +
            "<w:r><w:t>$FUNCTION_DESCRIPTION$</w:t></w:r></w:p>" +
            "<w:p><w:pPr><w:pStyle w:val=\"code\"/></w:pPr>" +
            "<w:r><w:t><![CDATA[$FUNCTION_TEXT$]]></w:t></w:r></w:p>" +
            "</w:body></w:document>";
    /**
     * The %s is filled with "code" or "document" by getEmptyOutput. The output and region arrays
     * start empty, with evaluation state manual.
     */
    private static final String EMPTY_OUTPUT = "<?xml version=\"1.0\" encoding=\"UTF-8\" " +
            "standalone=\"no\" ?><embeddedOutputs><metaData><evaluationState>manual</evaluationState>" +
            "<layoutState>%s</layoutState><outputStatus>ready</outputStatus></metaData>" +
            "<outputArray type=\"array\"/><regionArray type=\"array\"/></embeddedOutputs>";

    /**
     * Compared with the editor's DefaultView setting; only an exact match selects the inline
     * layout.
     */
    private static final String INLINE_VIEW_SETTING_VALUE = "document";
    private static final String OUTPUT_XML_ON_RIGHT_VIEW = "code";
    private static final String OUTPUT_XML_INLINE_VIEW = "document";

    private OpcUtils() {}


    /**
     * Gives XPath a fixed prefix-to-URI table, so the expressions in getMATLABCodeFromXML can use
     * the w: prefix whatever prefix the parsed file declares.
     */
    private static class DocumentNameSpaceResolver implements NamespaceContext {

        private final Map<String, String> fPrefMap = new HashMap<>();

        public DocumentNameSpaceResolver(Map<String, String> map) {
            fPrefMap.putAll(map);
        }

        @Override
        public String getNamespaceURI(String prefix) {
            // Returns null for any prefix not in the table; getMATLABCodeFromXML registers only
            // "w".
            return fPrefMap.get(prefix);
        }

        @Override
        public String getPrefix(String namespaceURI) {
            // XPath evaluation here only needs prefix-to-URI lookups, so the reverse lookups are
            // unsupported.
            throw new UnsupportedOperationException();
        }

        @Override
        public Iterator getPrefixes(String namespaceURI) {
            throw new UnsupportedOperationException();
        }
    }

    /***
     * Marshall input to OPC format
     */
    public static OpcPart createOpcPartForDocument(String content,
                                                    Map<String, Object>[] relationshipsMap) {
        // The relationship array belongs to the document part, for example the image links built
        // by createImageRelationship.
        Map<String, Object> map = new HashMap<>();
        map.put(PART_URI_KEY, DOCUMENT_PART_URI);
        map.put(CONTENT_TYPE_KEY, DOCUMENT_CONTENT_TYPE);
        map.put(CONTENT_KEY, content);
        map.put(RELATIONSHIP_KEY, relationshipsMap);
        return OpcPart.create(map);
    }

    public static OpcPart createOpcPartForOutput(String content, Map<String, Object>[] relationshipsMap) {
        Map<String, Object> map = new HashMap<>();
        map.put(PART_URI_KEY, OUTPUT_PART_URI);
        map.put(CONTENT_TYPE_KEY, OUTPUT_CONTENT_TYPE);
        map.put(CONTENT_KEY, content);
        map.put(RELATIONSHIP_KEY, relationshipsMap);
        return OpcPart.create(map);
    }

    /**
     * Same map as createOpcPartForDocument builds, but left unwrapped so callers such as
     * createOpcPackage and ModifyDocumentInOpcPackage decide when to call OpcPart.create.
     */
    public static Map<String, Object> toDocumentPartMap(String content, Map<String, Object>[] relationshipsMap) {
        Map<String, Object> map = new HashMap<>();
        map.put(PART_URI_KEY, DOCUMENT_PART_URI);
        map.put(CONTENT_TYPE_KEY, DOCUMENT_CONTENT_TYPE);
        map.put(CONTENT_KEY, content);
        map.put(RELATIONSHIP_KEY, relationshipsMap);
        return map;
    }

    public static Map<String, Object> toOutputPartMap(String content, Map<String, Object>[] relationshipsMap) {
        Map<String, Object> map = new HashMap<>();
        map.put(PART_URI_KEY, OUTPUT_PART_URI);
        map.put(CONTENT_TYPE_KEY, OUTPUT_CONTENT_TYPE);
        map.put(CONTENT_KEY, content);
        map.put(RELATIONSHIP_KEY, relationshipsMap);
        return map;
    }

    /**
     * General form of the two part factories above, for any URI and content type.
     */
    public static OpcPart createOpcPart(String partUri, String contentType, String content,Map<String, Object>[] relationshipsMap) {
        Map<String, Object> map = new HashMap<>();
        map.put(PART_URI_KEY, partUri);
        map.put(CONTENT_TYPE_KEY, contentType);
        map.put(CONTENT_KEY,content);
        map.put(RELATIONSHIP_KEY, relationshipsMap);
        return OpcPart.create(map);
    }

    /**
     * createImageRelationship uses this to produce entries such as type IMAGE_RELATIONSHIP_TYPE,
     * id "rId3", target "/media/image2.png".
     */
    public static Map<String,Object> toOpcRelationshipMap(String type, String id, String target) {
        Map<String, Object> map = new HashMap<>();
        map.put(RELATIONSHIP_TYPE_KEY, type);
        map.put(TARGET_KEY, target);
        map.put(RELATIONSHIP_ID_KEY, id);
        return map;
    }

    /**
     * Unlike the other part builders, this stores a single relationship map rather than an array.
     * The import methods pass null, and createOpcPackage reads only the URI, type and content from
     * these maps.
     */
    public static Map<String,Object> toOpcPartMap(String path, String type, String content, Map<String,Object> relationshipMap) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(PART_URI_KEY, path);
        map.put(CONTENT_TYPE_KEY, type);
        map.put(CONTENT_KEY, content);
        map.put(RELATIONSHIP_KEY, relationshipMap);
        return map;
    }

    public static OpcRelationship createOpcRelationshipForDocument() {
        Map<String, Object> map = new HashMap<>();
        map.put(RELATIONSHIP_TYPE_KEY, DOCUMENT_RELATIONSHIP_TYPE);
        map.put(TARGET_KEY, DOCUMENT_PART_URI);
        map.put(RELATIONSHIP_ID_KEY, DOCUMENT_RELATIONSHIP_ID);
        return OpcRelationship.create(map);
    }

    public static OpcRelationship createOpcRelationshipForOutput() {
        Map<String, Object> map = new HashMap<>();
        map.put(RELATIONSHIP_TYPE_KEY, OUTPUT_RELATIONSHIP_TYPE);
        map.put(TARGET_KEY, OUTPUT_PART_URI);
        map.put(RELATIONSHIP_ID_KEY, OUTPUT_RELATIONSHIP_ID);
        return OpcRelationship.create(map);
    }

    /**
     * Scans every part without stopping early, so if several parts share the URI the last one
     * wins. Returns "" when no part matches, and otherwise the CONTENT_KEY value exactly as
     * stored.
     */
    public static String getContentFromPartUri(OpcPackage opcPackage, String partUri) {
        List<OpcPart> parts = opcPackage.getParts();
        String base64EncodedDoc = "";
        for (OpcPart part : parts) {
            if (part.getPartName().equals(partUri)) {
                Map<String, Object> map = part.toMap();
                base64EncodedDoc = (String) map.get(CONTENT_KEY);
            }
        }
        return base64EncodedDoc;
    }

    public static String getDocumentationFromOpcPackage(OpcPackage opcPackage) {
        return getContentFromPartUri(opcPackage,DOCUMENTATION_PART_URI);
    }


    public static String getDocumentPartUri() {
        return DOCUMENT_PART_URI;
    }

    /**
     * A case-insensitive substring test, so any URI containing "media" anywhere, such as
     * "/Media/x.png", counts as an image.
     */
    public static boolean isImagePartUri(String partUri) {
        return partUri.toLowerCase().contains("media");
    }

    /**
     * Same substring rule as isImagePartUri, applied to "mathml".
     */
    public static boolean isEquationPartUri(String partUri) {
        return partUri.toLowerCase().contains("mathml");
    }

    public static String getImageRelationshipType() {
        return IMAGE_RELATIONSHIP_TYPE;
    }

    public static String getOutputPartUri() {
        return OUTPUT_PART_URI;
    }

    /**
     * Each entry is a path or address whose text after the last '.' is taken as the type. For
     * "pics/photo.png" the type is "png" and the content type is "image/png". With no dot,
     * lastIndexOf gives -1 and the whole string becomes the type. The stored part content is the
     * path string itself, not the image bytes.
     */
    public static OpcPackage createOpcPackageForImportWithWebImages(String content, List<String> images) {
        Map<String, Object>[] partsMapArray = new Map[images.size()];
        Map<String, Object>[] imageRelationshipsArray = new Map[images.size()];
        Map<String, Integer> imagesTypeMap = new HashMap<>();
        for(int i=0; i < images.size(); i++) {
            // Find the file type of the image
            String filePath = images.get(i) ;
            String imageType = filePath.substring(filePath.lastIndexOf('.') + 1);
            String contentType = "image/" + imageType;
             // Generate a new relationship Id
            updateImageTypeMap(imagesTypeMap, imageType);
            // The relationship id comes from the overall position i+1, while the file number comes
            // from the per-type count just updated.
            Map<String, Object> imageRelationship = createImageRelationship(i+1, imageType, imagesTypeMap.get(imageType));
            imageRelationshipsArray[i] = imageRelationship;
            Map partMap = toOpcPartMap((String) imageRelationship.get(TARGET_KEY),contentType, filePath, null);
            partsMapArray[i] = partMap;
        }
        return createOpcPackage(content, partsMapArray, imageRelationshipsArray);
    }

    /**
     * Replaces the document part's content and keeps that part's relationships, such as image
     * links. All other parts and the package relationships are carried over. Matching parts are
     * removed through the iterator so the list is not modified while it is being walked. If no
     * document part exists, the new one gets null relationships. The rebuilt document part is
     * appended at the end of the part list.
     */
    public static OpcPackage ModifyDocumentInOpcPackage(OpcPackage opcPackage, String content){
        List<OpcPart> newParts = opcPackage.getParts();
        List<OpcRelationship> newRelationShips = opcPackage.getRelationships();
        Map<String, Object>[] imageRelationships = null;
        for (Iterator<OpcPart> iter = newParts.iterator(); iter.hasNext(); ) {
            OpcPart part = iter.next();
            if (Objects.equals(part.getPartName(), getDocumentPartUri())) {
                imageRelationships = (Map<String, Object>[]) part.toMap().get(RELATIONSHIP_KEY);
                iter.remove();
            }
        }
        newParts.add(OpcPart.create(toDocumentPartMap(content, imageRelationships)));
        return new OpcPackage(newParts, newRelationShips);
    }

    /**
     * Each entry is a data URI. For "data:image/png;base64,iVBOR..." the content type is the text
     * between the first ':' and ";base64", here "image/png", and the type is "png". The whole data
     * URI is stored as the part content. An entry without ";base64" makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static OpcPackage createOpcPackageForImport(String content, List<String> images) {
        Map<String, Object>[] partsMapArray = new Map[images.size()];
        Map<String, Object>[] imageRelationshipsArray = new Map[images.size()];
        Map<String, Integer> imagesTypeMap = new HashMap<>();
        for(int i=0; i<images.size(); i++) {
            // Find the file type of the image
            String imageData = images.get(i);
            String contentType = imageData.substring(imageData.indexOf(COLON) + 1, imageData.indexOf(";base64"));
            String imageType = contentType.substring(contentType.indexOf(SLASH) + 1);
            // Generate a new relationship Id
            updateImageTypeMap(imagesTypeMap, imageType);
            // For inputs png, jpeg, png the results are rId1 /media/image1.png, rId2
            // /media/image1.jpeg, and rId3 /media/image2.png.
            Map<String, Object> imageRelationship = createImageRelationship(i + 1, imageType, imagesTypeMap.get(imageType));
            imageRelationshipsArray[i] = imageRelationship;
            Map partMap = toOpcPartMap((String) imageRelationship.get(TARGET_KEY), contentType, imageData, null);
            partsMapArray[i] = partMap;
        }
        return createOpcPackage(content, partsMapArray, imageRelationshipsArray);
    }

    /**
     * Uses an empty output part whose layout comes from the current editor setting.
     */
    public static OpcPackage createOpcPackage(String document,
                                              Map<String, Object>[] imageParts,
                                              Map<String, Object>[] imageRelationship) {
        return createOpcPackage(document, getEmptyOutput(), imageParts, imageRelationship);
    }

    /**
     * newId numbers relationships across all images, while uniqueImageNumber numbers files within
     * one extension, so targets never collide between types or within a type.
     */
    private static Map<String, Object> createImageRelationship(int newId, String extension, int uniqueImageNumber) {
        // Create a new RelationshipId
        String id = BASE_RELATIONSHIP_ID + newId;
        return toOpcRelationshipMap(getImageRelationshipType(),
                id,
                BASE_PATH_URI + uniqueImageNumber + "." + extension);
    }

    /**
     * Must run before createImageRelationship for the same type, so the count it reads is at least
     * 1.
     */
    private static void updateImageTypeMap(Map<String, Integer> imagesTypeMap, String imageType) {
        if(imagesTypeMap.containsKey(imageType)) {
            int newCount = imagesTypeMap.get(imageType);
            newCount++;
            imagesTypeMap.put(imageType, newCount);
        } else {
            imagesTypeMap.put(imageType, 1);
        }
    }

    /**
     * Parts are added in a fixed order: document, output, then images. Only the document and
     * output relationships go on the package; the image relationships are attached to the document
     * part. The asserts only take effect when assertions are enabled with -ea.
     */
    public static OpcPackage createOpcPackage(String document,
                                              String output,
                                              Map<String, Object>[] imageParts,
                                              Map<String, Object>[] imageRelationship) {
        List<OpcPart> parts = new ArrayList<>();
        List<OpcRelationship> relationships = new ArrayList<>();
        assert document != null : "Document cannot be null";
        assert output != null : "Output cannot be null";
        //insert document Part and Relationship
        OpcPart documentPart = OpcPart.create(toDocumentPartMap(document, imageRelationship));
        OpcRelationship opcDocRelationship = createOpcRelationshipForDocument();
        parts.add(documentPart);
        relationships.add(opcDocRelationship);

        //insert output Part and Relationship
        OpcPart outputPart = OpcPart.create(toOutputPartMap(output, null));
        OpcRelationship opcOutputRelationship = createOpcRelationshipForOutput();
        parts.add(outputPart);
        relationships.add(opcOutputRelationship);

        //insert all the image parts
        if (imageParts != null) {
            List<OpcPart> opcImageParts = new ArrayList<>();
            // Each image map must hold String values for URI, content type and content; any other
            // type throws ClassCastException. Image parts are created without relationships.
            for (Map<String, Object> imagePart : imageParts) {
                opcImageParts.add(createOpcPart((String) imagePart.get(PART_URI_KEY), (String) imagePart.get(CONTENT_TYPE_KEY)
                        , (String) imagePart.get(CONTENT_KEY), null));
            }
            parts.addAll(opcImageParts);
        }
        return new OpcPackage(parts, relationships);
    }

    /**
     * The new package contains one empty code paragraph and an empty output part.
     */
    public static OpcPackage createEmptyLiveScriptFile(){
        return createOpcPackage(EMPTY_DOCUMENT, getEmptyOutput(),null, null);
    }

    private static String getEmptyOutput()  {
        String layoutState = OUTPUT_XML_ON_RIGHT_VIEW;
        try {
            // Any failure, including a missing setting, is logged and leaves the layout at "code".
            if (SettingUtils.getSetting(SettingUtils.getSettingPath("matlab", "editor", "displaysettings"),
                    String.class, "DefaultView").get().equals(INLINE_VIEW_SETTING_VALUE)) {
                layoutState = OUTPUT_XML_INLINE_VIEW;
            }
        }catch(Exception ex) {
            Log.logException(ex);
        }
        return String.format(EMPTY_OUTPUT, layoutState);
    }

    private static String getFunctionSummary() {
        return BUNDLE.getString("Template.LiveFunction.Summary");
    }

    private static String getFunctionDescription() {
        return BUNDLE.getString("Template.LiveFunction.Description");
    }

    /**
     * String.replace substitutes literally rather than by regex, and inserts each text as is,
     * without XML escaping. The summary and description are fetched from the bundle on every call.
     */
    public static OpcPackage createLiveFunctionFileWithTemplate(String functionText) {
        String functionTxtCdata = FUNCTION_DOCUMENT.replace("$FUNCTION_SUMMARY$", getFunctionSummary());
        functionTxtCdata = functionTxtCdata.replace("$FUNCTION_DESCRIPTION$", getFunctionDescription());
        functionTxtCdata = functionTxtCdata.replace("$FUNCTION_TEXT$", functionText);
        return createOpcPackage(functionTxtCdata, getEmptyOutput(), null, null);
    }

    /**
     * Gives a two-entry map with "parts" and "relationships", each in the map form produced by
     * OpcPackage.
     */
    public static Map<String, Object> convertOpcPackageToMap(OpcPackage opcPkg) {
        Map<String, Object> map = new HashMap<>();
        map.put(PARTS, OpcPackage.getPartsAsMap(opcPkg));
        map.put(RELATIONSHIPS, OpcPackage.getRelationshipsAsMap(opcPkg));
        return map;
    }
    /**
     * Returns the image as a data URI, or "" if it cannot be read. GIF files are encoded from
     * their raw bytes without decoding. Other formats are decoded and then re-encoded in the
     * format named by the first ImageIO reader that recognizes the file.
     */
    public static String getBase64Image(final File path){
        ImageInputStream iis = null;
        try{
            String base64Encoded;
            String formatExtension;
            String fileExt = FilenameUtils.getExtension(path.getName());
            // Only this comparison is lowercased; the extension keeps its case in the URI, so
            // "a.GIF" gives "data:image/GIF;base64,...".
            if(fileExt.toLowerCase().equals(GIF_TYPE)){
                formatExtension = fileExt ;
                base64Encoded = getBase64Encoded(formatExtension, Files.readAllBytes(path.toPath()));
            }
            else{
                iis = ImageIO.createImageInputStream(path);
                Iterator<ImageReader> it = ImageIO.getImageReaders(iis);
                // next() throws NoSuchElementException when no reader recognizes the file; the
                // catch below turns that into "".
                ImageReader reader = it.next();
                formatExtension = reader.getFormatName();
                // ImageIO.read returns null for unreadable input, and passing null to
                // ImageIO.write then throws IllegalArgumentException, which is also caught.
                BufferedImage img = ImageIO.read(path);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, formatExtension, out);
                base64Encoded = getBase64Encoded(formatExtension, out.toByteArray());
            }
            return base64Encoded;
        } catch (IOException | NoSuchElementException | IllegalArgumentException e) {
            return "";
        }
        finally {
            // The stream is opened only on the non-GIF path. Errors while closing it are ignored
            // so they cannot replace the result.
            if (iis != null) {
                try {
                    iis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * ("png", bytes) gives "data:image/png;base64," followed by the standard Base64 of the bytes.
     */
    private static String getBase64Encoded(String formatExtension, byte[] bytes) {
        return "data:image/" + formatExtension + ";base64," + Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Returns the code paragraphs of the document part as text. When the package has no document
     * part the content is "", and parsing it throws SAXException.
     */
    public static String getMATLABCode(OpcPackage opcPackage) throws ParserConfigurationException, IOException,
            SAXException, XPathExpressionException {
        return getMATLABCodeFromXML(getContentFromPartUri(opcPackage, getDocumentPartUri()));
    }

    private static String getMATLABCodeFromXML(String xmlDocStr) throws ParserConfigurationException, IOException,
            SAXException, XPathExpressionException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for the w:-prefixed XPath below to match elements by
        // namespace URI.
        dbf.setNamespaceAware(true);
        // Do not resolve external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        // The document string is always encoded as UTF-8 before parsing.
        org.w3c.dom.Document doc = db.parse(new InputSource(new ByteArrayInputStream(xmlDocStr.getBytes("utf-8"))));
        XPath xPath = XPathFactory.newInstance().newXPath();
        Map<String, String> namespaceMap = new HashMap<String, String>() {
            {
                put(DOCUMENT_NAMESPACE_TAG, DOCUMENT_NAMESPACE_URI);
            }
        };
        DocumentNameSpaceResolver documentNameSpaceResolver = new DocumentNameSpaceResolver(namespaceMap);
        xPath.setNamespaceContext(documentNameSpaceResolver);
        // Evaluated from the Document node, so the root must be w:document in the WordprocessingML
        // namespace. Only paragraphs whose style value is 'code' are selected, so text paragraphs
        // are skipped.
        String expression = "w:document/w:body/w:p[w:pPr[w:pStyle[@w:val='code']]]"; /*Fetch the MATLAB Code part*/
        XPathExpression xPathExpression = xPath.compile(expression);
        NodeList matlabCodeNodes = (NodeList) xPathExpression.evaluate(doc, XPathConstants.NODESET);
        StringBuffer matlabCode = new StringBuffer("");
        // Each paragraph adds its text plus a newline, so code paragraphs "a=1" and "b=2" give
        // "a=1\nb=2\n", and no paragraphs give "".
        for(int i=0; i<matlabCodeNodes.getLength(); i++) {
            Element paragraph = (Element) matlabCodeNodes.item(i);
            // getElementsByTagName matches the qualified name, so this finds runs only if the file
            // uses the literal prefix "w". Only the first run of each paragraph is read.
            Element cData = (Element) paragraph.getElementsByTagName("w:t").item(0);
            String data = getCharacterDataFromElement(cData);
            matlabCode.append(data);
            matlabCode.append("\n");
        }
        return String.valueOf(matlabCode);
    }

    /**
     * Reads only the first child. A text or CDATA node yields its data, and an empty element or a
     * first child that is not character data yields "". Text split across several nodes
     * contributes only its first piece.
     */
    private static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }
}
