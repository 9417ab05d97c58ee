/*
 * Bridges the desktop system clipboard, and on Linux the X primary selection, to a web client over
 * message-service channels. Requests arrive as maps on subscribe channels: the set handlers turn
 * each {flavor, content} entry into a Transferable and place them on the clipboard as one combined
 * Transferable, while the get handlers read the requested flavors back and publish them under the
 * request's id. A clipboard flavor listener and a request channel both publish the set of flavor
 * names now available. Set and get clipboard responses echo requestId as responseId, and go to a
 * channel suffixed with "/" + uid when the request carries a uid. Rich editor images are decoded
 * from base64 into a lazily created static temp folder, which is emptied at the start of every
 * set-clipboard request.
 */
package com.mathworks.services.clipboardservice;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * Connector clipboard service that works in conjunction with JavaScript API, allowing access to clipboard and X
 * selections data through connector messages.
 */
public class ConnectorClipboardService {
    /**
     * Keys of the request and response maps exchanged with the web client; CONTENTS holds the
     * entry array in set requests and the flavor-to-data map in get responses.
     */
    private static final String REQUEST_ID = "requestId";            //$NON-NLS-1$
    private static final String UID = "uid";                         //$NON-NLS-1$
    private static final String RESPONSE_ID = "responseId";          //$NON-NLS-1$
    private static final String CONTENTS = "contents";               //$NON-NLS-1$
    private static final String FLAVORS = "flavors";                 //$NON-NLS-1$
    private static final String CONTENT = "content";                 //$NON-NLS-1$
    private static final String FLAVOR = "flavor";                   //$NON-NLS-1$
    private static final String SUCCESS_FLAG = "success";            //$NON-NLS-1$
    /**
     * Suffixes appended to a MIME type to build a DataFlavor with a given representation class,
     * e.g. "text/html" + STRING_CLASS gives "text/html;class=java.lang.String".
     */
    private static final String IMAGE_CLASS = ";class=java.awt.Image";
    private static final String STRING_CLASS = ";class=java.lang.String";
    private static final String INPUT_STREAM_CLASS = ";class=java.io.InputStream";
    /**
     * Extra HTML parameter, combined with STRING_CLASS only when the requested flavor is exactly
     * HTML_FLAVOR.
     */
    private static final String DOCUMENT_ALL = ";document=all";
    /**
     * Entries with this flavor carry an array of {data, path} maps that are written to disk and
     * never added to the clipboard.
     */
    private static final String IMAGE_LIST_FLAVOR = "application/liveeditor_internal_imagelist";
    private static final String RTF_FLAVOR = "text/rtf";
    /**
     * Human-presentable name given to the text/rtf DataFlavor when RTF content is set.
     */
    private static final String RTF_FLAVOR_TYPE = "Rich Text Format";
    private static final String HTML_FLAVOR = "text/html";
    private static final String UTF_8 = "UTF-8";
    /**
     * Used as the folder name inside a matching group container on mac, and otherwise as the
     * prefix passed to createUniqueTempDir.
     */
    private static final String RICH_EDITOR_TEMPDIR_PREFIX = "ConnectorClipboard";

    // Public exposed channels name
    public static final String SUBSCRIBE_REQUEST_SET_CLIPBOARD_DATA = "/clipboardservice/setClipboardDataRequest";
    /**
     * Set and get responses are published to these names, or to the name plus "/" + uid when the
     * request has a uid.
     */
    public static final String PUBLISH_RESPONSE_SET_CLIPBOARD_DATA = "/clipboardservice/setClipboardDataResponse";
    public static final String SUBSCRIBE_REQUEST_GET_CLIPBOARD_DATA = "/clipboardservice/getClipboardDataRequest";
    public static final String PUBLISH_RESPONSE_GET_CLIPBOARD_DATA = "/clipboardservice/getClipboardDataResponse";
    /**
     * Any message here triggers a publish of the available flavor names on
     * PUBLISH_AVAILABLE_DATA_FLAVORS.
     */
    public static final String SUBSCRIBE_REQUEST_AVAILABLE_DATA_FLAVORS = "/clipboardservice/requestAvailableDataFlavors";
    public static final String PUBLISH_AVAILABLE_DATA_FLAVORS = "/clipboardservice/sendAvailableDataFlavors";

    // Private internal channels name
    private static final String SUBSCRIBE_REQUEST_SET_SELECTION_DATA = "/clipboardservice/setSelectionDataRequest";
    /**
     * These selection channels are subscribed only on Linux.
     */
    private static final String SUBSCRIBE_REQUEST_GET_SELECTION_DATA = "/clipboardservice/getSelectionDataRequest";
    private static final String PUBLISH_RESPONSE_GET_SELECTION_DATA = "/clipboardservice/getSelectionDataResponse";

    /**
     * Native clipboard format name bound to MATHML_MIME_TYPE in the system flavor map.
     */
    private static final String MATHML = "MathML";
    private static final String MATHML_MIME_TYPE = "application/mathml+xml";
    private static final String MATHML_PRESENTATION_MIME_TYPE = "application/mathml-presentation+xml";

    // Office 365 constants
    private static final String USER_HOME_KEY = "user.home";
    /**
     * Resolved under user.home and filtered with OFFICE_WILDCARD to find the group container
     * folder used on mac.
     */
    private static final String OFFICE_CONTAINER_PATH = "Library/Group Containers/";
    private static final String OFFICE_WILDCARD = "*.Office";
    /**
     * Read once at class load and lower-cased so the contains(MAC_OS_KEY) test matches regardless
     * of case.
     */
    private static final String OS = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
    private static final String MAC_OS_KEY = "mac"; //$NON-NLS-1$

    /**
     * Set only by getInstance; instances built with the public constructor are not stored here.
     */
    private static ConnectorClipboardService connectorClipboardServiceInstance = null;

    // Temporal folder to store the RichEditor images before sending them to the clipboard.
    private static File temporalFolder;
    /**
     * Final collaborators; the private constructor takes them from the platform and the public one
     * receives them as arguments.
     */
    private final MessageService fMessageService;
    private final Clipboard fClipboard;
    /**
     * Read only by the Linux-only selection subscribers; Toolkit.getSystemSelection returns null
     * on platforms without a system selection.
     */
    private final Clipboard fXSelection;
    /**
     * Null when the instance comes from the public constructor.
     */
    private final FlavorListener fFlavorListener;
    /**
     * Kept so dispose can unsubscribe the exact instances that were subscribed; the X selection
     * pair stays null off Linux.
     */
    private Subscriber fSetClipboardDataSubscriber;
    private Subscriber fGetClipboardDataSubscriber;
    private Subscriber fSetXSelectionDataSubscriber;
    private Subscriber fGetXSelectionDataSubscriber;
    private Subscriber fRequestAvailableFlavorsSubscriber;

    /**
     * Private constructor. Make sure to call the dispose method when the instance object is unused.
     */
    private ConnectorClipboardService() {
        // Runs first so the MathML native formats are already mapped before the clipboard is used
        // for reads or writes.
        addMathMLToSystemFlavorMap();

        // Any Throwable from starting the connector service is swallowed, so construction
        // continues and the message service is still obtained.
        try {
            Connector.ensureServiceOn();
        } catch (Throwable ignore) {}

        fMessageService = MessageServiceFactory.getMessageService();
        // The clipboard and selection come from the default toolkit here, while the public
        // constructor receives them as arguments.
        fClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        fXSelection = Toolkit.getDefaultToolkit().getSystemSelection();

        // Send the available data flavors whenever the clipboard flavors change.
        fFlavorListener = new FlavorListener() {
            @Override
            public void flavorsChanged(FlavorEvent e)
            {
            	//send available data flavors
            	sendAvailableDataFlavors();
            }
        };
        // From here on every change of clipboard flavors republishes the available flavor names.
        fClipboard.addFlavorListener(fFlavorListener);

        // Subscribes the request channels only after the clipboard fields are set, since the
        // handlers read them.
        installListeners();

        // Ties the singleton's lifetime to the global "shutdown" event, which unsubscribes all
        // channels.
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {  //$NON-NLS-1$
            @Override
            public void actionPerformed(String event) {
                dispose();
            }
        });
    }

    /**
     * Creates an instance from supplied collaborators; fXSelection is assigned after
     * installListeners, which is harmless because the handlers read it only when a message is
     * handled.
     */
    public ConnectorClipboardService(MessageService messageService, Clipboard aClipboard, Clipboard aXSelection) {
        fMessageService = messageService;
        fClipboard = aClipboard;
        // No flavor listener is installed for a provided clipboard.
        fFlavorListener = null;
        installListeners();
        fXSelection = aXSelection;
    }

    /**
     * Creates the shared instance on the first call and returns that same instance on later calls.
     */
    public static ConnectorClipboardService getInstance() {
        if (connectorClipboardServiceInstance == null) {
            connectorClipboardServiceInstance = new ConnectorClipboardService();
        }
        return connectorClipboardServiceInstance;
    }

    /**
     * Get the rich editor images temp folder. When operating on mac and an Office container folder exists
     * (at user_home/OFFICE_CONTAINER_PATH), the folder is created inside it.
     * @return The temporal folder.
     */
    public static File getClipboardTempDir() {
        // The folder is cached in a static field; if creation fails it stays null and the next
        // call tries again.
        if (temporalFolder == null)
        {
            try {
                // On mac, lists entries of user.home/OFFICE_CONTAINER_PATH that match the
                // wildcard; listFiles returns null when that directory is absent, which falls
                // through to the generic temp folder.
                if (OS.contains(MAC_OS_KEY)) {
                    File[] files = (new File(System.getProperty(USER_HOME_KEY) + File.separator +
                            OFFICE_CONTAINER_PATH)).listFiles(new WildcardFileFilter(OFFICE_WILDCARD));

                    if (files != null && files.length > 0) {

                        // Only the first match is used, and File.listFiles gives no ordering
                        // guarantee when several entries match.
                        File folder = new File(files[0].getAbsolutePath() + File.separator + RICH_EDITOR_TEMPDIR_PREFIX);

                        if (!folder.exists()) {
                            // Files.createDirectory makes only the leaf folder and throws
                            // IOException on failure, which the catch below logs.
                            temporalFolder = Files.createDirectory(Paths.get(files[0].getAbsolutePath() +
                                    File.separator + RICH_EDITOR_TEMPDIR_PREFIX)).toFile();
                        } else {
                            temporalFolder = folder;
                        }

                        // Returns early so that no unique temp folder is created when the
                        // container folder is used.
                        return temporalFolder;
                    }
                }

                // Reached when not on mac or when no container matched.
                temporalFolder = FileUtils.createUniqueTempDir(RICH_EDITOR_TEMPDIR_PREFIX, true);
            } catch (IOException e) {
                // After a failure temporalFolder stays null, and isInClipboardTempDir then treats
                // every path as outside.
                Log.log("The temporal clipboard folder can not be created.");
                Log.logException(e);
            }
        }

        return temporalFolder;
    }

    /**
     * Add the MathML type to supported flavor map.
     */
    private static void addMathMLToSystemFlavorMap() {
        // Registers MathML in both directions, native name to flavor for reading and flavor to
        // native name for writing, using InputStream-backed flavors whose human-presentable name
        // is the MIME type.
        SystemFlavorMap map = (SystemFlavorMap)SystemFlavorMap.getDefaultFlavorMap();
        DataFlavor mathFlavor = new DataFlavor(MATHML_MIME_TYPE + INPUT_STREAM_CLASS, MATHML_MIME_TYPE);
        map.addFlavorForUnencodedNative(MATHML, mathFlavor);
        map.addUnencodedNativeForFlavor(mathFlavor, MATHML);

        // Same registration for the presentation variant under the native name "MathML
        // Presentation".
        DataFlavor mathPresentationFlavor = new DataFlavor(MATHML_PRESENTATION_MIME_TYPE + INPUT_STREAM_CLASS, MATHML_PRESENTATION_MIME_TYPE);
        map.addFlavorForUnencodedNative("MathML Presentation", mathPresentationFlavor);
        map.addUnencodedNativeForFlavor(mathPresentationFlavor, "MathML Presentation");
    }

    /**
     * Install the listeners to message service channels.
     */
    private void installListeners() {
        // The subscriber objects are created first and stored, then subscribed, so dispose can
        // later unsubscribe them.
        fSetClipboardDataSubscriber = setClipboardDataSubscriber();
        fGetClipboardDataSubscriber = getClipboardDataSubscriber();
        fRequestAvailableFlavorsSubscriber = requestAvailableFlavorsSubscriber();

        fMessageService.subscribe(SUBSCRIBE_REQUEST_SET_CLIPBOARD_DATA, fSetClipboardDataSubscriber);
        fMessageService.subscribe(SUBSCRIBE_REQUEST_GET_CLIPBOARD_DATA, fGetClipboardDataSubscriber);
        fMessageService.subscribe(SUBSCRIBE_REQUEST_AVAILABLE_DATA_FLAVORS, fRequestAvailableFlavorsSubscriber);

        // The same PlatformInfo.isLinux test guards the matching unsubscribes in dispose.
        if (PlatformInfo.isLinux()) {
            fSetXSelectionDataSubscriber = setXSelectionDataSubscriber();
            fGetXSelectionDataSubscriber = getXSelectionDataSubscriber();

            fMessageService.subscribe(SUBSCRIBE_REQUEST_SET_SELECTION_DATA, fSetXSelectionDataSubscriber);
            fMessageService.subscribe(SUBSCRIBE_REQUEST_GET_SELECTION_DATA, fGetXSelectionDataSubscriber);
        }
    }

    /**
     * Unsubscribe from all event listeners.
     */
    public void dispose() {
        // Unsubscribes the stored subscriber instances from the same channels they were subscribed
        // to.
        fMessageService.unsubscribe(SUBSCRIBE_REQUEST_SET_CLIPBOARD_DATA, fSetClipboardDataSubscriber);
        fMessageService.unsubscribe(SUBSCRIBE_REQUEST_GET_CLIPBOARD_DATA, fGetClipboardDataSubscriber);
        fMessageService.unsubscribe(SUBSCRIBE_REQUEST_AVAILABLE_DATA_FLAVORS, fRequestAvailableFlavorsSubscriber);

        // Detaches the flavor listener so clipboard changes no longer publish flavor lists.
        fClipboard.removeFlavorListener(fFlavorListener);

        // Mirrors the Linux-only subscription in installListeners.
        if (PlatformInfo.isLinux()) {
            fMessageService.unsubscribe(SUBSCRIBE_REQUEST_SET_SELECTION_DATA, fSetXSelectionDataSubscriber);
            fMessageService.unsubscribe(SUBSCRIBE_REQUEST_GET_SELECTION_DATA, fGetXSelectionDataSubscriber);
        }
    }

    /**
     * Adds the set content on selection subscriber.
     */
    private Subscriber setXSelectionDataSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                try {
                    // Expects a map whose "contents" is an array of maps; only the first entry's
                    // "content" string is used, so [{content:"abc"}, {content:"x"}] puts "abc" in
                    // the selection.
                    HashMap data = (HashMap)message.getData();

                    @SuppressWarnings("unchecked")
                    final HashMap[] contents = (HashMap[]) data.get(CONTENTS);

                    // An empty array leaves the selection as it was; this channel never sends a
                    // response in any case.
                    if (contents.length == 0) {
                        //Empty selection
                        return;
                    }

                    String stringData = (String)contents[0].get(CONTENT);

                    StringSelection ss = new StringSelection(stringData);
                    // No ClipboardOwner is passed, so no lostOwnership callback is received.
                    fXSelection.setContents(ss, null);

                } catch (IllegalStateException e) {
                    Log.log("System Selection clipboard not available.");
                    Log.logException(e);
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        };
    }

    /**
     * Adds the get content from selection subscriber.
     */
    private Subscriber getXSelectionDataSubscriber()
    {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                try {
                    Map<String, String> responseContent = new HashMap<String, String>();

                    // Get requestId to match the response with the request in the web client.
                    String requestId = (String)((Map)message.getData()).get(REQUEST_ID);
                    // Defaults to the empty string so the response always holds a "text" entry,
                    // even when the selection has no string data.
                    String text = "";

                    // The subscriber itself is passed as the requestor object.
                    Transferable contents = fXSelection.getContents(this);

                    if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        text = (String)contents.getTransferData(DataFlavor.stringFlavor);
                    }

                    responseContent.put(RESPONSE_ID, requestId);
                    responseContent.put("text", text);

                    // The response goes only to the fixed selection response channel, with no uid
                    // suffix.
                    sendResponse(PUBLISH_RESPONSE_GET_SELECTION_DATA, responseContent);

                } catch (UnsupportedFlavorException | IOException | ClassCastException e) {
                    Log.log("Cannot read data from the selection clipboard");
                    Log.logException(e);
                } catch (IllegalStateException e) {
                    Log.log("System Selection clipboard not available.");
                    Log.logException(e);
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        };
    }

    /**
     * Adds the request available data flavors subscriber.
     */
    private Subscriber requestAvailableFlavorsSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                // The message payload is ignored; the reply is the same flavor set the flavor
                // listener publishes.
                sendAvailableDataFlavors();
            }
        };
    }

    /**
     * Converts and create a file from a base64 image string.
     * @param base64Image The base64 encoded image.
     * @param imagePath The image path.
     */
    private static Boolean base64ToFile(final String base64Image, final String imagePath) throws NullPointerException {
        // Null arguments throw NullPointerException before any file is touched.
        Objects.requireNonNull(base64Image, "base64Image must not be null.");
        Objects.requireNonNull(imagePath, "imagePath must not be null.");

        FileOutputStream imageOutFile = null;
        Boolean success = true;

        try {
            File file = new File(imagePath);

            // The path is checked before decoding, so a path outside the temp folder returns false
            // without creating any file.
            if (!isInClipboardTempDir(file)) {
                Log.log("The image \"" + imagePath + "\" is outside the clipboard temp folder.");
                return false;
            }

            // Uses the basic Base64 decoder; characters outside its alphabet throw
            // IllegalArgumentException, which the catch below turns into a false result.
            byte[] imageByteArray = Base64.getDecoder().decode(base64Image);
            // An existing file at the path is overwritten.
            imageOutFile = new FileOutputStream(file);
            imageOutFile.write(imageByteArray);
        } catch (Exception e) {
            Log.log("The image \"" + imagePath + "\" can not be created.");
            Log.logException(e);
            success = false;
        } finally {
            // The stream is closed whether or not the write succeeded; a failure while closing is
            // only logged and does not change the result.
            try {
                if (imageOutFile != null) {
                    imageOutFile.close();
                }
            } catch (IOException e) {
                Log.logException(e);
            }
        }

        return success;
    }

    /**
     * Check whether a file lies inside the clipboard temp folder.
     * @param file The file to check.
     * @return True if the file is located inside the clipboard temp folder.
     */
    private static boolean isInClipboardTempDir(final File file) throws IOException {
        // Calling this may create the temp folder as a side effect of getClipboardTempDir.
        File baseDir = getClipboardTempDir();

        if (baseDir == null) {
            return false;
        }

        // Canonical paths resolve ".." segments and symbolic links before comparing, and
        // Path.startsWith compares whole name elements, so "/tmp/ConnectorClipboard2/a.png" is not
        // inside "/tmp/ConnectorClipboard", while the folder itself counts as inside.
        return file.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath());
    }

    /**
     * Parse the content imagelist into image files to be posted into a Image RTF style.
     * @param imageListContent The image list content.
     */
    private static void processImageListContent(final Object imageListContent) throws NullPointerException {
        Objects.requireNonNull(imageListContent, "imageList must not be null.");

        try {
            // The content must be an array of maps; any other type throws ClassCastException,
            // which is logged below.
            Map[] maps = (Map[]) imageListContent;

            for (Map map : maps) {
                // Each entry is written on its own; a failing entry is logged inside base64ToFile
                // and the loop continues with the next one.
                base64ToFile((String)map.get("data"), (String)map.get("path"));
            }
        } catch (ClassCastException e) {
            Log.log("The image list content is wrong. Expected \"Map<?, ?>[]\", got \"" + imageListContent.getClass() + "\"");
            Log.logException(e);
        }
    }

    /**
     * Convert the math content into a valid MJTransferable element.
     * @param mathml The mathml content to be converted.
     * @param flavor The mathml mime type.
     * @return The converted MathML content as an MJTransferable.
     */
    private MJTransferable processMathMLContent(final String mathml, final String flavor) throws NullPointerException {
        Objects.requireNonNull(mathml, "mathml must not be null.");
        Objects.requireNonNull(flavor, "flavor must not be null.");

        try {
            // Adding a BOM to the UTF-16LE stream so it can be interpreted correctly.
            DataFlavor mathDataFlavor = new DataFlavor(flavor + INPUT_STREAM_CLASS, flavor);
            // "<math/>" (7 chars) becomes 16 bytes: the BOM encodes as FF FE, followed by 2 bytes
            // per character.
            InputStream writeData = IOUtils.toInputStream("\uFEFF" + mathml, "UTF-16LE");

            return new MJTransferable(writeData, mathDataFlavor);
        } catch (Exception e) {
            Log.log("The MathML content is wrong:\"" + mathml + "\"");
            Log.logException(e);
            return null;
        }
    }

    /**
     * Adds the set content on clipboard subscriber.
     */
    private Subscriber setClipboardDataSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                // First, clean up any temp RichEditor image clipboard content from previous operations.
                try {
                    // Runs before the request is parsed, so files from the previous set request
                    // are deleted; a folder that was removed is recreated, and a folder never
                    // created yet is left to getClipboardTempDir.
                    if (temporalFolder != null) {
                        if (temporalFolder.exists()) {
                            org.apache.commons.io.FileUtils.cleanDirectory(temporalFolder);
                        } else {
                            temporalFolder.mkdirs();
                        }
                    }
                } catch (IOException | IllegalArgumentException | SecurityException e) {
                    Log.log("Can not clean up the temp directory:\"" + temporalFolder.getAbsolutePath() + "\"");
                    Log.logException(e);
                }

                // Defaults let the finally block build a response even when parsing fails before
                // these are read.
                String requestId = "";
                String uid = "";
                boolean successFlag = false;

                try {
                    Map data = (Map)message.getData();

                    requestId = (String)data.get(REQUEST_ID);
                    Object contentAll = data.get(CONTENTS);
                    uid = (String)data.get(UID);

                    // Anything other than a Map array is logged and answered with success false.
                    if (contentAll instanceof Map[]) {
                        final Map[] contents = (Map[]) contentAll;
                        final List<Transferable> transferables = new ArrayList<>();

                        for (Map content : contents) {
                            final String flavor = (String) content.get(FLAVOR);
                            final Object contentValue = content.get(CONTENT);

                            // Entries missing a flavor or content are skipped while the others are
                            // still processed.
                            if (flavor != null && contentValue != null) {
                                // If we have rtf use the "Rich Text Format" flavor name for Java to recognize
                                // it as RTF.
                                if (RTF_FLAVOR.equals(flavor)) {
                                    DataFlavor rtfDataFlavor = new DataFlavor(flavor, RTF_FLAVOR_TYPE);
                                    // The RTF string is converted to bytes with the platform
                                    // default charset, since getBytes is called without one.
                                    transferables.add(new MJTransferable(new ByteArrayInputStream(((String) contentValue).getBytes()), rtfDataFlavor));
                                } else if (DataFlavor.imageFlavor.getMimeType().startsWith(flavor)) { // Image flavor
                                    // Extract the data part of the base64 encoded image string.
                                    final String base64Data = ((String) contentValue).split(",")[1];

                                    try {
                                        // Create a byte array from the base64 data and create an image.
                                        byte[] imageBytes = DatatypeConverter.parseBase64Binary(base64Data);
                                        // ImageIO.read returns null when no registered reader
                                        // recognizes the bytes.
                                        BufferedImage imageData = ImageIO.read(new ByteArrayInputStream(imageBytes));

                                        // Send only if the image could be read.
                                        if (imageData != null) {
                                            transferables.add(new MJTransferable(imageData, DataFlavor.imageFlavor));
                                        }
                                    } catch (IOException | IllegalArgumentException | IllegalStateException e) {
                                        // A failed image is logged without its exception and left
                                        // out, while the other entries are still set.
                                        Log.log("Image flavor can't be converted.");
                                    }
                                } else if (IMAGE_LIST_FLAVOR.equals(flavor)) { // RichEditor Image list flavor
                                    // The image list only writes files into the temp folder and
                                    // adds nothing to the transferables.
                                    processImageListContent(contentValue);
                                } else if (MATHML_MIME_TYPE.equals(flavor) || MATHML_PRESENTATION_MIME_TYPE.equals(flavor)) { // MathML flavor
                                    MJTransferable transferable = processMathMLContent((String)contentValue, flavor);

                                    if (transferable != null) {
                                        transferables.add(transferable);
                                    }
                                } else { // Other transferable objects
                                    // Other flavors are offered with a String representation, e.g.
                                    // "text/plain;class=java.lang.String", carrying the content
                                    // unchanged.
                                    DataFlavor dataFlavor = new DataFlavor(flavor + STRING_CLASS, flavor);
                                    transferables.add(new MJTransferable((String)contentValue, dataFlavor));
                                }
                            } else {
                                Log.log("The flavor or content is null.");
                            }
                        }

                        Transferable[] transArray = new Transferable[transferables.size()];
                        transArray = transferables.toArray(transArray);
                        // All entries are merged into one combined Transferable so a single
                        // setContents call offers every flavor together.
                        fClipboard.setContents(MJTransferable.getCombinedTransferable(transArray), null);
                        // Success is reported only once setContents has returned; an
                        // IllegalStateException from a busy clipboard leaves it false.
                        successFlag = true;
                    } else {
                        Log.log("The contents is not a Map<?,?>[].");
                    }
                } catch (ClassCastException | IllegalStateException e) {
                    Log.log("The content data have a unexpected type.");
                    Log.logException(e);
                } finally {
                    // Prepare and send back response
                    Map<String, Object> successContent = new HashMap<>();
                    successContent.put(RESPONSE_ID, requestId);
                    successContent.put(SUCCESS_FLAG, successFlag);
                    successContent.put(UID, uid);

                    String channel = PUBLISH_RESPONSE_SET_CLIPBOARD_DATA;

                    // A null uid keeps the base channel, e.g. uid "w1" sends to
                    // "/clipboardservice/setClipboardDataResponse/w1".
                    if (uid != null) {
                        channel += "/" + uid;
                    }

                    sendResponse(channel, successContent);
                }
            }
        };
    }

    /**
     * Adds the get content from clipboard subscriber.
     */
    private Subscriber getClipboardDataSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(final Message aMessage) {
                try {
                    Map<String, Object> data = new HashMap<>();
                    Map<String, Object> message = new HashMap<>();

                    // Get requestId to match the response with the request in the web client.
                    final String requestId = (String)((Map)aMessage.getData()).get(REQUEST_ID);
                    final String uid = (String)((Map)aMessage.getData()).get(UID);
                    final String[] flavorsToRead = (String[])((Map)aMessage.getData()).get(FLAVORS);

                    try {
                        // The subscriber itself is passed as the requestor object.
                        final Transferable contents = fClipboard.getContents(this);

                        // Plain text is always sent under the string flavor's presentable name.
                        if (fClipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                            // Plain text is always included when available, keyed by the string
                            // flavor's human-presentable name rather than a MIME type.
                            data.put(DataFlavor.stringFlavor.getHumanPresentableName(), (String) contents.getTransferData(DataFlavor.stringFlavor));
                        }

                        for (final String flavor : flavorsToRead) {
                            // Three representations of the requested MIME type are probed: String,
                            // InputStream and Image.
                            final DataFlavor stringDataFlavor = new DataFlavor(flavor + STRING_CLASS, flavor);
                            final DataFlavor inputStreamDataFlavor = new DataFlavor(flavor +  INPUT_STREAM_CLASS, flavor);
                            DataFlavor htmlStringDataFlavor = null;
                            final DataFlavor imageDataFlavor = new DataFlavor(flavor + IMAGE_CLASS, flavor);


                            final boolean isStringFlavor = fClipboard.isDataFlavorAvailable(stringDataFlavor);
                            final boolean isInputStreamFlavor = fClipboard.isDataFlavorAvailable(inputStreamDataFlavor);
                            final boolean isImageFlavor = fClipboard.isDataFlavorAvailable(imageDataFlavor);

                            // For HTML an additional check with the "document=all" string flavor is done.
                            boolean isHTMLFlavor = false;

                            if (HTML_FLAVOR.equals(flavor)) {
                                htmlStringDataFlavor = new DataFlavor(flavor + DOCUMENT_ALL + STRING_CLASS, flavor);

                                isHTMLFlavor = fClipboard.isDataFlavorAvailable(htmlStringDataFlavor);
                            }

                            // Only the first available representation is read, in the order
                            // String, HTML with document=all, InputStream, Image; a flavor with
                            // none of them is left out of the response.
                            if (isStringFlavor) {
                                // Simple string flavor.
                                data.put(flavor, (String)contents.getTransferData(stringDataFlavor));
                            } else if (isHTMLFlavor) { // HTML string flavor.
                                String htmlContent = (String)contents.getTransferData(htmlStringDataFlavor);

                                // Trim the incomplete HTML tags before the first complete tag.
                                int initializerHtmlTagPosition = htmlContent.indexOf('<');

                                if (initializerHtmlTagPosition > 0) {
                                    // Drops any text before the first '<': "ml>\n<p>x</p>" becomes
                                    // "<p>x</p>"; content starting with '<' or holding none (index
                                    // 0 or -1) is kept as is.
                                    htmlContent = htmlContent.substring(initializerHtmlTagPosition, htmlContent.length());
                                }

                                data.put(flavor, htmlContent);
                            } else if (isInputStreamFlavor) { // Simple InputStream flavor.
                                // Guess the encoding of the stream contents, falling back to UTF-8.
                                StreamResultValue streamResult = GuessEncoding.readStreamAndGuessEncoding(
                                        (InputStream)contents.getTransferData(inputStreamDataFlavor));
                                
                                // When no encoding can be guessed the bytes are decoded as UTF-8.
                                String encodingType = (streamResult.getEncodingType() != GuessEncoding.EncodingType.UNDEFINE) ? 
                                        streamResult.getEncodingType().getNameForType() : GuessEncoding.EncodingType.UTF_8.getNameForType();
                                
                                data.put(flavor, IOUtils.toString(new ByteArrayInputStream(streamResult.getByteArray()), encodingType));
                            } else if (isImageFlavor) { // Image flavor.
                                Image transferData = (Image)contents.getTransferData(imageDataFlavor);
                                // Converted to an ARGB BufferedImage before being put in the
                                // response map.
                                data.put(flavor, convertImageToBufferedImage(transferData));
                            }
                        }
                    }
                    catch (IOException | UnsupportedFlavorException | IllegalStateException e) {
                        Log.logException(e);
                    }

                    message.put(RESPONSE_ID, requestId);
                    message.put(CONTENTS, data);
                    message.put(UID, uid);

                    String channel = PUBLISH_RESPONSE_GET_CLIPBOARD_DATA;

                    // A null uid keeps the base channel name; otherwise "/" + uid is appended, as
                    // for set responses.
                    if (uid != null) {
                        channel += "/" + uid;
                    }

                    sendResponse(channel, message);
                } catch (ClassCastException | IllegalStateException e) {
                    Log.log("Wrong data type in content map.");
                    Log.logException(e);
                }
            }
        };
    }

    /**
     * Get the data flavors available in the local clipboard and send through the connector service.
     */
    private void sendAvailableDataFlavors() {
        // A set, so a name reported by several available flavors appears once.
        Set<String> data = new HashSet<>();

        try {
            for (DataFlavor dataFlavor : fClipboard.getAvailableDataFlavors()) {
                final Class aClass = dataFlavor.getRepresentationClass();

                // Only String and InputStream representations are advertised, by human-presentable
                // name, which for the flavors built in this class is the MIME type.
                if (aClass.equals(InputStream.class) || aClass.equals(String.class)) {
                    data.add(dataFlavor.getHumanPresentableName());
                }

                // Images are advertised under the image flavor mime type.
                if (dataFlavor.equals(DataFlavor.imageFlavor)) {
                    // Image data is advertised by the imageFlavor MIME type, the same string the
                    // set handler tests image flavors against.
                    data.add(DataFlavor.imageFlavor.getMimeType());
                }
            }
        } catch (Exception e) {
            // On any failure "text/plain" is added to whatever names were collected before it.
            data.add("text/plain");
        } finally {
            // Published in finally, so every flavor change or request produces a message even
            // after a failure.
            sendResponse(PUBLISH_AVAILABLE_DATA_FLAVORS, data);
        }
    }

    /**
     * Publish the response data into the response channel.
     */
    private void sendResponse(final String channel, final Object data) throws NullPointerException {
        // Null arguments throw NullPointerException before anything is published.
        Objects.requireNonNull(channel, "channel must not be null.");
        Objects.requireNonNull(data, "data must not be null.");

        fMessageService.publish(channel, data);
    }

    /**
     * Convert a java.awt.Image image into buffered image wrapper using the graphics context.
     * @param image The image to be converted into a buffered image.
     */
    public static BufferedImage convertImageToBufferedImage(final Image image) throws NullPointerException {
        Objects.requireNonNull(image, "Image must not be null.");

        // Width and height are read without an image observer, and TYPE_INT_ARGB keeps any
        // transparency of the source.
        BufferedImage bufImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);

        // Draw the image object into the buffered image using the graphic context
        Graphics2D bGr = bufImage.createGraphics();
        // Drawn at the origin so the buffered copy matches the source pixel for pixel.
        bGr.drawImage(image, 0, 0, null);
        // Releases the graphics context once the single drawing call is done.
        bGr.dispose();

        return bufImage;
    }
}
