package com.mathworks.services.editordataservice;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Container for handling Editor Data Service messaging associated with
 * a PeerModelComponent IServer. Each such service requires a single
 * message queue 'start' topic (/editordataservice/start). Upon receiving this
 * message, an EditorDataServiceImpl gets created, hooks up to that IServer and takes 
 * action
 *
 */
public class EditorDataServiceManager {
    
    /**
     * Editor Data Service manager instance factory pattern
     */
    private static EditorDataServiceManager sDataServiceManager;
    
    /**
     * One service per distinct namespace, in the order the start messages arrived.
     */
    private List<EditorDataServiceImpl> fEditorDataServices = new LinkedList<>();
    /**
     * Holds the full topic form, "/editordataservice/" followed by the payload.
     */
    private final Set<String> fNamespaces = new HashSet<>();
    private final MessageService fMessageService = MessageServiceFactory.getMessageService();
    private boolean fInitialized;
    
    /**
     * Flag that controls whether errors are logged to the Java Console
     */
    private static boolean sLoggingErrors = false;

    /**
     * Singleton pattern. Will avoid instantiation.
     */
    private EditorDataServiceManager() {
        /* No-op */
    }
    
    /**
     * Creates new editor data service
     */
    private synchronized void createNewEditorDataService(final String namespace) {
        // a client that starts again with the same namespace keeps its service
        if (fNamespaces.add(namespace)) {
            // Runs under this object's lock, so concurrent start messages for one namespace create
            // only one service.
            fEditorDataServices.add(new EditorDataServiceImpl(namespace));
        }
    }
    
    /**
     * Listens for new editor data service connections started by clients from their ConnectorService
     * The ConnectorService transmits the required topic namespace for using the editor data server
     * 
     * Topic: /editordataservice/start
     * 
     * Payload: string that contains the meaningful data of an editor data service enabled client.
     *              ex. mwabcd12
     */
    public void initialize(){
        // Only the first call subscribes and starts the singleton features; later calls change
        // nothing.
        if (!fInitialized) {
            fMessageService.subscribe("/editordataservice/start", new Subscriber() {
                public void handle(final Message message) {
                    // Namespace creation and subscriber creation
                    EditorDataServiceManager.this.createNewEditorDataService(getNameSpaceFromMessage(message));
                }
            });
            
            initializeSingletonEditorFeatures();
        }
        
        fInitialized = true;
    }
    
    /**
     * Editor features can be activated on a per-client basis or on the entire
     * application. An 'entire application' feature must be initialized on Java 
     * startup. A second class of 'singleton' features is called on startup, 
     * following the same instantiation format as a single client feature. Internally,
     * that class should register itself with an application-wide context, and provide
     * interfaces for the client-oriented provider instances to access it when the correct
     * message is received.
     */
    private static void initializeSingletonEditorFeatures() {
        final List<String> featureLibrary = createSingleTonFeaturesLibrary();
        if (featureLibrary != null) {
            for (final String className : featureLibrary) {
                try {
                    // Each class is built through its no-argument constructor and the instance is
                    // dropped, so it has to register itself to stay reachable. Exceptions are
                    // swallowed and printed only when sLoggingErrors is set. Errors, such as a
                    // failed static initializer, are not caught.
                    Class.forName(className).newInstance();
                } catch (final Exception e) {
                    if (sLoggingErrors) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    private static List<String> createSingleTonFeaturesLibrary() {
        return Arrays.asList("com.mathworks.mde.editor.plugins.editordataservice.MatlabExecutionService");
    }
    
    /**
     * This extracts the required namespace (without the Topic component.) It stems the namespace by 
     * requiring each editor data service message to define a 'start' event with a payload of the desired namespace
     */
    private static String getNameSpaceFromMessage(final Message message) {
        // The assert runs only with assertions enabled; otherwise any payload is turned into a
        // string. Example: payload "mwabcd12" gives "/editordataservice/mwabcd12".
        assert (message.getData() instanceof String) : "Incorrect format of /editordataservice/start message";
        return "/editordataservice/" + message.getData();
    }
    
    public static EditorDataServiceManager getInstance() {
        // Created lazily on the first call and reused afterwards.
        if (sDataServiceManager == null) {
            sDataServiceManager = new EditorDataServiceManager();
        }
        return sDataServiceManager;
    }

}
