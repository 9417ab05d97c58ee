package com.mathworks.services.settings;

import java.util.Arrays;

/**
 * Base implementation of {@link SettingListener} for Setting change notification. This
 * class is designed to be used with the {@link Setting#addListener(SettingListener)} method.
 * <dl>
 * <dt><b>See Also<dt>
 * <dd>{@link SettingPath}
 * <dd>{@link Setting}
 * </dl>
 * 
 */
public abstract class SettingAdapter implements SettingListener {
    
    private SettingPathConverter fConverter = null;
    
    /** Create a listener without Java container support. */
    public SettingAdapter() { }
    
    /**
     * Create a listener for Java container support.
     * @param converter which should match the converter specified by the container for which you are
     * listening
     */
    public SettingAdapter(SettingPathConverter converter) {
        // Without a converter, createEvent never looks for composite settings.
        fConverter = converter;
    }
    
    /**
     * A setting changed value; the default implementation takes no action.
     */
    @Override
    public void settingChanged(SettingChangeEvent evt) { }

    /**
     * A setting was added; the default implementation calls {@link #settingChanged} unless evt.getOriginalEvent() is null.
     */
    @Override
    public void settingAdded(SettingChangeEvent evt) {
        // Only events that wrap an original event are forwarded to settingChanged.
        if (evt.getOriginalEvent() != null) settingChanged(evt);
    }
    
    /**
     * A setting was deleted; the default implementation calls {@link #settingChanged} unless evt.getOriginalEvent() is null.
     */
    @Override
    public void settingRemoved(SettingChangeEvent evt) {
        if (evt.getOriginalEvent() != null) settingChanged(evt);
    }
    
    /**
     * A setting was renamed; the default implementation calls {@link #settingChanged} unless evt.getOriginalEvent() is null.
     */
    @Override
    public void settingRenamed(SettingChangeEvent evt) {
        if (evt.getOriginalEvent() != null) settingChanged(evt);
    }
    
    @Override
    public SettingChangeEvent createEvent(Object sourceIn, String[] settingPath, String name, String oldName, boolean isChildNode) {

        SettingPath path = sourceIn instanceof SettingPath ? (SettingPath)sourceIn : ((Setting<?>)sourceIn).getPath();
        SettingPath settingPathEvent = new SettingPath(path, false, settingPath);

        final int rootSize = path.size();
        // settingPath is the full path of the changed element, so it starts with the rootSize
        // elements of the listened path.
        assert settingPath.length >= rootSize;
        if (sourceIn instanceof Setting) {
            // A change directly under the listened parent is reported as an event on the setting
            // itself.
            if (settingPath.length == rootSize) {
                return new SettingChangeEvent((Setting<?>)sourceIn, settingPathEvent, name, null);
            } else {
                SettingPath oldPath = new SettingPath(path, false,
                    Arrays.copyOfRange(settingPath, 0, rootSize));
                Setting<?> oldSetting = (Setting<?>)sourceIn;
                SettingPath oldSettingPath = new SettingPath(oldSetting.getPath(), true,
                    new String[]{oldSetting.getName()});
                SettingChangeEvent e = new SettingChangeEvent(oldSettingPath, settingPathEvent, name, oldName, isChildNode, null);
                return new SettingChangeEvent((Setting<?>)sourceIn, oldPath, settingPath[rootSize], e);
            }
        } else {
            // Find the first element of the path that is of interest to this container.  If that's the path itself,
            // then return only the one event for this Setting.
            // If that's the name of a composite setting, then fire two events - one to create the setting, another
            // for the underlying tree.
            SettingChangeEvent e = new SettingChangeEvent(path, settingPathEvent, name, oldName, isChildNode, null);
            assert rootSize <= settingPath.length + 1;
            if (fConverter != null) {
                try {
                    // The converter returns the index of the composite setting's name within
                    // settingPath; 0 or less means no composite is involved.
                    int rootMyElement = fConverter.findCompositeSetting(settingPath, name, rootSize);
                    if (rootMyElement <= 0) return e;
                    // Valid indexes lie in [rootSize, settingPath.length]. An out-of-range index
                    // is caught just below and reported through the event's exception.
                    if (rootMyElement < rootSize || rootMyElement > settingPath.length) {
                        throw new IndexOutOfBoundsException("Index " + rootMyElement + " not in range [" +
                            rootSize + "," + settingPath.length + "] for " + settingPathEvent);
                    }
                    // Create an event with a null old setting for notification that a setting may have been
                    // "created" by renaming or otherwise.
                    SettingPath oldPath = rootMyElement == settingPath.length ? path :
                        new SettingPath(path, false, Arrays.copyOfRange(settingPath, 0, rootMyElement));
                    return new SettingChangeEvent(path, oldPath, rootMyElement == settingPath.length ? name : settingPath[rootMyElement],
                        null, false, e);
                } catch (RuntimeException x) {
                    // A converter failure is reported on a plain event that carries the exception
                    // instead of propagating into the notifier.
                    return new SettingChangeEvent(path, settingPathEvent, name, oldName, isChildNode, null, x);
                }
            } else {
                return e;
            }
        }
    }
    
    private static SettingListener getTestListener() {
        return new SettingAdapter() {
            static final int NONE = -1;
            static final int CHANGED = 0;
            static final int ADDED = 1;
            static final int REMOVED = 2;
            static final int RENAMED = 3;
            
            private volatile int fEvent = NONE;
            private Object fSource;
            private String[] fParent;
            private String fChild;
            private String fOldName;
            private boolean fIsChildNode;
            
            @Override
            public SettingChangeEvent createEvent(Object source, String[] parent, String child, String oldName,
                boolean isChildNode) {
                fSource = source;
                fParent = parent;
                fChild = child;
                fOldName = oldName;
                fIsChildNode = isChildNode;
                if (!(source instanceof SettingPath)) {
                    throw new RuntimeException("test exception");
                } else {
                    return super.createEvent(source, parent, child, oldName, isChildNode);
                }
            }
            
            @Override
            public void settingChanged(SettingChangeEvent event) { fEvent = CHANGED; }
            
            @Override
            public void settingAdded(SettingChangeEvent event) { fEvent = ADDED; }
            
            @Override
            public void settingRemoved(SettingChangeEvent event) { fEvent = REMOVED; }
            
            @Override
            public void settingRenamed(SettingChangeEvent event) { fEvent = RENAMED; }
            
            private boolean isOK(Object source, String[] parent, String child, String oldName, boolean isChildNode) {
                boolean ok = source.equals(fSource) &&
                Arrays.equals(parent, fParent) &&
                child.equals(fChild) &&
                (oldName == fOldName || (oldName != null && oldName.equals(fOldName))) &&
                isChildNode == fIsChildNode;
                fSource = null;
                fParent = null;
                fChild = null;
                fOldName = null;
                fIsChildNode = !fIsChildNode;
                return ok;
            }
            
            private int getEvent() {
                final int event = fEvent; 
                fEvent = NONE;
                return event;
            }
        };
    }
}
