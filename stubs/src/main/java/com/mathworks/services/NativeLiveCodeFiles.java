/*
 * Stand-in for the live-code file functions of MATLAB's native library "nativeservices", Java side:
 * stubs/native/nativeservices.c hands the natives of MlxFileUtils, OpcFileUtils and FilePathUtils on
 * to the static methods of the same name here. An .mlx file is an OPC package, a zip holding
 * [Content_Types].xml, _rels/.rels, the parts (matlab/document.xml, matlab/output.xml, media/...) and
 * each part's relationships in <dir>/_rels/<name>.rels.
 */
package com.mathworks.services;

import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.services.opc.OpcPackage;
import com.mathworks.services.opc.OpcPart;
import com.mathworks.services.opc.OpcRelationship;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class NativeLiveCodeFiles {

    private static final String CONTENT_TYPES = "[Content_Types].xml";
    private static final String RELS_TYPE = "application/vnd.openxmlformats-package.relationships+xml";
    private static final String TYPES_NS = "http://schemas.openxmlformats.org/package/2006/content-types";
    private static final String RELS_NS = "http://schemas.openxmlformats.org/package/2006/relationships";
    private static final String W_NS = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

    private NativeLiveCodeFiles() {
    }

    // ---- packages

    static void nativeWriteLiveCodeFile(String path, OpcPackage pkg) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            StringBuilder types = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Types xmlns=\"" + TYPES_NS
                + "\"><Default Extension=\"rels\" ContentType=\"" + RELS_TYPE + "\"/>");
            for (OpcPart part : pkg.getParts()) {
                types.append("<Override PartName=\"").append(escape(part.getPartName()))
                    .append("\" ContentType=\"").append(escape(part.getContentType())).append("\"/>");
            }
            put(zip, CONTENT_TYPES, types.append("</Types>").toString().getBytes(StandardCharsets.UTF_8));
            put(zip, "_rels/.rels", relationships(pkg.getRelationshipsAsArray()));
            for (OpcPart part : pkg.getParts()) {
                String name = part.getPartName().substring(1);
                put(zip, name, part.getContent());
                if (part.getRelationships() != null) {
                    put(zip, relsName(name), relationships(part.getRelationships()));
                }
            }
        }
    }

    static OpcPackage nativeReadLiveCodeFile(String path) throws IOException {
        try (ZipFile zip = new ZipFile(path)) {
            Element typesRoot = parse(zip, CONTENT_TYPES);
            Map<String, String> overrides = contentTypes(typesRoot, "Override", "PartName");
            Map<String, String> defaults = contentTypes(typesRoot, "Default", "Extension");
            List<OpcPart> parts = new ArrayList<>();
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (name.equals(CONTENT_TYPES) || name.endsWith(".rels") || entry.isDirectory()) {
                    continue;
                }
                String partUri = "/" + name;
                String type = overrides.getOrDefault(partUri.toLowerCase(Locale.ROOT), defaults.getOrDefault(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT), "application/octet-stream"));
                byte[] bytes = zip.getInputStream(entry).readAllBytes();
                Map<String, Object> part = new HashMap<>();
                part.put(OpcUtils.PART_URI_KEY, partUri);
                part.put(OpcUtils.CONTENT_TYPE_KEY, type);
                part.put(OpcUtils.CONTENT_KEY, type.startsWith("image/")
                    ? "data:" + type + ";base64," + Base64.getEncoder().encodeToString(bytes)
                    : new String(bytes, StandardCharsets.UTF_8));
                String rels = relsName(name);
                part.put(OpcUtils.RELATIONSHIP_KEY, zip.getEntry(rels) == null ? null : readRelationships(zip, rels));
                parts.add(OpcPart.create(part));
            }
            List<OpcRelationship> relationships = new ArrayList<>();
            if (zip.getEntry("_rels/.rels") != null) {
                for (Map<String, Object> r : readRelationships(zip, "_rels/.rels")) {
                    relationships.add(OpcRelationship.create(r));
                }
            }
            return new OpcPackage(parts, relationships);
        }
    }

    // ---- plain code

    static void nativeWriteMlxFile(String path, String code) throws IOException {
        String document = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?><w:document xmlns:w=\"" + W_NS
            + "\"><w:body><w:p><w:pPr><w:pStyle w:val=\"code\"/></w:pPr><w:r><w:t><![CDATA[" + code
            + "]]></w:t></w:r></w:p></w:body></w:document>";
        nativeWriteLiveCodeFile(path, OpcUtils.createOpcPackage(document, null, null));
    }

    static String nativeReadMlxFile(String path) throws IOException {
        List<String> code = new ArrayList<>();
        for (String[] paragraph : paragraphs(path)) {
            if ("code".equals(paragraph[0])) {
                code.add(paragraph[1]);
            }
        }
        return String.join("\n", code);
    }

    static boolean nativeIsPlainCode(String path) throws IOException {
        for (String[] paragraph : paragraphs(path)) {
            if (!"code".equals(paragraph[0])) {
                return false;
            }
        }
        return true;
    }

    static String nativeGetCanonicalPathForFilePath(String path) throws IOException {
        return new File(path).getCanonicalPath();
    }

    /** @return {style, text} of each paragraph of the document part */
    private static List<String[]> paragraphs(String path) throws IOException {
        OpcPackage pkg = nativeReadLiveCodeFile(path);
        String xml = OpcUtils.getContentFromPartUri(pkg, OpcUtils.DOCUMENT_PART_URI);
        Element body = parse(xml.getBytes(StandardCharsets.UTF_8));
        NodeList ps = body.getElementsByTagNameNS(W_NS, "p");
        List<String[]> result = new ArrayList<>();
        for (int i = 0; i < ps.getLength(); i++) {
            Element p = (Element) ps.item(i);
            NodeList style = p.getElementsByTagNameNS(W_NS, "pStyle");
            NodeList texts = p.getElementsByTagNameNS(W_NS, "t");
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < texts.getLength(); j++) {
                text.append(texts.item(j).getTextContent());
            }
            result.add(new String[] {style.getLength() == 0 ? "" : ((Element) style.item(0)).getAttributeNS(W_NS, "val"),
                text.toString()});
        }
        return result;
    }

    // ---- XML and zip helpers

    /** @return the ContentType of each <b>tag</b> entry of [Content_Types].xml by its <b>key</b>, in lower case */
    private static Map<String, String> contentTypes(Element types, String tag, String key) {
        Map<String, String> result = new HashMap<>();
        NodeList entries = types.getElementsByTagNameNS("*", tag);
        for (int i = 0; i < entries.getLength(); i++) {
            Element e = (Element) entries.item(i);
            result.put(e.getAttribute(key).toLowerCase(Locale.ROOT), e.getAttribute("ContentType"));
        }
        return result;
    }

    /** @return the zip entry of the relationships of the part in entry <b>name</b>: dir/_rels/file.rels */
    private static String relsName(String name) {
        int slash = name.lastIndexOf('/');
        return name.substring(0, slash + 1) + "_rels/" + name.substring(slash + 1) + ".rels";
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    private static byte[] relationships(Object[] relationships) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Relationships xmlns=\"" + RELS_NS + "\">");
        for (Object o : relationships) {
            OpcRelationship r = (OpcRelationship) o;
            xml.append("<Relationship Id=\"").append(escape(r.getRelationshipId())).append("\" Type=\"")
                .append(escape(r.getRelationshipType())).append("\" Target=\"").append(escape(r.getTarget())).append('"');
            if (r.getTargetMode() != null && !r.getTargetMode().isEmpty()) {
                xml.append(" TargetMode=\"").append(escape(r.getTargetMode())).append('"');
            }
            xml.append("/>");
        }
        return xml.append("</Relationships>").toString().getBytes(StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object>[] readRelationships(ZipFile zip, String name) throws IOException {
        NodeList rels = parse(zip, name).getElementsByTagNameNS("*", "Relationship");
        Map<String, Object>[] result = new Map[rels.getLength()];
        for (int i = 0; i < rels.getLength(); i++) {
            Element r = (Element) rels.item(i);
            result[i] = new LinkedHashMap<>();
            result[i].put(OpcUtils.RELATIONSHIP_ID_KEY, r.getAttribute("Id"));
            result[i].put(OpcUtils.RELATIONSHIP_TYPE_KEY, r.getAttribute("Type"));
            result[i].put(OpcUtils.TARGET_KEY, r.getAttribute("Target"));
            result[i].put("targetMode", r.getAttribute("TargetMode"));
        }
        return result;
    }

    private static Element parse(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new IOException(name + " is missing from the package");
        }
        return parse(zip.getInputStream(entry).readAllBytes());
    }

    private static Element parse(byte[] xml) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
            return document.getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Invalid XML: " + e.getMessage(), e);
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
