/*
 * Bridges the system clipboard and a message service: three subscribers listen on request topics,
 * and each one answers by publishing on a matching response topic. A set request carries a request
 * id and an array of flavor/content maps, which become one combined transferable placed on the
 * clipboard. A get request names MIME types and gets back the text found for each one. Clipboard
 * flavor changes and explicit flavor requests both publish the names of the available flavors
 * carried as String or InputStream. One lazily created instance owns the subscriptions and the
 * flavor listener, and a "shutdown" global event calls dispose to remove them.
 */
package com.mathworks.services.clipboardservice;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.util.Log;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Publishes events related to the desktop clipboard service.  
 * 
 * 
 *  This class implements a singleton pattern to avoid multiple instantiation.
 *  Use getInstance() to access the class.
 */

public class ConnectorClipboardService {

    private final MessageService fMessageService = MessageServiceFactory.getMessageService();
    private final Clipboard fClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();     
    /**
     * Runs whenever the clipboard's set of available flavors changes, so listeners on the flavor
     * topic get the new list without asking for it.
     */
    private final FlavorListener fFlavorListener = new FlavorListener(){
		@Override
		public void flavorsChanged(FlavorEvent e) {
			sendAvailableDataFlavors();			
		}		
	};
	
	/**
	 * These are kept in fields so dispose can unsubscribe the exact objects that installListeners
	 * subscribed.
	 */
	private Subscriber fSetClipboardDataSubscriber;
	private Subscriber fGetClipboardDataSubscriber;
	private Subscriber fRequestAvailableFlavorsSubscriber;
	
	/**
	 * Set by the first getInstance call and never cleared, not even by dispose.
	 */
	private static ConnectorClipboardService sInstance;
	
    private static final String REQUEST_ID = "requestId";
    private static final String RESPONSE_ID = "responseId";
    private static final String CONTENTS = "contents";
    private static final String FLAVORS = "flavors";
    private static final String SUCCESS_FLAG = "success";
    
	/**
	 * Appended to a MIME type to build a DataFlavor with a String representation class; for
	 * example "text/html" becomes "text/html;class=java.lang.String".
	 */
	private static final String STRING_CLASS = ";class=java.lang.String";
	/**
	 * Builds the InputStream variant of the same MIME type, used only when no String
	 * representation is available.
	 */
	private static final String INPUT_STREAM_CLASS = ";class=java.io.InputStream";
	
	private static final String SUBSCRIBE_REQUEST_SET_CLIPBOARD_DATA = "/clipboardservice/setClipboardDataRequest";
	private static final String PUBLISH_RESPONSE_SET_CLIPBOARD_DATA = "/clipboardservice/setClipboardDataResponse";
	private static final String SUBSCRIBE_REQUEST_GET_CLIPBOARD_DATA = "/clipboardservice/getClipboardDataRequest";
	private static final String PUBLISH_RESPONSE_GET_CLIPBOARD_DATA = "/clipboardservice/getClipboardDataResponse";
	private static final String SUBSCRIBE_REQUEST_AVAILABLE_DATA_FLAVORS = "/clipboardservice/requestAvailableDataFlavors";
	private static final String PUBLISH_AVAILABLE_DATA_FLAVORS = "/clipboardservice/sendAvailableDataFlavors";
	
	/**
     * @return singleton instance of {@link ConnectorClipboardService}
     * @see ConnectorClipboardService
     */
	public static ConnectorClipboardService getInstance(){
		if(sInstance == null){
			sInstance = new ConnectorClipboardService();
		}
		return sInstance;
	}
	
    /**
     * Registration happens at construction, so the clipboard bridge is live from the first
     * getInstance call.
     */
    private ConnectorClipboardService() {
    	fClipboard.addFlavorListener(fFlavorListener);
    	installListeners();
    	
    	// Dispose of this instance when shutdown
        GlobalEventManager.addListener("shutdown",
            new GlobalEventListener()
            {
                // Called with the "shutdown" key, so the subscriptions and the flavor listener are
                // released when the application exits.
                public void actionPerformed(String sKey) {
                   dispose();
                }
            });
    }
	
    /**
     * Creates the subscribers and
     * subscribes the subscribers to the message queue topics
     */
    private void installListeners(){
    	// Each subscriber is stored before it is subscribed, so the same object is available to
    	// dispose later.
    	fSetClipboardDataSubscriber = setClipboardDataSubscriber();
    	fGetClipboardDataSubscriber = getClipboardDataSubscriber();
    	fRequestAvailableFlavorsSubscriber = requestAvailableFlavorsSubscriber();

        fMessageService.subscribe(SUBSCRIBE_REQUEST_SET_CLIPBOARD_DATA ,fSetClipboardDataSubscriber);
        fMessageService.subscribe(SUBSCRIBE_REQUEST_GET_CLIPBOARD_DATA , fGetClipboardDataSubscriber);
        fMessageService.subscribe(SUBSCRIBE_REQUEST_AVAILABLE_DATA_FLAVORS, fRequestAvailableFlavorsSubscriber);
    }

    /**
     * Disposal method to be called during exiting matlab clients to 
     * avoid leaks due to flavor listeners.
     */
    public void dispose(){
    	// Uses the same topic and subscriber pairs as installListeners; after this the singleton
    	// stays in place but no longer answers requests.
    	fMessageService.unsubscribe(SUBSCRIBE_REQUEST_SET_CLIPBOARD_DATA, fSetClipboardDataSubscriber);
    	fMessageService.unsubscribe(SUBSCRIBE_REQUEST_GET_CLIPBOARD_DATA, fGetClipboardDataSubscriber);
    	fMessageService.unsubscribe(SUBSCRIBE_REQUEST_AVAILABLE_DATA_FLAVORS, fRequestAvailableFlavorsSubscriber);
    	
    	fClipboard.removeFlavorListener(fFlavorListener);
    }
  
    /**
     * Create and load the request available flavors subscriber
     * 
     * @return Subscriber
     */
    private Subscriber requestAvailableFlavorsSubscriber(){
        return new Subscriber(){
            public void handle(Message message){
                sendAvailableDataFlavors();
            }
        };
    }
    
    /**
     * Create and load the set clipboard data subscriber
     * 
     * @return Subscriber
     */
    private Subscriber setClipboardDataSubscriber(){ 

        return new Subscriber() {
            public void handle(Message message) {
            	boolean success = false;
            	Map<String, Object> response = new HashMap<>();
            	// The request id is read outside the try block so the finally block can echo it
            	// back even when reading the contents fails.
            	String requestId = (String) (((Map<String, Object>)message.getData()).get(REQUEST_ID));
            	
            	try{
                    // Expects an array of maps, each with a "flavor" MIME type and a "content"
                    // string. A missing or wrongly typed value throws, and the reply then reports
                    // success as false.
                    Map<String, String>[] contents = (Map<String, String>[]) 
                    		(((Map<String, Object>)message.getData()).get(CONTENTS));

                    List<Transferable> transferables = new ArrayList<>();

                    for(Map<String, String> transferableData : contents){
                    	final String flavor = transferableData.get("flavor");
                    	
                    	// The MIME type doubles as the human-presentable name, which is the name
                    	// sendAvailableDataFlavors later reports for this flavor.
                    	DataFlavor dataFlavor = new DataFlavor(flavor + STRING_CLASS , flavor);
                    	
                    	String stringData = transferableData.get("content");
                    	transferables.add(new MJTransferable(stringData, dataFlavor));
                    }
                    
                    Transferable[] transferableArray = 
                    		transferables.toArray(new Transferable[transferables.size()]);
                    
                    // All entries are merged into one transferable so the clipboard offers every
                    // flavor at once. The null owner means no ownership-lost callback is received.
                    fClipboard.setContents(MJTransferable.getCombinedTransferable(transferableArray), null);
                    success = true;
                    
                } catch (Exception e) {
                	// Any exception, from a bad cast, a null, a malformed MIME type or
                	// setContents, ends up as a false success flag.
                	success = false;
                } finally{
                	// Publish success flag so requester can check result.
                	response.put(RESPONSE_ID, requestId);
                	response.put(SUCCESS_FLAG, success);
                	// Publishing in finally means every set request gets a reply that carries its
                	// id.
                	sendResponse(PUBLISH_RESPONSE_SET_CLIPBOARD_DATA , response);
                }
            }
        };
    }

    /**
     * Create and load the data request subscriber
     * 
     * @return Subscriber
     */
    private Subscriber getClipboardDataSubscriber(){
        return new Subscriber() {
            public void handle(Message message) {
                Map<String, Object> contentsToTransmit = new HashMap<>();
                // Expects REQUEST_ID as a String and FLAVORS as a String array of MIME types.
                String requestId = (String) (((Map<String, Object>)message.getData()).get(REQUEST_ID));
                String[] flavors = (String[]) (((Map<String, Object>)message.getData()).get(FLAVORS));
                
                Map<String,String> contents = new HashMap<>();
                
                // Get contents even if we cannot detect the data flavors
                try {
                	// The contents are fetched once and reused for every flavor read below.
                	Transferable transferable = fClipboard.getContents(this);
                	
                	// Explicitly check for string flavor 
                	if(fClipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)){
                		// Plain text is always included when present, under the string flavor's
                		// presentable name, whether or not it was requested.
                		contents.put(DataFlavor.stringFlavor.getHumanPresentableName(), 
                				(String) transferable.getTransferData(DataFlavor.stringFlavor));
                	}
                	
                	// Add flavors dependent on what we know is there
                	for(String flavor : flavors){                      		
                		// Each requested MIME type is tried first as a String and then as an
                		// InputStream; a type with neither representation is left out of the
                		// reply.
                		DataFlavor stringFlavor = new DataFlavor(flavor + STRING_CLASS, flavor);                     		
                		DataFlavor iStreamFlavor = new DataFlavor(flavor + INPUT_STREAM_CLASS, flavor);                     		
                		boolean isStringAvailable =	fClipboard.isDataFlavorAvailable(stringFlavor);
                		boolean isInputStreamAvailable = fClipboard.isDataFlavorAvailable(iStreamFlavor);
                          
                		// Do not handle other representation classes
                		if(isStringAvailable){
                			contents.put(flavor, 
                					(String) transferable.getTransferData(stringFlavor));                       			
                		} else if(isInputStreamAvailable){
                			// The stream is decoded as UTF-8 and closed by try-with-resources once
                			// it has been read.
                			try (InputStream stream = (InputStream) transferable.getTransferData(iStreamFlavor)) {
                				contents.put(flavor, IOUtils.toString(stream, "UTF-8"));
                			}
                		}
                	}

                } catch (IOException | UnsupportedFlavorException e) {
                    // An IO or unsupported-flavor error stops collection, but the reply below is
                    // still sent with whatever was gathered. Any other exception type leaves the
                    // handler without publishing.
                    Log.logException(e);
                }

                contentsToTransmit.put(RESPONSE_ID, requestId);
                contentsToTransmit.put(CONTENTS, contents);
          
                sendResponse(PUBLISH_RESPONSE_GET_CLIPBOARD_DATA, contentsToTransmit);
            }
        };
    }
    
    /**
     * Publishes a deduplicated set of the names of clipboard flavors whose representation class is
     * exactly InputStream or String; subclasses do not match.
     */
    private void sendAvailableDataFlavors(){
    	Set<String> flavors = new HashSet<>();
    	
    	try {
			DataFlavor[] dataFlavors = fClipboard.getAvailableDataFlavors();	
			Transferable transferable = fClipboard.getContents(this);
			for(DataFlavor flavor : dataFlavors){
				// Filter out only string/inputstream--
				// other objects won't be handled by the client
				if(transferable.isDataFlavorSupported(flavor)){
					Class<?> representationClass = flavor.getRepresentationClass();
					if(representationClass.equals(InputStream.class)
							|| representationClass.equals(String.class)){
						flavors.add(flavor.getHumanPresentableName());
					}
				}
			}
		} catch (Exception e) {
			// Something is wrong with the clipboard or how matlab is interacting with it, 
			// assume at least text is available. 
			flavors.add("text/plain");
		} finally{
			// Send the clipboard data flavor names to requester
			sendResponse(PUBLISH_AVAILABLE_DATA_FLAVORS , flavors);
		}   	
    }
    
    /**
     * The single publishing point shared by all replies and flavor updates.
     */
    private void sendResponse(String topic, Object payload) {
        fMessageService.publish(topic, payload);
    }

}
