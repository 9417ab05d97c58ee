/*
 * Singleton that starts one EditorDataServiceImpl per namespace in answer to messages on the
 * "/editordataservice/start" topic. Each start message is acknowledged on a "started" topic; a
 * namespace that already has a running service is not started again. Each service is handed back
 * as a Disposable that frees its namespace for reuse. initialize also creates, by reflection, a
 * process-wide set of singleton features, and a global "shutdown" listener disposes them and
 * blocks any later creation. Creation and shutdown hold the same class monitor, so they never
 * overlap.
 */
package com.mathworks.services.editordataservice;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Disposable;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class EditorDataServiceManager {
    /**
     * Live services; entries are added on creation and removed by the Disposable each creation
     * returns.
     */
    private List<EditorDataServiceImpl>  fEditorDataServices  = new LinkedList<EditorDataServiceImpl>();
    private final MessageService         fMessageService;
    private boolean                      fInitialized;

    /**
     * When true, failures to create a singleton feature print their stack trace.
     */
    private static boolean               sLoggingErrors = true;
    /**
     * Namespaces with a running service, in "/editordataservice/<id>" form; checked and changed
     * under fLock.
     */
    private final Set<String> fActiveNamespaces = new HashSet<String>();
    private final Object fLock = new Object();
    private static EditorDataServiceManager fDataServiceManager;
    private static boolean sIsShutdown = false;
    private static List<Disposable> sSingletonFeatures = new LinkedList<Disposable>();
    
    static {
        GlobalEventListener shutdownListener = new GlobalEventListener() {
            public void actionPerformed(String action) {
                // Same monitor as the static synchronized initializeSingletonEditorFeatures, so
                // shutdown waits for any feature creation in progress.
                synchronized (EditorDataServiceManager.class) { // not while the features are created
                    sIsShutdown = true;
                    for(Disposable disposable: sSingletonFeatures) {
                        disposable.dispose();
                    }
                    sSingletonFeatures.clear();
                }
            }
        };
        GlobalEventManager.addListener("shutdown", shutdownListener);

    }

    private EditorDataServiceManager() {
        fMessageService = MessageServiceFactory.getMessageService();
    }

    /**
     * Does not record the namespace as active itself; the returned Disposable removes it anyway,
     * so it can be started again.
     */
    public Disposable createNewEditorDataService(final String namespace) {
        final EditorDataServiceImpl editorDataService = new EditorDataServiceImpl(namespace);
        fEditorDataServices.add(editorDataService);
        return new Disposable() {
            @Override
            public void dispose() {
                synchronized (fLock) {
                    fActiveNamespaces.remove(namespace);
                    fEditorDataServices.remove(editorDataService);
                    editorDataService.dispose();
                }
            }
        };
    }

    /**
     * Initializes the editor data service.
     */
    public void initialize() {
        if (!fInitialized) {
            /* Create a new editor data service whenever a request on the editordataservice/start 
             * topic appears
             */
            fMessageService.subscribe("/editordataservice/start", new Subscriber() {
                @Override
                public void handle(Message message) {
                    // For message data "abc" the namespace is "/editordataservice/abc" and the
                    // acknowledgment goes to "/editordataservice/started/abc".
                    String namespace = getNameSpaceFromMessage(message);
                    // Acknowledge the 'start' command
                    fMessageService.publish("/editordataservice/started/" + message.getData(), message);
                    // The acknowledgment is sent even for a namespace that is already active.
                    synchronized (fLock) {
                        // Checking and adding under one lock stops two start messages for the same
                        // namespace from creating two services.
                        if (fActiveNamespaces.contains(namespace)) {
                            return;
                        }
                        fActiveNamespaces.add(namespace);
                        createNewEditorDataService(namespace);
                    }
                }
            });
            initializeSingletonEditorFeatures();
        }
        // Set whether or not the branch ran, so only the first call subscribes.
        fInitialized = true;
    }

    private static synchronized void initializeSingletonEditorFeatures() {
        // Any created feature makes later calls return at once; if every class failed, the list
        // stays empty and the next call tries again.
        if(!sSingletonFeatures.isEmpty())
            return;
        
        List<String> featureClassNames = createSingleTonFeaturesLibrary();
        if(featureClassNames == null || sIsShutdown)
            return;
        
        for(String className: featureClassNames) {
            try {
                if(sIsShutdown)
                    return;
                Class clazzToInstantiate = Class.forName(className);
                // Each class needs a no-argument constructor it can reach and must implement
                // Disposable; otherwise the exception is caught below.
                Disposable instance = (Disposable) clazzToInstantiate.newInstance();
                sSingletonFeatures.add(instance);
            } catch (Exception e) {
                if(sLoggingErrors)
                    e.printStackTrace();
            } 
        }
    }

    /**
     * Arrays.asList gives a fixed-size list of these class names.
     */
    private static List<String> createSingleTonFeaturesLibrary() {
        //Singleton features are features which enforce a single instance
        return Arrays.asList(new String[] {
                "com.mathworks.mde.editor.plugins.editordataservice.MatlabExecutionService",
                "com.mathworks.services.mlx.service.SerializationService",
                "com.mathworks.mde.editor.plugins.editordataservice.debug.DebuggerInstaller",
                "com.mathworks.mde.editor.plugins.editordataservice.BusyIdleFeature",
                "com.mathworks.mde.editor.plugins.editordataservice.DbquitDialogService",
                "com.mathworks.mde.editor.plugins.editordataservice.LegacyJavaExecutionFeature"
        });
    }

    private static String getNameSpaceFromMessage(Message message) {
        // The assert only runs with assertions enabled; otherwise non-String data fails at the
        // cast, and null data gives "/editordataservice/null".
        assert message.getData() instanceof String : "Incorrect format of /editordataservice/start message";
        return "/editordataservice/" + (String) message.getData();
    }

    public static EditorDataServiceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * The holder class, and so the instance, is initialized by the JVM once, on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private final static EditorDataServiceManager INSTANCE = new EditorDataServiceManager();
    }
}
