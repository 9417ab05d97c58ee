/*
 * Tracks the open editors of one peer model namespace. The constructor gets the client peer model
 * manager for the namespace, enables sync, and listens for "rootSet". Whenever a root exists, a
 * listener on it wraps each added child in an EditorNode keyed by the child's id. A second
 * listener on that child removes and disposes the EditorNode when the child is destroyed. Every
 * EditorNode receives the same read-only map from feature names to provider class names.
 */
package com.mathworks.services.editordataservice;

import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;
import com.mathworks.peermodel.events.PeerNodeAdapter;
import com.mathworks.peermodel.events.PeerNodeEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller for one PeerModel session.  This handles the servicing of document events from the client
 * side EditorDataService
 *
 */
public class EditorDataServiceImpl {
    
    private final PeerModelManager   fPeerModelManager;
    private final Map<String, List<String>> fPluginLibrary;
    /**
     * Created by the field initializer, so it exists before the constructor registers it; dispose
     * removes this same object.
     */
    private Observer fRootSetObserver = createRootSetObserver();
    
    /**
     * Keyed by peer node id; a child added with an id already in the map replaces the earlier
     * entry.
     */
    private final Map<String,EditorNode> fActiveEditors = new HashMap<>();
    
    public EditorDataServiceImpl(final String namespace) {
        this(createFeaturePlugins(), namespace);
    }
    
    /**
     * This package-private constructor lets a caller supply its own plugin library, which is
     * exposed only through an unmodifiable view.
     */
    EditorDataServiceImpl(final Map<String, List<String>> pluginLibrary, final String namespace) {
        fPluginLibrary = Collections.unmodifiableMap(pluginLibrary);
        
        fPeerModelManager = PeerModelManagers.getClientInstance(namespace);
        fPeerModelManager.setSyncEnabled(true);
        
        // The observer is registered first so a root set later is also handled; if a root already
        // exists, the call below attaches to it directly.
        fPeerModelManager.addEventListener("rootSet" , fRootSetObserver);
        
        initializeRootListeners();
    }
    
    /**
     * Once a root is set, a listener is added to it. The listener waits for children to be added.
     */
    private void initializeRootListeners() {
        // With no root yet there is nothing to attach to; the rootSet observer will call this
        // method again.
        if (!fPeerModelManager.hasRoot()) {
            return;
        }
        
        fPeerModelManager.getRoot().addPeerNodeListener(new PeerNodeAdapter() {
            @Override
            public void childAdded(final PeerNodeEvent event) {
                final PeerNode addedChild = getAddedChild(event);
                
                // The destroy listener is attached before the EditorNode is created, so a
                // destroyed child is always removed from the map.
                rootChildListener(addedChild);
                String id = addedChild.getId();
                
                EditorDataServiceImpl.this.addEditorNode(addedChild , id);
            }
            
            private void rootChildListener(final PeerNode addChildNode) {
                addChildNode.addPeerNodeListener(new PeerNodeAdapter() {
                    @Override
                    public void destroyed(final PeerNodeEvent event) {
                        final String id = addChildNode.getId();
                        // remove returns null for ids that are not tracked, which the null check
                        // guards against.
                        final EditorNode node = fActiveEditors.remove(id);
                        if (node != null) {
                            node.dispose();
                        }
                    }
                });
            }
            
            private PeerNode getAddedChild(final PeerNodeEvent event) {
                // The event data carries the added node under the "child" key.
                return (PeerNode) event.getData().get("child");
            }
        });
        
    }
    
    public Map<String, EditorNode> getActiveEditorNodes() {        
        // Read-only view that reflects later additions and removals.
        return Collections.unmodifiableMap(fActiveEditors);
    }
    
    /**
     * An EditorNode must be added for each active editor
     * to allow individual handling
     */
    private void addEditorNode(final PeerNode node , final String id) {
        final EditorNode editorNode = new EditorNode(node , fPluginLibrary);
        fActiveEditors.put(id, editorNode);
    }

    /**
     * Create an observer for the root set property, which re-initializes the root listeners
     * whenever a root is set
     */
    private Observer createRootSetObserver() {
        return new Observer() {
            public void handle(final Event event) {
                initializeRootListeners();
            }
        };
    }

    /**
     * Provides a library of feature plugins supported in the EditorDataService
     */
    private static Map<String, List<String>> createFeaturePlugins(){
        // Maps each feature name to its provider class names; tab completion has two providers,
        // and every other feature has one.
        final Map<String,List<String>> library = new HashMap<>();
        
        library.put("matlab.code.tabcompletion", 
                Arrays.asList("com.mathworks.mde.editor.plugins.editordataservice.MatlabTabCompletionFeatureProvider",
                        "com.mathworks.mde.editor.plugins.editordataservice.StateflowTabCompletionFeatureProvider"));
        library.put("matlab.code.codeanalyzer", 
                Arrays.asList("com.mathworks.mde.editor.plugins.editordataservice.CodeAnalyzerFeatureProvider"));
        library.put("matlab.debug.executionarrow", 
                Arrays.asList("com.mathworks.mde.editor.plugins.editordataservice.ExecutionArrowFeatureProvider"));
        library.put("matlab.code.functions", 
                Arrays.asList("com.mathworks.mde.editor.plugins.editordataservice.EditorMatlabFunctionsFeatureProvider"));
        library.put("matlab.code.variables", 
                Arrays.asList("com.mathworks.mde.editor.plugins.editordataservice.EditorVariableHighlightingFeatureProvider"));
        library.put("matlab.datatip", 
                Arrays.asList("com.mathworks.mde.editor.plugins.editordataservice.MatlabDataTipsFeatureProvider"));
        library.put("matlab.preferences", 
                Arrays.asList("com.mathworks.mde.editor.plugins.editordataservice.MatlabPreferencesFeatureProvider"));
        library.put("code.functionhints", 
                Arrays.asList("com.mathworks.mde.editor.plugins.editordataservice.functionhints.MatlabFunctionHintsProvider"));
        
        return library;
    }
    
    public void dispose() {
        if (fPeerModelManager.hasRoot()) {
            // Destroying the root is done only when one exists, and the rootSet observer is
            // removed afterwards so no new root listeners are attached.
            fPeerModelManager.getRoot().destroy();
        }
        fPeerModelManager.removeEventListener("rootSet", fRootSetObserver);
    }
}
