package com.mathworks.services.clipboardservice;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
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
import java.nio.file.Path;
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
 * ConnectorClipboardService facilitates communications from and to the JVM clipboard
 * using the message service of Connector. Images are exchanged as Base64 strings.
 *
 * <p>The JS application use the destinations to exchange information </p>
 * <table style="border-collapse: collapse; width: 100%;" border="1">
 * <tbody>
 * <tr>
 * <td>Channel</td>
 * <td>Direction</td>
 * <td>Description</td>
 * </tr>
 * <tr>
 * <td>/clipboardservice/setClipboardDataRequest</td>
 * <td>JS app -&gt; Java service</td>
 * <td>
 * {
 * requestId: String,
 * contents: [
 * {
 * flavor: String,
 * content: <T>
 * },
 * ...
 * ]
 * }
 * </td>
 * </tr>
 * <tr>
 * <td>/clipboardservice/setClipboardDataResponse</td>
 * <td>Java service -&gt; JS app </td>
 * <td>
 * {
 * responseId: String,
 * success: boolean
 * }
 * </td>
 * </tr>
 * <tr>
 * <td>/clipboardservice/getClipboardDataRequest</td>
 * <td>JS app -&gt; Java service </td>
 * <td>
 * {
 * requestId: String,
 * flavors: String[] (MIME types)
 * }
 * </td>
 * </tr>
 * <tr>
 * <td>/clipboardservice/getClipboardDataResponse</td>
 * <td>Java service -&gt; JS app </td>
 * <td>
 * {
 * responseId: String,
 * contents: {
 * flavor: content,
 * ...
 * }
 * }
 * </td>
 * </tr>
 * <tr>
 * <td>/clipboardservice/requestAvailableDataFlavors</td>
 * <td>JS --&gt; Java service </td>
 * <td>None</td>
 * </tr>
 * <tr>
 * <td>/clipboardservice/sendAvailableDataFlavors</td>
 * <td>Java --&gt; JS app </td>
 * <td>[flavor1, ..]</td>
 * </tr>
 * </tbody>
 * </table>
 * <p>The following flavors have to be converted to a different format:</p>
 * <ul>
 * <li> image flavor: the content is a data URL whose Base64 section is decoded
 * into an image.</li>
 * <li><strong style="font-style: italic;">application/liveeditor_internal_imagelist:</strong>
 * This flavor contains those images that refers to figures inside the editor. Each
 * entry is written to a file:
 * <pre>
 * [
 * 	{
 * 		data: String (An image data in Base64),
 * 		path: String (A file path in the OS temp)
 * 	},
 * 	etc ...
 * ]
 * </pre>
 * </li>
 * </ul>
 */
public class ConnectorClipboardService {

    // Constants for the message service
    private static final String REQUEST_ID = "requestId";
    private static final String RESPONSE_ID = "responseId";
    private static final String CONTENTS = "contents";
    private static final String FLAVORS = "flavors";
    private static final String CONTENT = "content";
    private static final String FLAVOR = "flavor";
    private static final String SUCCESS_FLAG = "success";

    // Flavor suffixes
    private static final String IMAGE_CLASS = ";class=java.awt.Image";
    private static final String STRING_CLASS = ";class=java.lang.String";
    private static final String INPUT_STREAM_CLASS = ";class=java.io.InputStream";
    private static final String DOCUMENT_ALL = ";document=all";

    // Special MIME types
    private static final String IMAGE_LIST_FLAVOR = "application/liveeditor_internal_imagelist";
    private static final String RTF_FLAVOR = "text/rtf";
    private static final String RTF_FLAVOR_TYPE = "Rich Text Format";
    private static final String HTML_FLAVOR = "text/html";

    // Misc
    private static final String UTF_8 = "UTF-8";
    private static final String RICH_EDITOR_TEMPDIR_PREFIX = "ConnectorClipboard";

    public static final String SUBSCRIBE_REQUEST_SET_CLIPBOARD_DATA = "/clipboardservice/setClipboardDataRequest";
    public static final String PUBLISH_RESPONSE_SET_CLIPBOARD_DATA = "/clipboardservice/setClipboardDataResponse";
    public static final String SUBSCRIBE_REQUEST_GET_CLIPBOARD_DATA = "/clipboardservice/getClipboardDataRequest";
    public static final String PUBLISH_RESPONSE_GET_CLIPBOARD_DATA = "/clipboardservice/getClipboardDataResponse";
    public static final String SUBSCRIBE_REQUEST_AVAILABLE_DATA_FLAVORS = "/clipboardservice/requestAvailableDataFlavors";
    public static final String PUBLISH_AVAILABLE_DATA_FLAVORS = "/clipboardservice/sendAvailableDataFlavors";

    // Constants for MathML
    private static final String MATHML = "MathML";
    private static final String MATHML_MIME_TYPE = "application/mathml+xml";
    private static final String MATHML_PRESENTATION_MIME_TYPE = "application/mathml-presentation+xml";
    
    // Default Microsoft office dir (only for Mac)
    private static final String USER_HOME_KEY = "user.home";
    private static final String OFFICE_CONTAINER_PATH = "Library/Group Containers/";
    private static final String OFFICE_WILDCARD = "*.Office";
    /**
     * Read once when the class loads. Any os.name containing "mac", case ignored, takes the
     * Office-folder branch in getClipboardTempDir.
     */
    private static final String OS = System.getProperty("os.name").toLowerCase();
    private static final String MAC_OS_KEY = "mac";

    private static ConnectorClipboardService connectorClipboardServiceInstance;
    /**
     * Shared by every instance and created lazily. It stays null while creation fails, so each
     * later call to getClipboardTempDir tries again.
     */
    private static File temporalFolder;
    private final MessageService fMessageService;
    private final Clipboard fClipboard;
    private final FlavorListener fFlavorListener;
    private Subscriber fSetClipboardDataSubscriber;
    private Subscriber fGetClipboardDataSubscriber;
    private Subscriber fRequestAvailableFlavorsSubscriber;

    /**
     * Private constructor to create the singleton instance
     */
    private ConnectorClipboardService() {
        // Add support for MathML flavors in the system flavor map
        addMathMLToSystemFlavorMap();
        // These fields are set before installListeners, because the subscribers it creates use the
        // message service and the clipboard.
        fMessageService = MessageServiceFactory.getMessageService();
        fClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        fFlavorListener = new FlavorListener() {
            @Override
            public void flavorsChanged(FlavorEvent event) {
                // Sends the new flavor list to the client whenever the system clipboard changes,
                // without waiting for a request.
                sendAvailableDataFlavors();
            }
        };
        fClipboard.addFlavorListener(fFlavorListener);
        installListeners();

        /**
         * Add shutdown event listener.
         */
        GlobalEventManager.addListener(
            "shutdown",
            new GlobalEventListener() {
                @Override
                public void actionPerformed(String identifier) {
                    dispose();
                }
            }
        );
    }

    /**
     * Unlike the singleton constructor, this one leaves out the MathML flavor map, the clipboard
     * flavor listener and the shutdown listener. dispose then passes a null listener, which
     * Clipboard.removeFlavorListener ignores.
     */
    public ConnectorClipboardService(MessageService messageService, Clipboard clipboard) {
        this.fMessageService = messageService;
        this.fClipboard = clipboard;
        this.fFlavorListener = null;
        installListeners();
    }

    /**
     * Returns the singleton instance, creating it on first use.
     * @return The shared ConnectorClipboardService instance
     */
    public static ConnectorClipboardService getInstance() {
        if (connectorClipboardServiceInstance == null) {
            connectorClipboardServiceInstance = new ConnectorClipboardService();
        }
        return connectorClipboardServiceInstance;
    }

    /**
     * Obtain a temporal folder using the Microsoft Office path
     * on MAC OS. If Microsoft Office is not present the temp path is
     * generated using the MW Java file utils utils.
     * If this temp folder already exists then only the path is returned
     * @return a temp Folder to store the clipboard content.
     */
    public static File getClipboardTempDir() {
        if (temporalFolder == null) {
            try {
                // On macOS the first entry matching *.Office under ~/Library/Group Containers
                // holds the ConnectorClipboard folder, and an existing one is reused. listFiles
                // gives null when the container folder is missing. In that case, as with no match,
                // a unique temp folder is made instead.
                if (OS.contains(MAC_OS_KEY)) {
                    final String userHome = System.getProperty(USER_HOME_KEY);
                    final File officeFolderContainer = new File(userHome + File.separator + OFFICE_CONTAINER_PATH);
                    final File[] listFiles = officeFolderContainer.listFiles((java.io.FileFilter) new WildcardFileFilter(OFFICE_WILDCARD));

                    if (listFiles != null && 0 < listFiles.length) {
                        final File tempFolder = new File(listFiles[0].getAbsolutePath() + File.separator + RICH_EDITOR_TEMPDIR_PREFIX);
                        if (!tempFolder.exists()) {
                            temporalFolder = Files.createDirectory(Paths.get(listFiles[0].getAbsolutePath() + File.separator + RICH_EDITOR_TEMPDIR_PREFIX)).toFile();
                        } else {
                            temporalFolder = tempFolder;
                        }
                        return temporalFolder;
                    }
                }
                // Reached on other systems, and on macOS when no Office container matched.
                temporalFolder = FileUtils.createUniqueTempDir(RICH_EDITOR_TEMPDIR_PREFIX, true);
            } catch (final IOException ex) {
                // On failure null is returned, and isInsideClipboardTempDir then refuses every
                // image path.
                Log.log("The temporal clipboard folder can not be created.");
                Log.logException(ex);
            }
        }
        return temporalFolder;
    }

    /**
     * Adds MathML mapping to the system flavor map. This must be done to allow using MathML from
     * the existing clipboard service installed in the client.
     */
    private static void addMathMLToSystemFlavorMap() {
        // Each MathML flavor is mapped both ways, native name to flavor for reading and flavor to
        // native name for writing. The InputStream representation matches the stream built in
        // processMathMLContent and the InputStream probe in the get handler.
        final SystemFlavorMap flavorMap = (SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap();
        final DataFlavor mathmlFlavor = new DataFlavor(MATHML_MIME_TYPE + INPUT_STREAM_CLASS, MATHML_MIME_TYPE);
        flavorMap.addFlavorForUnencodedNative(MATHML, mathmlFlavor);
        flavorMap.addUnencodedNativeForFlavor(mathmlFlavor, MATHML);

        final DataFlavor mathmlPresentationFlavor = new DataFlavor(MATHML_PRESENTATION_MIME_TYPE + INPUT_STREAM_CLASS, MATHML_PRESENTATION_MIME_TYPE);
        flavorMap.addFlavorForUnencodedNative(MATHML + " Presentation", mathmlPresentationFlavor);
        flavorMap.addUnencodedNativeForFlavor(mathmlPresentationFlavor, MATHML + " Presentation");
    }

    private void installListeners() {
        fSetClipboardDataSubscriber = setClipboardDataSubscriber();
        fGetClipboardDataSubscriber = getClipboardDataSubscriber();
        // The Subscriber objects are kept so dispose can unsubscribe the same instances.
        fRequestAvailableFlavorsSubscriber = requestAvailableFlavorsSubscriber();

        fMessageService.subscribe(SUBSCRIBE_REQUEST_SET_CLIPBOARD_DATA, fSetClipboardDataSubscriber);
        fMessageService.subscribe(SUBSCRIBE_REQUEST_GET_CLIPBOARD_DATA, fGetClipboardDataSubscriber);
        fMessageService.subscribe(SUBSCRIBE_REQUEST_AVAILABLE_DATA_FLAVORS, fRequestAvailableFlavorsSubscriber);
    }

    /**
     * Release the Subscriber of the message service.
     */
    public void dispose() {
        fMessageService.unsubscribe(SUBSCRIBE_REQUEST_SET_CLIPBOARD_DATA, fSetClipboardDataSubscriber);
        fMessageService.unsubscribe(SUBSCRIBE_REQUEST_GET_CLIPBOARD_DATA, fGetClipboardDataSubscriber);
        fMessageService.unsubscribe(SUBSCRIBE_REQUEST_AVAILABLE_DATA_FLAVORS, fRequestAvailableFlavorsSubscriber);
        fClipboard.removeFlavorListener(fFlavorListener);
    }

    private Subscriber requestAvailableFlavorsSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(final Message msg) {
                sendAvailableDataFlavors();
            }
        };
    }

    /**
     * Creates a File in the path using the Base64 string as file content
     * @param base64Image
     * @param imagePath
     * @return True File was created
     * @throws NullPointerException
     */
    private static Boolean base64ToFile(final String base64Image, final String imagePath) throws NullPointerException {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
        // Returns false when the path lies outside the clipboard temp folder, or when decoding or
        // writing fails. An existing file at the path is overwritten.
        Objects.requireNonNull(base64Image, "base64Image must not be null.");
        Objects.requireNonNull(imagePath, "imagePath must not be null.");
        Boolean isFileCreated = true;
        FileOutputStream imageOutFile = null;
        try {
            final File fileToBeCreated = new File(imagePath);
            if (!isInsideClipboardTempDir(fileToBeCreated)) {
                Log.log("The image \"" + imagePath + "\" is not inside the clipboard temp folder.");
                return false;
            }
            final Base64.Decoder base64Decoder = Base64.getMimeDecoder();
            byte[] imageByte = base64Decoder.decode(base64Image);
            imageOutFile = new FileOutputStream(fileToBeCreated);
            imageOutFile.write(imageByte);
        } catch (Exception e) {
            Log.log("The image \"" + imagePath + "\" can not be created.");
            Log.logException(e);
            isFileCreated = false;
        } finally {
            try {
                if (imageOutFile != null) {
                    imageOutFile.close();
                }
            } catch (IOException e) {
                Log.logException(e);
            }
        }
        return isFileCreated;
    }

    private static boolean isInsideClipboardTempDir(final File file) throws IOException {
        final File baseDir = getClipboardTempDir();
        if (baseDir == null) {
            return false;
        }
        // Canonical paths resolve ".." segments and symbolic links before the prefix test, so a
        // path like "<temp>/../x" is refused. The temp folder itself is refused too; only entries
        // below it pass.
        final Path base = baseDir.getCanonicalFile().toPath();
        final Path target = file.getCanonicalFile().toPath();
        return target.startsWith(base) && !target.equals(base);
    }

    private static void processImageListContent(Object imageList) throws NullPointerException {
        Objects.requireNonNull(imageList, "imageList must not be null.");
        try {
            // Each entry needs String "data" and "path" values, and a null in either makes
            // base64ToFile throw NullPointerException. A failed write only logs, and the next
            // entry is still processed.
            final Map<?, ?>[] array = (Map<?, ?>[]) imageList;
            for (final Map<?, ?> map : array) {
                final String base64source = (String) map.get("data");
                final String path = (String) map.get("path");
                base64ToFile(base64source, path);
            }
        } catch (final ClassCastException e) {
            Log.log("The image list content is wrong. Expected \"Map<?, ?>[]\", got \"" + imageList.getClass() + "\"");
            Log.logException(e);
        }
    }

    /**
     * Create a MJTransferable for the MathML Flavor using a
     * InputStream
     * @param mathml
     * @param flavor
     * @return
     * @throws NullPointerException
     */
    private MJTransferable processMathMLContent(final String mathml, final String flavor) throws NullPointerException {
        Objects.requireNonNull(mathml, "mathml must not be null.");
        Objects.requireNonNull(flavor, "flavor must not be null.");
        try {
            // The text is offered as an InputStream of UTF-16LE bytes led by the FEFF mark, so
            // "<m/>" becomes FF FE 3C 00 6D 00 2F 00 3E 00.
            final DataFlavor transferableFlavor = new DataFlavor(flavor + INPUT_STREAM_CLASS, flavor);
            final InputStream reader = IOUtils.toInputStream("\ufeff"+mathml,"UTF-16LE");
            return new MJTransferable(reader, transferableFlavor);
        } catch (final Exception e) {
            Log.log("The MathML content is wrong:\"" + mathml + "\"");
            Log.logException(e);
        }
        return null;
    }

    /**
     * Returns a subscriber to process the message to obtain the data to modify the system
     * clipboard..
     * @return
     */
    private Subscriber setClipboardDataSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(final Message msg) {
                // Clean up the temp folder
                try {
                    // Files from the previous request are removed first. This happens only once
                    // the temp folder has been resolved in this process. If it was deleted from
                    // disk, it is recreated empty.
                    if (temporalFolder != null) {
                        if (temporalFolder.exists()) {
                            org.apache.commons.io.FileUtils.cleanDirectory(temporalFolder);
                        } else {
                            temporalFolder.mkdirs();
                        }
                    }
                } catch (IOException | IllegalArgumentException | SecurityException ex) {
                    Log.log("Can not clean up the temp directory:\""+temporalFolder.getAbsolutePath()+"\"");
                    Log.logException(ex);
                }

                // Starts empty so the response sent from finally always carries an id, even when
                // the request cannot be read.
                String responseId = "";
                boolean success = false;
                try {
                    // contents is of type Map<String,Object>
                    final Map<?, ?> data = (Map<?, ?>) msg.getData();
                    responseId = (String) data.get(REQUEST_ID);

                    final Object contents = data.get(CONTENTS);
                    // Cast is safe, contents came from JS so it should be (Map<String, Object>[])
                    if (contents instanceof Map<?, ?>[]) {
                        final Map<?, ?>[] contentsArray = (Map<?, ?>[]) contents;
                        final List<Transferable> transferables = new ArrayList<Transferable>();
                        // Examine all flavors sent from the client
                        for (final Map<?, ?> map : contentsArray) {
                            final String flavor = (String) map.get(FLAVOR);
                            final Object content = map.get(CONTENT);
                            if (flavor != null && content != null) {
                                // Build the Transferable if it can be identified and processed
                                if (RTF_FLAVOR.equals(flavor)) {
                                    // RTF is offered as a byte stream, and getBytes encodes it
                                    // with the platform default charset.
                                    final DataFlavor rtfFlavor = new DataFlavor(flavor, RTF_FLAVOR_TYPE);
                                    transferables.add(new MJTransferable(new ByteArrayInputStream(((String) content).getBytes()), rtfFlavor));
                                } else if (DataFlavor.imageFlavor.getMimeType().startsWith(flavor)) {
                                    // Just take the base64 encoded section of the data
                                    final String base64Data = ((String) content).split(",")[1];
                                    // Check if valid and add to the transferables
                                    // Get the byteArray of the image
                                    try {
                                        // The content is a data URL such as
                                        // "data:image/png;base64,iVBOR...", and only the text
                                        // after its first comma is decoded. Any flavor that is a
                                        // leading part of the image flavor's MIME type, such as
                                        // "image/x-java-image", lands in this branch. ImageIO.read
                                        // returns null for formats it cannot read, and such an
                                        // image is dropped without a log.
                                        final byte[] imageBytes = DatatypeConverter.parseBase64Binary(base64Data);
                                        final BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageBytes));
                                        if (image != null) {
                                            transferables.add(new MJTransferable(image, DataFlavor.imageFlavor));
                                        }
                                    } catch (IOException | IllegalArgumentException e) {
                                        Log.log("Image flavor can't be converted.");
                                    }
                                } else if (IMAGE_LIST_FLAVOR.equals(flavor)) {
                                    // Writes the images to disk only; nothing is added to the
                                    // clipboard for this flavor.
                                    processImageListContent(content);
                                } else if (MATHML_MIME_TYPE.equals(flavor) || MATHML_PRESENTATION_MIME_TYPE.equals(flavor)) {
                                    final MJTransferable mathmlTransferable = processMathMLContent((String) content, flavor);
                                    if (mathmlTransferable != null) {
                                        transferables.add(mathmlTransferable);
                                    }
                                } else {
                                    // Every other flavor is offered as a String, e.g. "text/plain"
                                    // becomes "text/plain;class=java.lang.String".
                                    final DataFlavor dataFlavor = new DataFlavor(flavor + STRING_CLASS, flavor);
                                    transferables.add(new MJTransferable((String) content, dataFlavor));
                                }
                            } else {
                                Log.log("The flavor or content is null.");
                            }
                        }
                        // Set the combined transferables to the clipboard
                        final Transferable[] transferablesArray = new Transferable[transferables.size()];
                        transferables.toArray(transferablesArray);
                        // Replaces the whole clipboard once with every collected flavor. The null
                        // owner means no lost-ownership callback is made.
                        fClipboard.setContents(MJTransferable.getCombinedTransferable(transferablesArray), null);
                        // True even when single entries were skipped or failed. It is false only
                        // when contents is not a map array or a cast fails.
                        success = true;
                    } else {
                        Log.log("The contents is not a Map<?,?>[].");
                    }
                } catch (ClassCastException ex) {
                    // If a ClassCastException occurs it is not possible to modify the clipboard
                    // using the given data
                    Log.log("The content data have a unexpected type.");
                    Log.logException(ex);
                    success = false;
                } finally {
                    final Map<String, Object> response = new HashMap<>();
                    response.put(RESPONSE_ID, responseId);
                    response.put(SUCCESS_FLAG, success);
                    // Send response to backchannel
                    sendResponse(PUBLISH_RESPONSE_SET_CLIPBOARD_DATA, response);
                }
            }
        };
    }

    private Subscriber getClipboardDataSubscriber() {
        return new Subscriber() {
            @Override public void handle(final Message msg) {
                try {
                    final Map<String, Object> contents = new HashMap<>();
                    // A request with the wrong types throws ClassCastException here, and then no
                    // response at all is published.
                    final String responseId = (String)((Map<?,?>)msg.getData()).get(REQUEST_ID);
                    final String[] flavors = (String[]) ((Map<?,?>) msg.getData()).get(FLAVORS);
                    final Map<String, Object> response = new HashMap<>();

                    try {
                        final Transferable transferable = fClipboard.getContents( this );

                        // The default text flavor is always included when available
                        if (fClipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                            // Stored under stringFlavor's presentable name rather than a MIME
                            // type, alongside the requested flavors.
                            contents.put(DataFlavor.stringFlavor.getHumanPresentableName(),
                            (String) transferable.getTransferData(DataFlavor.stringFlavor));
                        }

                        // Get the data from the transferable for all flavors
                        for( final String flavorString : flavors ) {
                            // contstruct a transferable flavor from the string
                            final DataFlavor stringFlavor = new DataFlavor(flavorString + STRING_CLASS, flavorString);
                            // Each requested MIME type is probed as String, whole HTML document,
                            // InputStream and Image, and the first available in that order
                            // supplies the value. A type with none available is left out of
                            // contents.
                            final DataFlavor inputStreamFlavor = new DataFlavor(flavorString + INPUT_STREAM_CLASS, flavorString );
                            DataFlavor htmlFlavor = null;
                            final DataFlavor imageFlavor = new DataFlavor(flavorString + IMAGE_CLASS, flavorString );

                            // Check availability of the flavors using the transferable
                            final boolean isStringAvailable = fClipboard.isDataFlavorAvailable(stringFlavor);
                            final boolean isInputStreamAvailable = fClipboard.isDataFlavorAvailable(inputStreamFlavor);
                            final boolean isImageAvailable = fClipboard.isDataFlavorAvailable(imageFlavor);

                            // HTML is requested with the whole document
                            boolean isHTMLAvailable = false;
                            if (HTML_FLAVOR.equals(flavorString)) {
                                htmlFlavor = new DataFlavor( flavorString + DOCUMENT_ALL + STRING_CLASS, flavorString);
                                isHTMLAvailable = fClipboard.isDataFlavorAvailable(htmlFlavor);
                            }

                            if (isStringAvailable) {
                                // Return as a String
                                contents.put(flavorString, (String) transferable.getTransferData(stringFlavor));
                            } else if (isHTMLAvailable ) {
                                final String htmlData = (String) transferable.getTransferData(htmlFlavor);
                                // Text before the first '<' is dropped, so "xx<html>" becomes
                                // "<html>". With no '<', or one at index 0, the text is kept
                                // whole.
                                final int startOfHtml = htmlData.indexOf('<');
                                contents.put(flavorString, (startOfHtml > 0 ? htmlData.substring(startOfHtml, htmlData.length()) : htmlData));
                            } else if (isInputStreamAvailable) {
                                // Use the GuessEncode
                                final InputStream inputStream = (InputStream)transferable.getTransferData( inputStreamFlavor );
                                // The stream is read to its end and any BOM is stripped, and an
                                // undetected encoding falls back to UTF-8. For example, bytes FF
                                // FE 41 00 give "A", read as UTF-16LE.
                                final StreamResultValue streamResult = GuessEncoding.readStreamAndGuessEncoding(inputStream);
                                contents.put(flavorString, IOUtils.toString(new ByteArrayInputStream(streamResult.getByteArray()),(streamResult.getEncodingType()!=GuessEncoding.EncodingType.UNDEFINE ? streamResult.getEncodingType().getNameForType() : GuessEncoding.EncodingType.UTF_8.getNameForType())));
                            } else if (isImageAvailable) {
                                // Return all images as BufferedImage
                                final Image image = (Image)transferable.getTransferData(imageFlavor);
                                contents.put( flavorString, convertImageToBufferedImage(image));
                            }
                        }
                    } catch( IOException|UnsupportedFlavorException e ) {
                        // Read errors are logged; the contents gathered so far are sent.
                        Log.logException(e);
                    }
                    response.put(RESPONSE_ID, responseId);
                    response.put(CONTENTS, contents);
                    sendResponse(PUBLISH_RESPONSE_GET_CLIPBOARD_DATA, response);
                } catch( ClassCastException ex ) {
                    Log.log( "Wrong data type in content map." );
                    Log.logException( ex );
                }
            }
        };
    }

    private void sendAvailableDataFlavors() {
        // A set, so flavors sharing a presentable name are announced once.
        final Set<String> flavors = new HashSet<>();
        try {
            // A read error keeps the flavors found so far and adds "text/plain". The set is
            // published in every case, including calls from the flavor listener.
            final DataFlavor[] dataFlavors  = fClipboard.getAvailableDataFlavors();

            for (final DataFlavor currentFlavor : dataFlavors) {
                final Class<?> cls = currentFlavor.getRepresentationClass();

                // Only want flavors that we can supply text data for
                if (cls.equals(InputStream.class) || cls.equals(String.class)) {
                    flavors.add(currentFlavor.getHumanPresentableName());
                }

                // Special handling for images as they
                // do not follow the same pattern.
                if (currentFlavor.equals(DataFlavor.imageFlavor)) {
                    // The image flavor is announced by its MIME type, the form the set handler
                    // matches with startsWith.
                    flavors.add(DataFlavor.imageFlavor.getMimeType());
                }
            }
        } catch (Exception e) {
            // Always add a default plain text flavor.
            flavors.add("text/plain");
        } finally {
            sendResponse(PUBLISH_AVAILABLE_DATA_FLAVORS, flavors);
        }
    }

    private void sendResponse(final String channel, final Object data) throws NullPointerException {
        Objects.requireNonNull(channel, "channel must not be null.");
        Objects.requireNonNull(data, "data must not be null.");
        fMessageService.publish(channel, data);
    }

    /**
     * A BufferedImage is returned as is, not copied.
     */
    public static BufferedImage convertImageToBufferedImage(final Image image) throws NullPointerException {
        Objects.requireNonNull(image, "Image must not be null.");
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }

        // getWidth(null) and getHeight(null) return -1 while the image is still loading, and the
        // BufferedImage constructor throws IllegalArgumentException for sizes below 1. Drawing
        // into ARGB keeps transparency.
        final BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = bufferedImage.createGraphics();
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
        return bufferedImage;
    }
}
