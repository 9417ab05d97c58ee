/*
 * Runs as a lazily created singleton that starts one EditorDataServiceImpl per namespace when
 * asked through the message service. Once initialize subscribes, each start message is echoed on a
 * started channel and creates a service unless its namespace is already active; fLock guards that
 * set during creation and disposal. A fixed set of singleton features is loaded by reflection and
 * disposed on the global shutdown event.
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

    private List<EditorDataServiceImpl> fEditorDataServices = new LinkedList<EditorDataServiceImpl>();
    private final MessageService fMessageService;
    private boolean fInitialized;
    private static boolean sLoggingErrors = true;
    private final Set<String> fActiveNamespaces = new HashSet<String>();
    private final Object fLock = new Object();
    private static List<Disposable> sSingletonFeatures = new LinkedList<Disposable>();

    static {
        // Registered once when the class loads. It locks the class object, the same monitor as the
        // static synchronized loader, so disposal and creation of singleton features cannot
        // overlap.
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            @SuppressWarnings({"UnusedDeclaration"})
            public void actionPerformed(final String name) {
                synchronized (EditorDataServiceManager.class) { // not while the features are created
                    for(Disposable d : sSingletonFeatures) {
                        d.dispose();
                    }
                    sSingletonFeatures.clear();
                }
            }
        });
    }

    private EditorDataServiceManager(){
        fMessageService = MessageServiceFactory.getMessageService();
    }

    /**
     * A direct call skips the active-namespace check that the start subscriber does. The returned
     * Disposable, under fLock, frees the namespace so a later start message for it creates a fresh
     * service.
     */
    public Disposable createNewEditorDataService(final String namespace) {
        final EditorDataServiceImpl editorDataService = new EditorDataServiceImpl(namespace);
        fEditorDataServices.add(editorDataService);
        return new Disposable() {
            public void dispose() {
                synchronized (fLock) {
                    fActiveNamespaces.remove(namespace);
                    fEditorDataServices.remove(editorDataService);
                    editorDataService.dispose();
                }
            }
        };
    }

    public void initialize() {

        // Only the first call subscribes and loads features; fInitialized is set afterwards, so
        // later calls do nothing.
        if (!fInitialized) {
            final Subscriber startMessageSubscriber = new Subscriber() {
                public void handle(Message message) {
                    final String nameSpace = getNameSpaceFromMessage(message);
                    // Published before the service is created. For data abc the namespace is
                    // /editordataservice/abc and the echo goes to /editordataservice/started/abc,
                    // carrying the same message.
                    fMessageService.publish("/editordataservice/started/" + message.getData(), message);
                    synchronized (fLock) {
                        if (!fActiveNamespaces.contains(nameSpace)) {
                            fActiveNamespaces.add(nameSpace);
                            createNewEditorDataService(nameSpace);
                        }
                    }
                }
            };

            fMessageService.subscribe("/editordataservice/start", startMessageSubscriber);

            initializeSingletonEditorFeatures();
        }
        fInitialized = true;
    }

    private static synchronized void initializeSingletonEditorFeatures() {
        // A non-empty list means the features are already loaded; if every class fails, the list
        // stays empty and a later call tries again.
        if(!sSingletonFeatures.isEmpty()) {
            return;
        }
        final List<String> singlePluginFeatures = createSingleTonFeaturesLibrary();
        if(singlePluginFeatures != null){
            for(String featurePluginString : singlePluginFeatures){
                try {
                    // Each class is loaded by name, built with its no-argument constructor and
                    // cast to Disposable; a failure at any step skips only that class and is
                    // printed when sLoggingErrors is set.
                    final Class featureProvider = Class.forName(featurePluginString);
                    sSingletonFeatures.add((Disposable) featureProvider.newInstance());
                } catch(Exception e) {
                    if (sLoggingErrors) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static List<String> createSingleTonFeaturesLibrary() {
        return Arrays.asList("com.mathworks.mde.editor.plugins.editordataservice.MatlabExecutionService", "com.mathworks.services.mlx.service.SerializationService", "com.mathworks.mde.editor.plugins.editordataservice.debug.DebuggerInstaller", "com.mathworks.mde.editor.plugins.editordataservice.IsEditorExecutingFeature");
    }

    private static String getNameSpaceFromMessage(final Message message) {

        // The assert runs only when assertions are enabled; otherwise the data's string form is
        // appended as is.
        assert (message.getData() instanceof String) : "Incorrect format of /editordataservice/start message";
        return "/editordataservice/" + message.getData();
    }

    public static EditorDataServiceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and only once.
     */
    private static class SingletonHolder {
        private static final EditorDataServiceManager INSTANCE = new EditorDataServiceManager();
    }
}
