/*
 * Tracks the editors of one namespace in a client peer model. Each child added under the model's
 * root becomes an EditorNode, keyed by the child's id and built with the shared feature-provider
 * map. When that child is destroyed, its EditorNode is removed and disposed. Root listeners are
 * attached in the constructor if a root already exists, and again whenever a rootSet event
 * arrives, so a root set later is still tracked. dispose destroys the root, stops listening for
 * rootSet and releases the namespace's peer model manager.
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
    private final Map<String, List<String>> fPluginLibrary;

    /**
     * Built by a field initializer, which runs before the constructor body, so it is non-null when
     * the constructor registers it for rootSet events.
     */
    private Observer fRootSetObserver = createRootSetObserver();

    private final Map<String, EditorNode> fActiveEditors = new HashMap<String, EditorNode>();
    private String fNameSpace;

    /**
     * Uses the fixed feature-provider map from createFeaturePlugins.
     */
    public EditorDataServiceImpl(String nameSpace) {
        this(createFeaturePlugins(), nameSpace);
    }

    EditorDataServiceImpl(final Map<String, List<String>> featureLibrary, String nameSpace) {

        // Read-only view passed to every EditorNode, so all nodes share this same map.
        fPluginLibrary = Collections.unmodifiableMap(featureLibrary);
        fNameSpace = nameSpace;

        fPeerModelManager = PeerModelManagers.getClientInstance(fNameSpace);
        fPeerModelManager.setSyncEnabled(true);
        // The observer covers a root that is set after construction, while initializeRootListeners
        // below covers one that already exists.
        fPeerModelManager.addEventListener("rootSet", fRootSetObserver);

        initializeRootListeners();
    }

    private void initializeRootListeners() {
        // With no root yet this does nothing; the rootSet observer calls it again once a root
        // exists.
        if (fPeerModelManager.hasRoot()) {
            fPeerModelManager.getRoot().addPeerNodeListener(new PeerNodeAdapter() {
                public void childAdded(PeerNodeEvent event) {

                    // The new child is read from the event data under the key child.
                    final PeerNode addedChild = getAddedChild(event);
                    // The destroyed listener is attached before the node is registered, so that
                    // destroying the child later removes and disposes its EditorNode.
                    rootChildListener(addedChild);
                    final String id = addedChild.getId();
                    addEditorNode(addedChild, id);
                }

                @SuppressWarnings("unchecked")
                private void rootChildListener(final PeerNode addChildNode) {
                    addChildNode.addPeerNodeListener(new PeerNodeAdapter() {
                        public void destroyed(PeerNodeEvent event) {
                            final String id = addChildNode.getId();
                            // remove returns null when no node is held for this id, so dispose
                            // runs only for a node that was still in the map.
                            final EditorNode node = fActiveEditors.remove(id);
                            if(node != null){
                                node.dispose();
                            }
                        }
                    });
                }

                @SuppressWarnings("unchecked")
                private PeerNode getAddedChild(PeerNodeEvent event) {
                    return (PeerNode) event.getData().get("child");
                }
            });
        }
    }

    /**
     * Read-only view of the live map, so it reflects nodes added or removed afterwards, but
     * callers cannot change it.
     */
    public Map<String, EditorNode> getActiveEditorNodes() {
        return Collections.unmodifiableMap(fActiveEditors);
    }

    private void addEditorNode(final PeerNode node, final String id) {
        // Each EditorNode is keyed by its peer node id, the same id the destroyed listener uses to
        // remove it.
        fActiveEditors.put(id, new EditorNode(node, fPluginLibrary));
    }

    private Observer createRootSetObserver() {
        return new Observer() {
            public void handle(Event event) {
                initializeRootListeners();
            }
        };
    }

    /**
     * Maps each feature id to a one-element list holding the name of its provider class; only the
     * public constructor uses this default map.
     */
    private static Map<String, List<String>> createFeaturePlugins() {
        final Map<String, List<String>> featurePlugins = new HashMap<String, List<String>>();
        featurePlugins.put("matlab.code.codeanalyzer", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.CodeAnalyzerFeatureProvider"));
        featurePlugins.put("matlab.debug.executionarrow", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.ExecutionArrowFeatureProvider"));
        featurePlugins.put("matlab.preferences", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.MatlabPreferencesFeatureProvider"));
        featurePlugins.put("matlab.code.embeddedoutputs", Collections.singletonList("com.mathworks.mde.embeddedoutputs.EmbeddedOutputsProvider"));
        featurePlugins.put("matlab.code.embeddedoutputs.evaluation.lifecycle", Collections.singletonList("com.mathworks.mde.embeddedoutputs.evaluation.LifeCycleProvider"));
        featurePlugins.put("rtc.statusbar", Collections.singletonList("com.mathworks.mde.liveeditor.plugins.editordataservice.LiveEditorStatusBarServiceProvider"));
        featurePlugins.put("rtc.dataservice.sections", Collections.singletonList("com.mathworks.mde.liveeditor.plugins.editordataservice.LiveEditorSectionsServiceProvider"));
        featurePlugins.put("rtc.dataservice.functions", Collections.singletonList("com.mathworks.mde.liveeditor.plugins.editordataservice.LiveEditorFunctionsServiceProvider"));
        featurePlugins.put("matlab.busyidle", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.BusyIdleFeatureProvider"));
        featurePlugins.put("matlab.refactor.function", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.refactoring.RefactorFunctionFeatureProvider"));
        featurePlugins.put("rtc.execution.controlc", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.ControlCFeatureProvider"));
        featurePlugins.put("toolstrip.hover", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.ToolstripHoverFeatureProvider"));
        featurePlugins.put("rtc.customkeyboardshortcuts", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.CustomKeyboardShortcutsFeatureProvider"));
        featurePlugins.put("rtc.execution.legacy", Collections.singletonList("com.mathworks.mde.editor.plugins.editordataservice.LegacyJavaExecutionFeatureProvider"));
        featurePlugins.put("code.toggle.fullscreen", Collections.singletonList("com.mathworks.mde.liveeditor.FullScreenToggleProvider"));
        return featurePlugins;
    }

    /**
     * Destroys the root if one exists, then unregisters the rootSet observer so it cannot reattach
     * listeners, and last releases the peer model manager for this namespace.
     */
    public void dispose() {
        if(fPeerModelManager.hasRoot()) {
            fPeerModelManager.getRoot().destroy();
        }
        fPeerModelManager.removeEventListener("rootSet", fRootSetObserver);
        PeerModelManagers.cleanup(fNameSpace);
    }
}
