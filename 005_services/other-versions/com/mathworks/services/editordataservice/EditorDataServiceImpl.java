/*
 * Mirrors the child nodes of a peer-model root in one namespace as EditorNode objects, kept by
 * node id. The constructor gets the client model manager for the namespace, turns on sync, listens
 * for "rootSet" events and attaches a root listener if a root already exists. Each child added to
 * the root becomes an EditorNode built with the shared plugin library. When that child is
 * destroyed its EditorNode is removed and disposed. dispose destroys the root, stops listening for
 * "rootSet" and cleans up the namespace.
 */
package com.mathworks.services.editordataservice;

import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;
import com.mathworks.peermodel.events.PeerNodeAdapter;
import com.mathworks.peermodel.events.PeerNodeEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorDataServiceImpl {
    private final PeerModelManager fPeerModelManager;
    /**
     * Maps each feature key to the provider class names for it; the same read-only map is handed
     * to every EditorNode.
     */
    private final Map<String, List<String>> fPluginLibrary;
    /**
     * Field initializers run before the constructor body, so this observer already exists when the
     * constructor registers it.
     */
    private Observer                       fRootSetObserver      = createRootSetObserver();
    /**
     * Entries are added when the root gets a child and removed when that child is destroyed.
     */
    private final Map<String, EditorNode> fActiveEditors        = new HashMap<String, EditorNode>();
    private String fNameSpace;

    /**
     * Creates a new EditorDataService
     */
    public EditorDataServiceImpl(String nameSpace) {
        this(createFeaturePlugins(), nameSpace);
    }

    /**
     * The given map is wrapped, not copied, so later changes to the caller's map show through the
     * unmodifiable view.
     */
    EditorDataServiceImpl(Map<String, List<String>> editorLibrary, String nameSpace) {
        fPluginLibrary = Collections.unmodifiableMap(editorLibrary);
        fNameSpace = nameSpace;

        fPeerModelManager = PeerModelManagers.getClientInstance(fNameSpace);
        fPeerModelManager.setSyncEnabled(true);
        // The listener is registered before the root check, so a root that is set later still gets
        // its listeners.
        fPeerModelManager.addEventListener("rootSet", fRootSetObserver);
        initializeRootListeners();
    }

    private void initializeRootListeners() {
        // With no root yet nothing is attached here; the rootSet observer calls this method again
        // once a root exists.
        if (fPeerModelManager.hasRoot()) {
            fPeerModelManager.getRoot().addPeerNodeListener(new PeerNodeAdapter() {
                @Override
                public void childAdded(PeerNodeEvent event) {
                    final PeerNode addChildNode = getAddedChild(event);
                    // The destroy listener is attached before the EditorNode is created and
                    // stored.
                    rootChildListener(addChildNode);
                    String editorID = addChildNode.getId();
                    addEditorNode(addChildNode, editorID);
                }

                // Disposes the editor node once its peer node is destroyed
                private void rootChildListener(final PeerNode addChildNode) {
                    addChildNode.addPeerNodeListener(new PeerNodeAdapter() {
                        @Override
                        public void destroyed(PeerNodeEvent event) {
                            String key = addChildNode.getId();
                            // remove returns null if the id was never tracked or was already
                            // removed, so each stored EditorNode is disposed at most once.
                            EditorNode removed = fActiveEditors.remove(key);
                            if (removed != null) {
                                removed.dispose();
                            }
                        }
                    });
                }

                private PeerNode getAddedChild(PeerNodeEvent event) {
                    // The new child is read from the event data under the "child" key and cast to
                    // PeerNode.
                    return (PeerNode) event.getData().get("child");
                }
            });
        }
    }

    /**
     * Gets the active editors, indexed by their ids
     */
    public Map<String, EditorNode> getActiveEditorNodes() {
        // A read-only view over the live map, so callers see later additions and removals.
        return Collections.unmodifiableMap(fActiveEditors);
    }

    private void addEditorNode(final PeerNode addChildNode, String editorID) {
        EditorNode node = new EditorNode(addChildNode, fPluginLibrary);
        // Stored under the peer node's id, the same key the destroy listener removes.
        fActiveEditors.put(editorID, node);
    }

    private Observer createRootSetObserver() {
        return new Observer() {
            @Override
            public void handle(Event event) {
                initializeRootListeners();
            }
        };
    }

    /**
     * Default library used by the public constructor; each key maps to a one-element list holding
     * one provider class name.
     */
    private static Map<String, List<String>> createFeaturePlugins() {
        Map<String, List<String>> featureLibrary = new HashMap<String, List<String>>();
        featureLibrary.put("matlab.code.codeanalyzer", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.CodeAnalyzerFeatureProvider"));
        featureLibrary.put("matlab.debug.executionarrow", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.ExecutionArrowFeatureProvider"));
        featureLibrary.put("matlab.preferences", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.MatlabPreferencesFeatureProvider"));
        featureLibrary.put("matlab.code.embeddedoutputs", Collections.singletonList("com.mathworks.mde.embeddedoutputs.EmbeddedOutputsProvider"));
        featureLibrary.put("matlab.code.embeddedoutputs.evaluation.lifecycle", Collections.singletonList("com.mathworks.mde.embeddedoutputs.evaluation.LifeCycleProvider"));
        featureLibrary.put("rtc.statusbar", Collections.singletonList("com.mathworks.mde.liveeditor.plugins.editordataservice.LiveEditorStatusBarServiceProvider"));
        featureLibrary.put("rtc.dataservice.sections", Collections.singletonList("com.mathworks.mde.liveeditor.plugins.editordataservice.LiveEditorSectionsServiceProvider"));
        featureLibrary.put("rtc.dataservice.functions", Collections.singletonList("com.mathworks.mde.liveeditor.plugins.editordataservice.LiveEditorFunctionsServiceProvider"));
        featureLibrary.put("matlab.variablehighlight.statusbar", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.VariableHighlightStatusBarFeatureProvider"));
        featureLibrary.put("matlab.refactor.function", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.refactoring.RefactorFunctionFeatureProvider"));
        featureLibrary.put("rtc.execution.controlc", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.ControlCFeatureProvider"));
        featureLibrary.put("toolstrip.hover", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.ToolstripHoverFeatureProvider"));
        featureLibrary.put("rtc.customkeyboardshortcuts", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.CustomKeyboardShortcutsFeatureProvider"));
        featureLibrary.put("code.toggle.fullscreen", Collections.singletonList("com.mathworks.mde.liveeditor.FullScreenToggleProvider"));
        return featureLibrary;
    }

    public void dispose() {
        if (fPeerModelManager.hasRoot()) {
            fPeerModelManager.getRoot().destroy();
        }
        // Done after the root is destroyed and before the namespace cleanup, so no later rootSet
        // event reaches this instance.
        fPeerModelManager.removeEventListener("rootSet", fRootSetObserver);
        PeerModelManagers.cleanup(fNameSpace);
    }
}
