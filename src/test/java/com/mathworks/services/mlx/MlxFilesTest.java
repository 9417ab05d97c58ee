/*
 * Tests reading and writing of zipped OPC packages that hold a document part, an output part and
 * optional images, plus the helpers that pull plain code out of them. DOC is a minimal
 * WordprocessingML body with one text paragraph and one code paragraph, so the tests can tell
 * which content counts as code. Packages are written to temporary files and reopened either
 * through the utilities or as raw zip entries. A hand-built zip checks how content types are
 * resolved, and the last test covers name checks and feature flags read from settings nodes added
 * at run time.
 */
package com.mathworks.services.mlx;

import static org.junit.Assert.*;

import com.mathworks.services.filepath.FilePathUtils;
import com.mathworks.services.mlapp.MlappFeatureUtils;
import com.mathworks.services.opc.OpcPackage;
import com.mathworks.services.opc.OpcPart;
import com.mathworks.services.settings.SettingPath;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MlxFilesTest {

    @Rule
    public final TemporaryFolder fDir = new TemporaryFolder();

    /**
     * Only the paragraph styled "code" holds code, and its text sits in a CDATA section.
     */
    static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
        + "<w:p><w:pPr><w:pStyle w:val=\"text\"/></w:pPr><w:r><w:t>Intro</w:t></w:r></w:p>"
        + "<w:p><w:pPr><w:pStyle w:val=\"code\"/></w:pPr><w:r><w:t><![CDATA[x = 1;]]></w:t></w:r></w:p></w:body></w:document>";

    /**
     * Builds a 2 by 2 RGB image and returns it as a data URL, the form in which image parts are
     * passed into packages and read back out.
     */
    static String png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    @Test
    public void writesAndReadsAPackage() throws Exception {
        File file = fDir.newFile("pkg.mlx");
        String image = png();
        MlxFileUtils.write(file, OpcUtils.createOpcPackageForImport(DOC, List.of(image)));
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(file)) {
            Collections.list(zip.entries()).forEach(e -> entries.add(e.getName()));
        }
        // Zip entry names have no leading slash, while the reader names parts with one, such as
        // "/media/image1.png".
        assertTrue(entries.containsAll(List.of("[Content_Types].xml", "_rels/.rels", "matlab/document.xml",
            "matlab/output.xml", "matlab/_rels/document.xml.rels", "media/image1.png")));

        OpcPackage read = MlxFileUtils.read(file);
        // Three parts come back: document, output and image. The content types file and the
        // relationship files are not counted as parts.
        assertEquals(3, read.getParts().size());
        assertEquals(DOC, OpcUtils.getContentFromPartUri(read, "/matlab/document.xml"));
        // The helper returns image content in the same data URL form it was given.
        assertEquals(image, OpcUtils.getContentFromPartUri(read, "/media/image1.png"));
        assertEquals(2, read.getRelationships().size());
        OpcPart document = read.getParts().stream().filter(p -> p.getPartName().equals("/matlab/document.xml")).findFirst().get();
        // The document part's first relationship targets the image.
        assertEquals("/media/image1.png", ((Map<?, ?>[]) document.toMap().get("relationship"))[0].get("target"));

        // New files cannot be created under /sys, so writing there must fail with IOException.
        File locked = new File("/sys/locked.mlx");
        try {
            MlxFileUtils.write(locked, read);
            fail();
        } catch (IOException expected) { }
    }

    @Test
    public void readsPartsTypedByTheirExtension() throws Exception {
        String image = png();
        // Strips the data URL header so the zip holds the raw PNG bytes.
        byte[] bytes = Base64.getDecoder().decode(image.substring(image.indexOf(',') + 1));
        File file = fDir.newFile("saved.mlx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("[Content_Types].xml"));
            // Hand-built content types: a Default for "PNG" in capitals and an Override for
            // output.xml. No relationship files are written.
            zip.write(("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                + "<Default Extension=\"xml\" ContentType=\"application/xml\"/><Default Extension=\"PNG\" ContentType=\"image/png\"/>"
                + "<Override PartName=\"/matlab/output.xml\" ContentType=\"application/vnd.output+xml\"/></Types>").getBytes());
            zip.putNextEntry(new ZipEntry("matlab/document.xml"));
            zip.write(DOC.getBytes());
            zip.putNextEntry(new ZipEntry("matlab/output.xml"));
            zip.write("<output/>".getBytes());
            zip.putNextEntry(new ZipEntry("media/image1.png"));
            zip.write(bytes);
        }
        Map<String, String> types = new HashMap<>();
        for (OpcPart part : MlxFileUtils.read(file).getParts()) {
            types.put(part.getPartName(), part.getContentType());
            if (part.getPartName().equals("/media/image1.png")) {
                // getContent returns the raw stored bytes, not a data URL.
                assertArrayEquals(bytes, part.getContent());
            }
        }
        // Traced: document.xml falls back to the "xml" default, output.xml takes its override, and
        // image1.png matches the "PNG" default, so extensions match regardless of case.
        assertEquals(Map.of("/matlab/document.xml", "application/xml", "/matlab/output.xml", "application/vnd.output+xml",
            "/media/image1.png", "image/png"), types);
    }

    @Test
    public void writesAndReadsCode() throws Exception {
        File file = new File(fDir.getRoot(), "code.mlx");
        MlxFileUtils.writeCode(file, "x = 1;\ndisp(x)");
        assertEquals("x = 1;\ndisp(x)", MlxFileUtils.getCode(file));
        assertTrue(MlxFileUtils.isPlainTextMlx(file));
        // Code containing "]]>" must survive the round trip even though code paragraphs are
        // written inside CDATA, where that sequence would end the section early.
        MlxFileUtils.writeCode(file, "s = ']]>';");
        assertEquals("s = ']]>';", MlxFileUtils.getCode(file));
        try {
            MlxFileUtils.writeCode(new File("/sys/locked.mlx"), "s = ']]>';");
            fail();
        } catch (IOException expected) { }

        File rich = new File(fDir.getRoot(), "rich.mlx");
        // A package built from DOC is not plain text. Its code is only the code-styled paragraph,
        // without "Intro".
        MlxFileUtils.write(rich, OpcUtils.createOpcPackage(DOC, null, null));
        assertFalse(MlxFileUtils.isPlainTextMlx(rich));
        assertEquals("x = 1;", MlxFileUtils.getCode(rich));

        File empty = new File(fDir.getRoot(), "empty.mlx");
        MlxFileUtils.createEmptyMlxFile(empty);
        assertEquals("", MlxFileUtils.getCode(empty));
        // Both empty-file creators must leave a file whose code is empty.
        MlxFileUtils.createEmptyLiveCodeFile(empty);
        assertEquals("", MlxFileUtils.getCode(empty));
        try {
            MlxFileUtils.getCode(new File(fDir.getRoot(), "missing.mlx"));
            fail();
        } catch (IOException expected) { }
    }

    @Test
    public void buildsPackagesInMemory() throws Exception {
        OpcPackage empty = OpcUtils.createEmptyLiveScriptFile();
        // An empty live script still yields a single newline as its code, and its output part
        // opens in the code layout.
        assertEquals("\n", OpcUtils.getMATLABCode(empty));
        assertTrue(OpcUtils.getContentFromPartUri(empty, OpcUtils.getOutputPartUri()).contains("<layoutState>code</layoutState>"));
        OpcPackage function = OpcUtils.createLiveFunctionFileWithTemplate("function y = f(x)\ny = x;\nend");
        String document = OpcUtils.getContentFromPartUri(function, OpcUtils.DOCUMENT_PART_URI);
        assertTrue(document.contains("Summary of this function goes here"));
        // The extracted code gains a trailing newline the input lacked. The template's summary
        // text is not part of the code.
        assertEquals("function y = f(x)\ny = x;\nend\n", OpcUtils.getMATLABCode(function));
        Map<String, Object> map = OpcUtils.convertOpcPackageToMap(function);
        // Each part and each relationship becomes one map in these arrays, two of each for the
        // function template.
        assertEquals(2, ((Map<?, ?>[]) map.get("parts")).length);
        assertEquals(2, ((Map<?, ?>[]) map.get("relationships")).length);
        File image = fDir.newFile("i.png");
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", image);
        assertTrue(OpcUtils.getBase64Image(image).startsWith("data:image/png;base64,iVBOR"));
        // A file that is not an image yields an empty string rather than an exception.
        assertEquals("", OpcUtils.getBase64Image(fDir.newFile("notes.txt")));
    }

    @Test
    public void namesAndFlags() throws Exception {
        // Extension checks ignore case.
        assertTrue(MlxFileUtils.isMlxFile("a/b.MLX"));
        assertFalse(MlxFileUtils.isMlxFile("a/b.m"));
        assertTrue(MlxFileUtils.isMatlabFile("x.m"));
        // A title with a trailing " *" modifier still counts as a live file name.
        assertTrue(MlxFileUtils.isMlxFileWithModifierInTitle("f.mlx *"));
        assertFalse(MlxFileUtils.isMlxFileWithModifierInTitle("f.mlx"));
        assertEquals("a/b.mlx", FilePathUtils.ensureFilePathHasExtension("a/b", "mlx"));
        // The extension is added only when it is missing.
        assertEquals("a/b.mlx", FilePathUtils.ensureFilePathHasExtension("a/b.mlx", "mlx"));
        assertEquals(new File("/tmp/x").getCanonicalPath(), FilePathUtils.getCanonicalPathForFilePath("/tmp/../tmp/x"));

        // Both flags stay off until the settings below exist in the tree.
        assertFalse(MlxFileUtils.areLiveClassesAvailable());
        assertFalse(MlxFileUtils.isPlainCodeInLiveEditorSupported());
        SettingPath desktop = new SettingPath().addNode("matlab").addNode("desktop");
        desktop.addSetting("EnableLiveClassSupport", true);
        desktop.addSetting("OpenPlainCodeInLiveEditor", true);
        // getParent steps back from desktop, so the app-designer node becomes a sibling of desktop
        // rather than its child.
        desktop.getParent().addNode("appdesigner").addSetting("EnableMlappSupport", true);
        assertTrue(MlxFileUtils.areLiveClassesAvailable());
        assertTrue(MlxFileUtils.isPlainCodeInLiveEditorSupported());
        assertTrue(MlappFeatureUtils.isMlappEnabled());

        List<Boolean> heard = new ArrayList<>();
        MlxFileUtils.addLiveFunctionListener(heard::add);
        // Listeners are told the new value, so turning the flag off delivers exactly one false.
        MlxFileUtils.setAreLiveFunctionsAvailable(false);
        assertFalse(MlxFileUtils.areLiveFunctionsAvailable());
        assertEquals(List.of(false), heard);
    }
}
