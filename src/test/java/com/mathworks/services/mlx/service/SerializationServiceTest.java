/*
 * Tests the file service as a client would use it: requests go out on a private message service,
 * and each answer is read from the channel named by the request's rtcId. It covers reading new,
 * plain-text and folder paths, and writing packages and text, including failure codes. It also
 * covers converting files to packages and the status probe, which stops answering once the service
 * is disposed.
 */
package com.mathworks.services.mlx.service;

import static com.mathworks.services.TestMaps.map;
import static org.junit.Assert.*;

import com.mathworks.messageservice.MessageService;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.services.opc.OpcPackage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SerializationServiceTest {

    @Rule
    public final TemporaryFolder fDir = new TemporaryFolder();

    private final MessageService fMessages = new MessageService();
    private final Map<String, Object> fAnswers = new HashMap<>();

    /**
     * Subscribes before publishing and reads the answer as soon as publish returns, so it relies
     * on replies being delivered synchronously. Removing the entry keeps a stale answer from
     * satisfying a later call, and a missing reply yields null.
     */
    private Map<?, ?> ask(String request, String answerChannel, Map<String, Object> data) {
        fMessages.subscribe(answerChannel, m -> fAnswers.put(answerChannel, m.getData()));
        fMessages.publish(request, data);
        return (Map<?, ?>) fAnswers.remove(answerChannel);
    }

    @Test
    public void servesTheLiveEditorsFileRequests() throws Exception {
        SerializationService service = new SerializationService(fMessages);
        File created = new File(fDir.getRoot(), "new.mlx");
        // Reading a file that does not exist creates it as a new package with two parts and two
        // relationships.
        Map<?, ?> read = ask("/mlx/service/readRequest", "/mlx/service/readResponse/r1",
            map("rtcId", "r1", "filePath", created.getPath(), "contentType", "text/xml"));
        assertEquals(true, read.get("status"));
        assertTrue(created.exists());
        assertEquals(2, ((Map<?, ?>[]) read.get("parts")).length);
        assertEquals(2, ((Map<?, ?>[]) read.get("relationships")).length);

        File script = new File(fDir.getRoot(), "s.m");
        Files.write(script.toPath(), "disp(1)".getBytes());
        read = ask("/mlx/service/readRequest", "/mlx/service/readResponse/r2",
            map("rtcId", "r2", "filePath", script.getPath(), "contentType", "text/plain"));
        assertEquals("disp(1)", read.get("data"));
        // A folder whose name ends in ".m" must be refused with status false.
        File folder = fDir.newFolder("folder.m");
        read = ask("/mlx/service/readRequest", "/mlx/service/readResponse/r8",
            map("rtcId", "r8", "filePath", folder.getPath(), "contentType", "text/plain"));
        assertEquals(false, read.get("status"));

        File written = new File(fDir.getRoot(), "w.mlx");
        OpcPackage pkg = OpcUtils.createLiveFunctionFileWithTemplate("function f\nend");
        Map<?, ?> write = ask("/mlx/service/writeRequest", "/mlx/service/writeResponse/r3", map("rtcId", "r3",
            "filePath", written.getPath(), "contentType", "text/xml", "content", OpcUtils.convertOpcPackageToMap(pkg)));
        assertEquals(true, write.get("wasSuccessful"));
        assertEquals("function f\nend", MlxFileUtils.getCode(written));
        // A path under /sys cannot be created, so the write reports failure with an error id.
        write = ask("/mlx/service/writeRequest", "/mlx/service/writeResponse/r4", map("rtcId", "r4",
            "filePath", "/sys/locked.mlx", "contentType", "text/xml", "content", OpcUtils.convertOpcPackageToMap(pkg)));
        assertEquals(false, write.get("wasSuccessful"));
        assertNotNull(write.get("errorId"));
        File locked = fDir.newFile("locked.m");
        assertTrue(locked.setWritable(false));
        boolean stillWritable = locked.canWrite(); // root writes a read-only file, but not an immutable one
        // Under root the read-only bit is not enough, so the file is made immutable with chattr
        // for the duration of the write.
        if (stillWritable) {
            assertEquals(0, new ProcessBuilder("chattr", "+i", locked.getPath()).start().waitFor());
        }
        write = ask("/mlx/service/writeRequest", "/mlx/service/writeResponse/r7", map("rtcId", "r7",
            "filePath", locked.getPath(), "contentType", "text/plain", "content", "x = 1;", "suppressLogging", true));
        // Immutability is lifted before the assertion, so even a failing check leaves a file the
        // temporary folder can delete.
        if (stillWritable) {
            new ProcessBuilder("chattr", "-i", locked.getPath()).start().waitFor();
        }
        assertEquals("read_only_file", write.get("errorId"));

        File copy = new File(fDir.getRoot(), "copy.mlx");
        // With sourceType "filePath", source and target are both paths. This first conversion
        // copies an existing package.
        Map<?, ?> convert = ask("/mlx/service/convertContentRequest", "/mlx/service/convertContentResponse",
            map("source", written.getPath(), "target", copy.getPath(), "sourceType", "filePath"));
        assertEquals(true, convert.get("status"));
        assertEquals("function f\nend", MlxFileUtils.getCode(copy));
        File converted = new File(fDir.getRoot(), "s.mlx");
        // Converting a plain .m file yields a package whose code is the original text.
        ask("/mlx/service/convertContentRequest", "/mlx/service/convertContentResponse",
            map("source", script.getPath(), "target", converted.getPath(), "sourceType", "filePath"));
        assertEquals("disp(1)", MlxFileUtils.getCode(converted));

        assertEquals(true, ask("/mlx/service/javaServiceRequest", "/mlx/service/javaServiceResponse/r5",
            map("rtcId", "r5")).get("serviceEnabled"));
        service.dispose();
        // After dispose no reply is published, so ask returns null.
        assertNull(ask("/mlx/service/javaServiceRequest", "/mlx/service/javaServiceResponse/r6", map("rtcId", "r6")));
    }
}
