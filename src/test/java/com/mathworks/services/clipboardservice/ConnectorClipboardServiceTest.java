/*
 * Runs ConnectorClipboardService on a MessageService and a private Clipboard. It publishes
 * requests on the service's subscribe channels and collects the data of every reply on its publish
 * channels in fAnswers, in arrival order. Tests set several flavors and read them back, ask for
 * the available flavors, and write Live Editor images into the clipboard temp folder. They also
 * check that a disposed service ignores requests, and check byte-order-mark detection in
 * GuessEncoding.
 */
package com.mathworks.services.clipboardservice;

import static com.mathworks.services.TestMaps.map;
import static org.junit.Assert.*;

import com.mathworks.messageservice.MessageService;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectorClipboardServiceTest {

    private final MessageService fMessages = new MessageService();
    private final Clipboard fClipboard = new Clipboard("test");
    /**
     * Replies from all three publish channels land here, so the indexes follow request order.
     */
    private final List<Object> fAnswers = new ArrayList<>();
    private ConnectorClipboardService fService;

    @Before
    public void start() {
        // Subscribing before the service exists means no reply can be missed.
        for (String channel : new String[] {ConnectorClipboardService.PUBLISH_RESPONSE_SET_CLIPBOARD_DATA,
                ConnectorClipboardService.PUBLISH_RESPONSE_GET_CLIPBOARD_DATA, ConnectorClipboardService.PUBLISH_AVAILABLE_DATA_FLAVORS}) {
            fMessages.subscribe(channel, m -> fAnswers.add(m.getData()));
        }
        fService = new ConnectorClipboardService(fMessages, fClipboard);
    }

    @After
    public void stop() {
        // The disposal test disposes early, so this second dispose must not throw.
        fService.dispose();
    }

    private static String png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 2 by 3 image, so the width read back after a round trip is 2.
        ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", out);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * Sends a set request whose contents is an array of flavor-and-content maps; a plain string
     * there makes the set fail.
     */
    private void set(String id, Map<?, ?>... contents) {
        fMessages.publish(ConnectorClipboardService.SUBSCRIBE_REQUEST_SET_CLIPBOARD_DATA, map("requestId", id, "contents", contents));
    }

    @Test
    public void setsAllFlavorsAndGetsThemBack() throws Exception {
        set("r1", map("flavor", "text/plain", "content", "hello"), map("flavor", "text/html", "content", "<b>hi</b>"),
            map("flavor", "application/mathml+xml", "content", "<math/>"), map("flavor", "text/rtf", "content", "{\\rtf1}"),
            map("flavor", "image/x-java-image", "content", png()));
        assertEquals(map("responseId", "r1", "success", true), fAnswers.get(0));
        assertEquals(5, fClipboard.getAvailableDataFlavors().length);

        fMessages.publish(ConnectorClipboardService.SUBSCRIBE_REQUEST_GET_CLIPBOARD_DATA, map("requestId", "r2",
            "flavors", new String[] {"text/plain", "text/html", "application/mathml+xml", "image/x-java-image", "text/csv"}));
        Map<?, ?> answer = (Map<?, ?>) fAnswers.get(1);
        assertEquals("r2", answer.get("responseId"));
        Map<?, ?> contents = (Map<?, ?>) answer.get("contents");
        assertEquals("hello", contents.get("text/plain"));
        assertEquals("<b>hi</b>", contents.get("text/html"));
        assertEquals("<math/>", contents.get("application/mathml+xml"));
        assertEquals(2, ((BufferedImage) contents.get("image/x-java-image")).getWidth());
        // text/csv was never set, so it is left out of the reply rather than mapped to null.
        assertFalse(contents.containsKey("text/csv"));

        // Contents given as a string instead of an array makes the set fail, with success false.
        fMessages.publish(ConnectorClipboardService.SUBSCRIBE_REQUEST_SET_CLIPBOARD_DATA, map("requestId", "r3", "contents", "text"));
        assertEquals(map("responseId", "r3", "success", false), fAnswers.get(2));
    }

    @Test
    public void sendsTheAvailableFlavors() throws Exception {
        set("r1", map("flavor", "text/plain", "content", "hello"), map("flavor", "text/rtf", "content", "{\\rtf1}"));
        fMessages.publish(ConnectorClipboardService.SUBSCRIBE_REQUEST_AVAILABLE_DATA_FLAVORS, null);
        // RTF is reported by its human-readable flavor name, plain text by its MIME type.
        assertEquals(java.util.Set.of("text/plain", "Rich Text Format"), fAnswers.get(1));
    }

    @Test
    public void writesLiveEditorImagesInsideTheTempFolderOnly() throws Exception {
        File dir = ConnectorClipboardService.getClipboardTempDir();
        File stale = new File(dir, "stale.png");
        // A leftover file in the temp folder, which the image request is expected to delete.
        assertTrue(stale.createNewFile());
        File inside = new File(dir, "figure.png");
        File outside = File.createTempFile("outside", ".png");
        // Deleted at once, so the outside path only exists if the service writes outside the temp
        // folder.
        outside.delete();
        String data = Base64.getMimeEncoder().encodeToString("image bytes".getBytes());
        set("r1", map("flavor", "application/liveeditor_internal_imagelist", "content", new Map<?, ?>[] {
            map("data", data, "path", inside.getPath()), map("data", data, "path", outside.getPath())}));
        assertFalse(stale.exists());
        assertEquals("image bytes", new String(java.nio.file.Files.readAllBytes(inside.toPath())));
        assertFalse(outside.exists());
    }

    @Test
    public void disposedServiceAnswersNothing() {
        fService.dispose();
        set("r1", map("flavor", "text/plain", "content", "hello"));
        // After dispose, no reply is sent and the clipboard stays empty.
        assertTrue(fAnswers.isEmpty());
        assertFalse(fClipboard.isDataFlavorAvailable(new DataFlavor("text/plain;class=java.lang.String", "text/plain")));
    }

    @Test
    public void guessesEncodingsFromByteOrderMarks() throws Exception {
        // The same two characters after a byte order mark, encoded in each charset; the guess must
        // name the charset, and the returned bytes must decode to ab without the mark.
        String[][] cases = {{"UTF-16LE", "\ufeffab"}, {"UTF-16BE", "\ufeffab"}, {"UTF-8", "\ufeffab"}};
        for (String[] c : cases) {
            StreamResultValue result = GuessEncoding.readStreamAndGuessEncoding(new ByteArrayInputStream(c[1].getBytes(c[0])));
            assertEquals(c[0], result.getEncodingType().getNameForType());
            assertEquals("ab", new String(result.getByteArray(), c[0]));
        }
        StreamResultValue plain = GuessEncoding.readStreamAndGuessEncoding(new ByteArrayInputStream("ab".getBytes(StandardCharsets.US_ASCII)));
        // Plain ASCII has no mark, so the type is UNDEFINE.
        assertEquals(GuessEncoding.EncodingType.UNDEFINE, plain.getEncodingType());
        // Through a BufferedInputStream, the unmarked bytes still come back whole.
        StreamResultValue unmarked = GuessEncoding.readStreamAndGuessEncoding(new BufferedInputStream(new ByteArrayInputStream("ab".getBytes(StandardCharsets.US_ASCII))));
        assertEquals("ab", new String(unmarked.getByteArray(), StandardCharsets.US_ASCII));
    }
}
