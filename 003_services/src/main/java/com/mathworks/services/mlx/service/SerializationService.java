/*
 * Connects four message-service request channels to file operations on live script packages and
 * plain text files, and replies on matching response channels. The constructor builds one
 * anonymous subscriber per request channel and subscribes it. dispose removes those same
 * instances, so handlers keep running until it is called. Write and read requests branch on the
 * contentType field: text/xml goes through the OPC package path (OpcPart and OpcRelationship built
 * from maps, MlxFileUtils read and write), and any other value goes through whole-file text I/O.
 * Replies go to channels specific to the request's rtcId, except conversion results, which go to
 * one shared channel.
 */
package com.mathworks.services.mlx.service;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.services.SystemServices;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.services.opc.OpcPackage;
import com.mathworks.services.opc.OpcPart;
import com.mathworks.services.opc.OpcRelationship;
import com.mathworks.util.Disposable;
import com.mathworks.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class SerializationService implements Disposable {

    /**
     * Request channels are fixed names. Response prefixes ending in a slash get the request's
     * rtcId appended, e.g. rtcId "42" replies on "/mlx/service/writeResponse/42".
     */
    private static final String WRITE_CONTENT_REQUEST_CHANNEL_PREFIX =
        "/mlx/service/writeRequest"; //$NON-NLS-1$
    private static final String WRITE_CONTENT_RESPONSE_CHANNEL_PREFIX =
        "/mlx/service/writeResponse/"; //$NON-NLS-1$

    private static final String READ_CONTENT_REQUEST_CHANNEL_PREFIX =
        "/mlx/service/readRequest"; //$NON-NLS-1$
    private static final String READ_CONTENT_RESPONSE_CHANNEL_PREFIX =
        "/mlx/service/readResponse/"; //$NON-NLS-1$

    private static final String CONVERT_CONTENT_REQUEST_CHANNEL_PREFIX =
        "/mlx/service/convertContentRequest"; //$NON-NLS-1$
    /**
     * Unlike the other responses, conversion replies carry no rtcId and no trailing slash, so
     * every listener on this channel sees every conversion result.
     */
    private static final String CONVERT_CONTENT_RESPONSE_CHANNEL_PREFIX =
        "/mlx/service/convertContentResponse"; //$NON-NLS-1$

    private static final String JAVA_SERVICE_REQUEST_CHANNEL_PREFIX =
        "/mlx/service/javaServiceRequest"; //$NON-NLS-1$
    private static final String JAVA_SERVICE_RESPONSE_CHANNEL_PREFIX =
        "/mlx/service/javaServiceResponse/"; //$NON-NLS-1$

    /**
     * These are keys read from incoming message data maps. FILE_PATH and CONTENT are also the two
     * sourceType values matched in doConvertMessage.
     */
    private static final String RTC_ID = "rtcId"; //$NON-NLS-1$
    private static final String SOURCE_TYPE = "sourceType"; //$NON-NLS-1$
    private static final String CONTENT = "content"; //$NON-NLS-1$
    private static final String CONTENT_TYPE = "contentType"; //$NON-NLS-1$
    private static final String TEXT_XML = "text/xml"; //$NON-NLS-1$
    private static final String FILE_PATH = "filePath"; //$NON-NLS-1$
    private static final String SOURCE = "source"; //$NON-NLS-1$
    private static final String TARGET = "target"; //$NON-NLS-1$
    private static final String PARTS = "parts"; //$NON-NLS-1$
    private static final String RELATIONSHIPS = "relationships"; //$NON-NLS-1$
    private static final String PREFERRED_ENCODING = "preferredEncoding"; //$NON-NLS-1$

    /**
     * Kept so dispose can unsubscribe exactly the instances that were subscribed.
     */
    private final Subscriber fWriteRequestSubscriber;
    private final Subscriber fConvertRequestSubscriber;
    private final Subscriber fReadRequestSubscriber;
    private final Subscriber fJavaServiceRequestSubscriber;
    private final MessageService fMessageService;

    /**
     * Uses the message service supplied by MessageServiceFactory.
     */
    public SerializationService() {
        this(MessageServiceFactory.getMessageService());
    }

    /**
     * The subscribers are created before fMessageService is assigned. Their handlers read the
     * field only when handling a message, and they are subscribed only after it is set.
     */
    public SerializationService(MessageService messageService) {
        fWriteRequestSubscriber = createWritingRequestSubscriber();
        fConvertRequestSubscriber = createConvertRequestSubscriber();
        fReadRequestSubscriber = createReadingRequestSubscriber();
        fJavaServiceRequestSubscriber = createJavaServiceRequestSubscriber();
        fMessageService = messageService;
        fMessageService.subscribe(WRITE_CONTENT_REQUEST_CHANNEL_PREFIX, fWriteRequestSubscriber);
        fMessageService.subscribe(CONVERT_CONTENT_REQUEST_CHANNEL_PREFIX, fConvertRequestSubscriber);
        fMessageService.subscribe(READ_CONTENT_REQUEST_CHANNEL_PREFIX, fReadRequestSubscriber);
        fMessageService.subscribe(JAVA_SERVICE_REQUEST_CHANNEL_PREFIX, fJavaServiceRequestSubscriber);
    }

    /**
     * Handles a write request. It writes content to filePath as an OPC package when contentType is
     * text/xml, or as UTF-8 text otherwise, then publishes the result map on the write response
     * channel for the request's rtcId.
     */
    private Subscriber createWritingRequestSubscriber() {
        return new Subscriber() {
            public void handle(Message msg) {
                Map<String, Object> msgData = (Map<String, Object>)msg.getData();
                String rtcId = (String)msgData.get(RTC_ID);
                String contentType = (String)msgData.get(CONTENT_TYPE);
                String path = (String)msgData.get(FILE_PATH);
                Boolean shouldSuppressLogging = SerializationService.this.extractShouldSuppressLogging(msgData);
                Object content = msgData.get(CONTENT);

                // This check runs only when assertions are enabled; otherwise a null path reaches
                // the File constructor, which throws NullPointerException.
                assert path != null : "File path does not exist"; //$NON-NLS-1$
                File target = new File(path);

                Map<String, Object> contentMap;
                if (contentType.equals(TEXT_XML)) {
                    contentMap = writeOpcContent(target,
                        (Map<String, Object>)content);
                } else {
                    // Plain text is always written as UTF-8 here, whatever encoding was used to
                    // read the file.
                    contentMap = writePlainContent(target,
                        (String)content,
                        "UTF-8", //$NON-NLS-1$
                        shouldSuppressLogging);
                }

                fMessageService.publish(WRITE_CONTENT_RESPONSE_CHANNEL_PREFIX+rtcId,
                    contentMap);
            }
        };
    }

    /**
     * Returns false when the suppressLogging entry is absent or not a Boolean. A non-Boolean value
     * makes the cast throw ClassCastException, which the catch turns into false.
     */
    private Boolean extractShouldSuppressLogging(Map<String, Object> msgData) {
        Object suppressLoggingValue = msgData.get("suppressLogging"); //$NON-NLS-1$
        Boolean shouldSuppressLogging = false;
        if (suppressLoggingValue == null) {
            shouldSuppressLogging = false;
        } else {
            try {
                shouldSuppressLogging = (Boolean)suppressLoggingValue;
                assert (shouldSuppressLogging==true||shouldSuppressLogging==false);
            } catch (Exception e) {
                shouldSuppressLogging = false;
            }
        }
        return shouldSuppressLogging;
    }

    /**
     * Replaces the file with the whole string, then passes whether the file now exists to
     * notifyFileSystemOfFileChange. On success the map holds only wasSuccessful true. On
     * IOException it adds errorMessage and errorId, and echoes suppressLogging.
     */
    private static Map<String, Object> writePlainContent(File file,
        String content,
        String encoding,
        Boolean shouldSuppressLogging) {
        Map<String, Object> writePlainTextMap = new HashMap<String, Object>();
        try {
            FileUtils.writeStringToFile(file,
                content,
                SystemServices.CharsetForName(encoding));
            boolean fileExists = file.exists();
            com.mathworks.util.FileUtils.notifyFileSystemOfFileChange(file,
                fileExists);
            writePlainTextMap.put("wasSuccessful", true); //$NON-NLS-1$
        } catch (IOException e) {
            if (!shouldSuppressLogging) {
                Log.logException(e);
            }
            String errMessage = e.getMessage();
            String errIdAsString = "unknown"; //$NON-NLS-1$
            writePlainTextMap.put("errorMessage", errMessage); //$NON-NLS-1$
            writePlainTextMap.put("wasSuccessful", false); //$NON-NLS-1$
            // The errorId is derived from the exception text: a message containing "cannot be
            // written to" gives read_only_file, one containing "Access is denied" gives
            // permission_denied, and anything else stays unknown.
            if (errMessage.contains("cannot be written to")) { //$NON-NLS-1$
                errIdAsString = "read_only_file"; //$NON-NLS-1$
            } else if (errMessage.contains("Access is denied")) { //$NON-NLS-1$
                errIdAsString = "permission_denied"; //$NON-NLS-1$
            }
            writePlainTextMap.put("errorId", errIdAsString); //$NON-NLS-1$
            writePlainTextMap.put("suppressLogging", shouldSuppressLogging); //$NON-NLS-1$
        }
        return writePlainTextMap;
    }

    /**
     * Rebuilds an OpcPackage from the parts and relationships map arrays in the request content
     * and writes it with MlxFileUtils. Unlike the plain text path, failures here are always
     * logged.
     */
    private static Map<String, Object> writeOpcContent(File file,
        Map<String, Object> contentMap) {
        Map<String, Object> writeOpcTextMap = new HashMap<String, Object>();

        Map<String, Object>[] parts = (Map<String, Object>[])contentMap.get(PARTS);
        Map<String, Object>[] relationships = (Map<String, Object>[])contentMap.get(RELATIONSHIPS);
        ArrayList<OpcPart> partsList = OpcPart.createWithMapArray(parts);
        ArrayList<OpcRelationship> relationshipsList = OpcRelationship.createWithMapArray(relationships);
        OpcPackage opcPackage = new OpcPackage(partsList, relationshipsList);
        try {
            MlxFileUtils.write(file,
                opcPackage);
            writeOpcTextMap.put("wasSuccessful", true); //$NON-NLS-1$
        } catch (IOException e) {
            Log.logException(e);
            String errMessage = e.getMessage();
            String errIdAsString = "unknown"; //$NON-NLS-1$
            writeOpcTextMap.put("errorMessage", errMessage); //$NON-NLS-1$
            writeOpcTextMap.put("wasSuccessful", false); //$NON-NLS-1$
            // An IOException with an empty message is reported as permission_denied; any other
            // message leaves errorId as unknown.
            if (errMessage.equalsIgnoreCase("")) { //$NON-NLS-1$
                errIdAsString = "permission_denied"; //$NON-NLS-1$
            }
            writeOpcTextMap.put("errorId", errIdAsString); //$NON-NLS-1$
        }
        return writeOpcTextMap;
    }

    /**
     * Runs the conversion and publishes status true, or status false with the exception message.
     * Because the publish sits in finally, an uncaught Error still publishes the empty result map
     * before it propagates.
     */
    private Subscriber createConvertRequestSubscriber() {
        return new Subscriber() {
            public void handle(Message msg) throws IllegalArgumentException {
                Map<String, Object> resultMap = new HashMap<String, Object>();
                try {
                    doConvertMessage(msg);
                    resultMap.put("status", true); //$NON-NLS-1$
                } catch (Exception e) {
                    Log.logException(e);
                    resultMap.put("status", false); //$NON-NLS-1$
                    resultMap.put("message", e.getMessage()); //$NON-NLS-1$
                } finally {
                    fMessageService.publish(CONVERT_CONTENT_RESPONSE_CHANNEL_PREFIX,
                        resultMap);
                }
            }
        };
    }

    /**
     * Builds a package from source and writes it to target. With sourceType filePath, source names
     * a file that is read as-is if it is a live script and converted otherwise. With sourceType
     * content, source is the text to convert, passed together with the target's absolute parent
     * directory. Any other sourceType, including null (a switch on a null String throws
     * NullPointerException), fails before anything is written.
     */
    private static void doConvertMessage(Message msg) throws Exception {
        final Map<String, Object> msgData = (Map<String, Object>)msg.getData();
        final String source = (String)msgData.get(SOURCE);
        final String target = (String)msgData.get(TARGET);
        final String sourceType = (String)msgData.get(SOURCE_TYPE);
        final File targetPath = new File(target);
        OpcPackage opcContent;
        switch(sourceType) {
        case FILE_PATH:
            opcContent = getOpcPackageFromFilePath(source);
            break;
        case CONTENT:
            opcContent = convertMToRichScript(targetPath.getAbsoluteFile().getParent(), source);
            break;
        default:
            throw new IllegalArgumentException("Invalid source type: " + sourceType); //$NON-NLS-1$
        }
        MlxFileUtils.write(targetPath, opcContent);
    }

    /**
     * Live script files are read directly; any other file is passed to the parser as a File, which
     * selects its File overload.
     */
    private static OpcPackage getOpcPackageFromFilePath(String filePath) throws Exception {
        File file = new File(filePath);
        if (MlxFileUtils.isMlxFile(filePath)) {
            return MlxFileUtils.read(file);
        }
        return convertMToRichScript(file);
    }

    /**
     * Maps each argument to its runtime class, e.g. (String, String) becomes [String.class,
     * String.class]. A null argument throws, since getClass needs an instance.
     */
    private static Class[] getParameterTypes(Object... parameterTypes) {
        List<Class> classes = new ArrayList<Class>();
        for (Object parameterType : parameterTypes) {
            classes.add(parameterType.getClass());
        }
        return classes.toArray(new Class[0]);
    }

    // The publish parser is looked up by reflection; the overload is chosen by the argument classes.
    private static OpcPackage convertMToRichScript(Object... args) throws Exception {
        // Class.forName throws ClassNotFoundException if the parser is not on the class path.
        // Callers propagate it, so a convert request then reports status false.
        Class<?> parseClass = Class.forName("com.mathworks.publishparser.PublishParser"); //$NON-NLS-1$
        Method parseMethod = parseClass.getMethod("convertMToRichScript", getParameterTypes(args)); //$NON-NLS-1$
        // Method.invoke ignores its receiver for static methods, so passing the Class object works
        // for a static overload. The result is cast to OpcPackage.
        return (OpcPackage) parseMethod.invoke(parseClass, args);
    }

    /**
     * Handles a read request. It loads filePath as an OPC map or as text, adds originalFilePath
     * and readOnly, and publishes on the read response channel for the rtcId.
     */
    private Subscriber createReadingRequestSubscriber() {
        return new Subscriber() {

            public void handle(Message msg) {
                Map<String, Object> msgData = (Map<String, Object>)msg.getData();
                String rtcId = (String)msgData.get(RTC_ID);
                String filePath = (String)msgData.get(FILE_PATH);
                String contentType = (String)msgData.get(CONTENT_TYPE);
                Map<String, Object> contentMap;
                String preferredEncoding = (String)msgData.get(PREFERRED_ENCODING);
                File file = new File(filePath);
                if (contentType.equals(TEXT_XML)) {
                    contentMap = getOpcContent(file);
                } else {
                    contentMap = getPlainTextContent(file, preferredEncoding);
                }
                contentMap.put("originalFilePath", filePath);
                // readOnly is computed after loading. For a text/xml request on a missing file it
                // therefore reflects the empty package just created, while a missing plain text
                // file gives canWrite false and so readOnly true.
                contentMap.put("readOnly", !file.canWrite());
                fMessageService.publish(READ_CONTENT_RESPONSE_CHANNEL_PREFIX+rtcId,
                    contentMap);
            }
        };
    }

    /**
     * Returns status true with data, or status false with an exception message. A missing file
     * yields the text "File does not exist" rather than a thrown exception.
     */
    private static Map<String, Object> getPlainTextContent(File file, String preferredEncoding) {
        Map<String, Object> contentMap = null;
        try {
            contentMap = new HashMap<String, Object>();
            try {
                if (file.exists()) {
                    String charsetName;
                    // A null preferredEncoding means the charset is detected from the file.
                    if (preferredEncoding==null) { //use the given encoding if defined
                        charsetName = SystemServices.detectCharset(file);
                    } else {
                        charsetName = preferredEncoding;
                    }
                    Charset charset = SystemServices.CharsetForName(charsetName);
                    // status is set before reading; if reading then throws, the catch below
                    // overwrites it with false.
                    contentMap.put("status", true); //$NON-NLS-1$
                    String plainTextContent = FileUtils.readFileToString(file,
                        charset);
                    contentMap.put("data", plainTextContent); //$NON-NLS-1$
                } else {
                    contentMap.put("status", false); //$NON-NLS-1$
                    contentMap.put("exception", "File does not exist"); //$NON-NLS-1$
                }
            } catch (Exception e) {
                contentMap.put("status", false); //$NON-NLS-1$
                contentMap.put("exception", e.getMessage()); //$NON-NLS-1$
            }
        } catch (Throwable e) {
        }
        return contentMap;
    }

    /**
     * Reads an existing live script into a map. If the file is missing, it creates an empty live
     * script, writes it to disk and returns that, so a read request can create the file.
     */
    private static Map<String, Object> getOpcContent(File file) {
        Map<String, Object> contentMap = null;
        try {
            contentMap = new HashMap<String, Object>();
            try {
                OpcPackage pkg;
                if (file.exists()) {
                    pkg = MlxFileUtils.read(file);
                } else {
                    pkg = OpcUtils.createEmptyLiveScriptFile();
                    MlxFileUtils.write(file, pkg);
                }
                contentMap = OpcUtils.convertOpcPackageToMap(pkg);
                contentMap.put("status", true); //$NON-NLS-1$
            } catch (Exception e) {
                // A fresh map drops any entries from a partially converted package, leaving only
                // status and exception.
                contentMap = new HashMap<String, Object>();
                contentMap.put("status", false); //$NON-NLS-1$
                contentMap.put("exception", e.getMessage()); //$NON-NLS-1$
            }
        } catch (Throwable e) {
        }
        return contentMap;
    }

    /**
     * Answers a probe on the Java service channel with serviceEnabled true for the requesting
     * rtcId, so a client can tell that this service is subscribed.
     */
    private Subscriber createJavaServiceRequestSubscriber() {
        return new Subscriber() {
            public void handle(Message msg) {
                Map<String, Object> msgData = (Map<String, Object>)msg.getData();
                String rtcId = (String)msgData.get(RTC_ID);
                Map<String, Object> contentMap = new HashMap<String, Object>();
                contentMap.put("serviceEnabled", true);
                fMessageService.publish(JAVA_SERVICE_RESPONSE_CHANNEL_PREFIX+rtcId,
                    contentMap);
            }
        };
    }

    /**
     * Unsubscribes the four subscribers created in the constructor, after which this instance
     * handles no request channel.
     */
    public void dispose() {
        fMessageService.unsubscribe(WRITE_CONTENT_REQUEST_CHANNEL_PREFIX,
            fWriteRequestSubscriber);
        fMessageService.unsubscribe(READ_CONTENT_REQUEST_CHANNEL_PREFIX,
            fReadRequestSubscriber);
        fMessageService.unsubscribe(CONVERT_CONTENT_REQUEST_CHANNEL_PREFIX,
            fConvertRequestSubscriber);
        fMessageService.unsubscribe(JAVA_SERVICE_REQUEST_CHANNEL_PREFIX,
            fJavaServiceRequestSubscriber);
    }
}
