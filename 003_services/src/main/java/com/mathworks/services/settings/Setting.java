package com.mathworks.services.settings;

import com.mathworks.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

/**
 * Java wrapper for a Setting in the settings API.
 * 
 * A {@link SettingPath} indexes the parent of a setting of a particular {@link SettingConverter converter}.
 * 
 */
public class Setting<T> {
    
    /**
     * Parent path of the setting; null for a setting that only holds a value in memory.
     */
    private final SettingPath fPath;
    private final String fName; // Name of the setting below fPath
    private final AtomicReference<Class<T>> fType = new AtomicReference<Class<T>>();
    private final AtomicReference<SettingConverter<T>> fConverter = new AtomicReference<SettingConverter<T>>();
    /** Stays null until a value with a known type has been read or written natively */
    private final AtomicReference<SettingInfo<T>> fInfo = new AtomicReference<SettingInfo<T>>();
    /** Relevant only when fPath == null */
    private T fValue;
    /** Relevant only when fPath == null; null means SettingLevel.DEFAULT */
    private SettingLevel fLevel;
    
    private static final AtomicBoolean LIB_LOADED = new AtomicBoolean(false);
    private static final long DEFAULT_CONTEXT = 0;
    /**
     * Keyed by each converter's exact class and filled only in the static block. A lookup with a
     * subclass of a built-in type finds nothing.
     */
    private static final Map<Class<?>,SettingConverter<?>> CONVERTERS =
        new HashMap<Class<?>,SettingConverter<?>>();

    static {
        SettingConverter<?>[] builtins = {
            new SettingFontConverter(),
            new SettingColorConverter(),
            new SettingRectangleConverter()};
        for (SettingConverter<?> c : builtins) {
            CONVERTERS.put(c.getType(), c);
        }
    }
    
    /* Constructors that extract type from path (=> never need to throw SettingTypeException) */
    /**
     * Create a Setting for the given path and setting name.
     * @param path Path to the setting.
     * @param name Name of the setting.
     * @throws SettingNotFoundException if setting does not yet exist.
     */
    public Setting(SettingPath path, String name)
        throws SettingNotFoundException, IllegalArgumentException {
        
        loadLibrary();
        // The parent must exist before the name is checked under it.
        if (!path.exists()) {
            throw new SettingNotFoundException(path.toString());
        }
        fPath = path;
        fName = name;
        if (name == null) {
            throw new IllegalArgumentException("Setting name must not be null");
        }
        fValue = null;
        fLevel = null;
        // Without a converter, existence is checked natively by name, whether the name is a value
        // or a node.
        if (!exists()) {
            throw new SettingNotFoundException(fullPath());
        }
    }
    
    /**
    * Create a Setting for the given setting name, relying on a <b>valid</b> converter to map the type.
    * The converter may be a builtin class.
    * @param path Path to the setting.
    * @param name Name of the setting.
    * @param converter Converter for the setting type; may be null.
    * @throws SettingNotFoundException if setting does not yet exist.
    * @throws SettingTypeException if the path does not refer to the correct node
    * (you *must* call <code>Setting(path, name)</code> if you're not sure if <code>name</code> is
    * a node or a field; this call does not accept polymorphic names)
    */
    private Setting(SettingPath path, String name, SettingConverter<T> converter)
        throws SettingNotFoundException, SettingTypeException, IllegalArgumentException {
        
        loadLibrary();
        if (!path.exists()) {
            throw new SettingNotFoundException(path.toString());
        }
        // The converter is installed before existsThrowType(), because isNodeExpected() decides
        // which kind of child the name must be.
        if (converter != null) {
            fType.set(converter.getType());
            fConverter.set(converter);
        }
        fPath = path;
        fName = name;
        if (name == null) {
            throw new IllegalArgumentException("Setting name must not be null");
        }
        fValue = null;
        fLevel = null;
        // Throws SettingTypeException if the child is the wrong kind; the not-found case is
        // reported here instead.
        if (!existsThrowType()) {
            throw new SettingNotFoundException(fullPath());
        }
    }
    
    /**
     * Create a Setting for the given setting name, relying on <b>valid</b> converter to map the type.
     * The converter may be a builtin class or a custom Java converter.
     * @param setting The setting.
     * @param converter Converter between Java type and setting storage.
     * @param name Name of the setting.
     * @throws SettingNotFoundException if setting does not yet exist.
     * @throws SettingTypeException if the type of the setting doesn't match the converter.
     */
    public Setting(SettingPath setting, SettingConverter<T> converter, String name)
    throws SettingNotFoundException, SettingTypeException, IllegalArgumentException {
        this(setting, name, converter);
        get(); // Needed for early exception before the object is used
    }
    
    /**
     * Create a Setting for the given setting name, relying on the explicit <b>type</b>.
     * @param setting The setting.
     * @param type Java container that will receive the value.
     * @param name Name of the setting.
     * @throws SettingNotFoundException if setting does not yet exist.
     * @throws SettingTypeException if the type of the setting doesn't match the parameter.
     */
    public Setting(SettingPath setting, Class<T> type, String name)
        throws SettingNotFoundException, SettingTypeException, IllegalArgumentException {
        
        // A built-in converter fixes both type and converter. Otherwise the type is recorded after
        // the delegated constructor, and reads go native.
        this(setting, name, getBuiltinConverter(type));
        if (fConverter.get() != null) {
            // Holds because CONVERTERS is keyed by each converter's own getType().
            assert fType.get() == type;
        } else {
            fType.set(type); // not built-in
        }
        get(); // Needed for early exception before the object is used
    }
    
    /**
     * Create a Setting for the given setting name, relying on the explicit <b>type</b>.
     * This is a no-side-effect call; the setting value and level will not be saved to
     * disk, but can be retrieved later.
     * @param name A non-null name of the setting.
     * @param value The value will not be modified until {@link #set} is called; may be null.
     * @param type Java container that will receive the value; may be null, in which case
     * the type is taken from the value.
     * @param level The level of the value; may be null (SettingLevel.DEFAULT).
     * @throws IllegalArgumentException if type and value don't match or name is null
     * @throws SettingNameRuntimeException if name is invalid
     */
    @SuppressWarnings("unchecked")
    public Setting(String name, @Nullable T value, @Nullable Class<T> type, @Nullable SettingLevel
        level)
        throws IllegalArgumentException, SettingNameRuntimeException {
        
        loadLibrary();
        if (name == null) {
            throw new IllegalArgumentException("Setting name must not be null");
        }
        // The name is validated natively, which is why the library is loaded first.
        fName = validateKeyName(name);
        fPath = null;
        fValue = value;
        fLevel = level;
        // A non-null value decides the type; an explicit type must then be exactly the value's
        // class, not a supertype.
        if (value != null) {
            fType.set((Class<T>)value.getClass());
            if (type != null && fType.get() != type) throw new IllegalArgumentException("type != value.getClass");
        } else {
            fType.set(type);
        }
    }
    
    /**
     * Create a Setting for the given setting name.
     * Calls <code>this(name, value, null, level)</code>.
     * @throws IllegalArgumentException if name is null
     * @throws SettingNameRuntimeException if name is invalid
     */
    public Setting(String name, T value, @Nullable SettingLevel level)
        throws SettingNameRuntimeException, IllegalArgumentException {
        this(name, value, null, level);
        
    }
    
    /**
     * Create a Setting for the given setting name, defaulting to SettingLevel.DEFAULT.
     * Calls <code>this(name, value, null, null)</code>.
     * @throws IllegalArgumentException if name is null
     * @throws SettingNameRuntimeException if name is invalid
     */
    public Setting(String name, T value)
        throws SettingNameRuntimeException, IllegalArgumentException {
        this(name, value, null);
    }
    
    @SuppressWarnings("unchecked")
    static <T> SettingConverter<T> getBuiltinConverter(Class<T> type) {
        // Exact class lookup; a null type yields no converter.
        return type == null ? null : (SettingConverter<T>)CONVERTERS.get(type);
    }
    
    static void loadLibrary() {
        // Fast path once the flag is set; the synchronized block below only serializes the first
        // load.
        if (LIB_LOADED.get()) {
            return; // Lock-free
        }
        synchronized (Setting.class) {
            if (LIB_LOADED.get()) {
                return; // Loaded by another thread meanwhile
            }
            // The flag is raised before the load is attempted, so a failed load is not retried by
            // later calls.
            LIB_LOADED.set(true);
            try {
                System.loadLibrary("nativesettings");
            } catch (final Throwable e) {
                // The dialog is created on the event dispatch thread. This method may run on any
                // thread, and the error is still logged and rethrown at once.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        final JOptionPane options = new JOptionPane("Failed to load nativesettings library: "
                            + e.getMessage(), JOptionPane.ERROR_MESSAGE) {
                                // Wraps long native error messages at 100 characters per line.
                                @Override
                                public int getMaxCharactersPerLineCount() {
                                    return 100;
                                }
                            };
                        options.createDialog("ERROR").setVisible(true);
                    }
                });
                Log.logThrowable(e);
                // Errors and runtime exceptions are rethrown after logging, so the Setting
                // constructor fails as well.
                if (e instanceof Error) {
                    throw (Error)e;
                } else if (e instanceof RuntimeException) {
                    throw (RuntimeException)e;
                }
            }
        }
    }
    
    /** Marks the native library as loaded without loading it. */
    private static void noLoadLibrary() {
        LIB_LOADED.set(true);
    }
    
    /* Get the value, using the type previously discovered. */
    /**
     * Get the current value of the setting.
     * 
     * @return Value of the setting, or null if not set. Cast to the relevant type.
     * @throws SettingNotFoundException if not found.
     * @throws SettingTypeException if XML data cannot be converted to Java. or if multiple calls
     * use different types.
     */
    public T get() throws SettingTypeException, SettingNotFoundException {
        return getInternal(false, null);
    }
    
    /**
     * Get the value of the setting at the specified level.
     * @param level The level to use.
     * @return Value of the setting, or null if not set at the specified level. Cast to the relevant type.
     * @throws SettingNotFoundException if not found.
     * @throws SettingTypeException if XML data cannot be converted to the relevant type.
     */
    public T get(SettingLevel level) throws SettingNotFoundException, SettingTypeException {
        return getInternal(true, level);
    }
    
    /* Get the value, discovering the type the first time. */
    /**
     * Get the current value of the setting, using the given type.  This version of get
     * allows the old Setting interface to throw a SettingException on type mismatch.
     * @param type the type expected for the returned value.
     * @return Value of the setting, or null if not set. Cast to the relevant type.
     * @throws SettingNotFoundException if not found.
     * @throws SettingTypeException if XML data cannot be converted to Java.
     * @throws IllegalStateException if the type does not match a previous call.
     */
    public T get(Class<T> type) throws SettingNotFoundException, SettingTypeException, IllegalStateException {
        // The first call records the type. Later calls must pass the identical class.
        if (!fType.compareAndSet(null, type) && type != fType.get()) {
            throw new IllegalStateException();
        }
        return getInternal(false, null);
    }
    
    /* Get the value, discovering the type the first time. */
    /**
     * Get the current value of the setting, using the given type.  This version of get
     * allows the old Setting interface to throw a SettingException on type mismatch.
     * @param converter the converter either built-in or user-defined.
     * @return Value of the setting, or null if not set. Cast to the relevant type.
     * @throws SettingNotFoundException if not found.
     * @throws SettingTypeException if XML data cannot be converted to the relevant type, or if an existing type mismatches.
     */
    public T get(SettingConverter<T> converter) throws SettingNotFoundException, SettingTypeException {
        setConverter(converter);
        // Still might be null
        if (fConverter.get() == null) return get();
        return get(fConverter.get().getType());
    }
    
    private T getInternal(boolean useLevel, @Nullable SettingLevel level)
        throws SettingNotFoundException, SettingTypeException {
        
        if (fPath == null) {
            // An in-memory setting holds one value at one level, where null means DEFAULT. A
            // level-specific read returns the value only when the levels match. For example, with
            // fLevel null, get(DEFAULT) returns fValue and get(USER) returns null.
            T value = level != null && level != (fLevel == null ? SettingLevel.DEFAULT : fLevel) ? null : fValue;
            if (value != null) {
                if (fType.get() == null) {
                    @SuppressWarnings("unchecked")
                    Class<T> c = (Class<T>)value.getClass();
                    if (!fType.compareAndSet(null, c) && fType.get() != c) {
                        throw new SettingTypeException(this, c, fType.get());
                    }
                }
            }
            return value;
        }
        @SuppressWarnings("unchecked")
        SettingInfo<T> info;
        // Only plain reads see values queued in the current transaction; level-specific reads
        // always go to the store.
        if (!useLevel) {
            assert level == null;
            SettingTransaction t = SettingTransaction.getTransaction();
            if (t != null && t.contains(this)) {
                return t.get(this);
            }
        }
        // Rejects a name that is a node when a value is expected, or the other way round, before
        // any read is attempted.
        if (fPath.isChildNode(fName) != isNodeExpected()) {
            throw new SettingTypeException(this);
        }
        SettingConverter<T> converter = fConverter.get();
        if (converter != null) {
            return converter.get(getPath(), getName(), level);
        }
        try {
            info = nativeGet(fPath.getTreePtr(), fPath.elements(), fName, level == null ? null : level.value());
        } catch (SettingTypeException e) {
            throw new SettingTypeException("Type of XML data for \"" + fullPath() + "\" cannot be processed by Java");
        }
        T value = info.getValue();
        @SuppressWarnings("unchecked")
        Class<T> c = value == null ? (Class<T>)info.getType() : (Class<T>)value.getClass();
        // The first read records the type. Later reads must produce the same class, except when no
        // type could be determined (c == null).
        if (!fType.compareAndSet(null, c) && c != null && fType.get() != c) {
            throw new SettingTypeException(this, c, fType.get());
        }
        // Info is cached only when its type is known, because set() copies that type into every
        // native write.
        if (info.getType() != null) {
            fInfo.set(info);
        }
        return value;
    }
    
    /**
     * Property getter.
     * @return A new instance of SettingProperties which contains SettingLevel, Type, and SettingConverter.
     * Returns null if the setting does not exist.
     */
    public SettingProperties<T> getProperties() {
        try { 
            // getLevel() throws for a missing stored setting, which is reported here as null.
            return new SettingProperties<T>(getLevel(), getType(), getConverter(), null);
        } catch (SettingNotFoundException e) {
            return null;
        }
    }
    
    /**
     * Set the converter for the setting. The converter must refer to the same Java type as the
     * setting or an IllegalStateException will be thrown.  You may not change the converter
     * once it has been associated with a setting.
     * @param converter
     * @throws IllegalStateException if the type doesn't match the setting's type, or the converter
     * is different than the one already associated with the setting.
     */
    public void setConverter(SettingConverter<T> converter) throws IllegalStateException {
        if (converter == null) return;
        // The first non-null converter is kept. A later converter of the same type is accepted but
        // not installed.
        if (fConverter.compareAndSet(null, converter)) {
            Class<T> type = converter.getType();
            if (!fType.compareAndSet(null, type) && fType.get() != type) {
                throw new IllegalStateException("Attempt to change Setting type via new converter");
            } // else types match
        } else if (fConverter.get().getType() != converter.getType()) {
            throw new IllegalStateException("Attempt to change converter type");
        } // else converter unchanged.
    }
    
    /**
     * Change the existing value of the setting to match the supplied <b>value</b>, at the
     * <b>default</b> level.
     * @throws SettingValidationException (event if the type matches) if the value did not pass the
     *             validation method. The
     *             exception contains the path of the setting and the message returned by the
     *             validation method.
     * @throws SettingAccessException if the setting is locked, or the current context does not permit writing /
     * overwriting existing data
     * @throws ClassCastException if the value does not inherit from Setting<T>.
     * @throws SettingNotFoundException 
     * @throws SettingTypeException if the value cannot be converted to XML data.
     */
    public void set(T value) throws SettingValidationException, ClassCastException,
        SettingAccessException, SettingNotFoundException, SettingTypeException {
        set(value, SettingLevel.DEFAULT);
    }
    
    /**
     * Variant of {@link #set} that assigns a converter at the same time.
     * <p>
     * You may not <b>change</b> the converter once it has been associated with a setting.
     * An IllegalStateException will be thrown if a different converter was previously
     * associated.
     * 
     * @throws SettingValidationException if the value did not pass the
     *             validation method. The
     *             exception contains the path of the setting and the message returned by the
     *             validation method.
     * @throws ClassCastException if the value does not inherit from Setting<T>.
     * @throws SettingAccessException if the value cannot be written
     * @throws SettingNotFoundException 
     * @throws SettingTypeException if a field cannot be converted to XML data.
     * @throws IllegalStateException if the type doesn't match the setting's type, or the converter
     * is different than the one already associated with the setting.
     */
    public void set(T value, SettingConverter<T> converter)
    throws SettingValidationException, ClassCastException, SettingAccessException, SettingNotFoundException, IllegalStateException, SettingTypeException {
        setConverter(converter);
        set(value, SettingLevel.DEFAULT);
    }
    
    /**
     * Change the existing value of the setting to match the supplied <b>value</b>, at SettingLevel
     * <b>level</b>.
     * @throws SettingValidationException if the value did not pass the validation method.
     *             The exception contains the path of the setting and the message returned
     *             by the validation method.
     * @throws SettingLevelRuntimeException if the level is not permitted.
     * @throws SettingAccessException if the value is read-only or the parent is locked or the 
     * record is set at a higher level.
     * @throws SettingNotFoundException 
     * @throws SettingTypeException If data cannot be converted to XML
     */
    public void set(T value, SettingLevel level)
        throws ClassCastException, SettingValidationException, SettingLevelRuntimeException, SettingAccessException, SettingNotFoundException, SettingTypeException {
        set(DEFAULT_CONTEXT, value, level);
    }
    
    /**
     * Change the existing value of the setting to match the supplied <b>value</b>, at SettingLevel
     * <b>level</b>.
     * @throws SettingValidationException if the value did not pass the validation method.
     *             The exception contains the path of the setting and the message returned
     *             by the validation method.
     * @throws ClassCastException
     * @throws SettingNotFoundException 
     * @throws SettingAccessException if the value is read-only or the parent is locked or the record
     * is set at a higher level.
     * @throws SettingTypeException If data cannot be converted to XML
     */
    @SuppressWarnings("unchecked")
    public final void set(final long context, T value, @Nullable SettingLevel level) 
    throws ClassCastException, SettingValidationException, SettingLevelRuntimeException, SettingAccessException, SettingNotFoundException, SettingTypeException {
        if (value != null) {
            Class<?> c = value.getClass();
            // The first non-null value fixes fType to its own class. Later values only need to be
            // instances of that class, so a subclass is accepted but an unrelated class raises
            // ClassCastException before anything is written.
            if (!fType.compareAndSet(null, (Class<T>)c)) {
                if (!fType.get().isInstance(value)) {
                    throw new ClassCastException("Type was \"" + fType.get().getName()
                        + "\"; attempted to set \"" + value.getClass().getName() + "\"");
                } // else fType.get().isInstance(value); type is okay on subsequent calls
            } else if (fPath != null) {
                // This runs only on the call that just fixed fType, and only for a stored setting.
                // Reading the stored data checks the guess: a SettingTypeException replaces fType
                // with the stored type, and it is rethrown only if the value is not an instance of
                // that type.
                try {
                    get(); // trigger SettingTypeException; ignore exist, don't care
                } catch (SettingTypeException e) {
                    @SuppressWarnings("unchecked")
                    Class<T> actualType = (Class<T>)e.getActualType();
                    fType.set(actualType);
                    if (!fType.get().isInstance(value)) {
                        throw e;
                    }
                }
            }
        } else if (fPath != null) {
            // A stored setting cannot be set to null; only an in-memory setting accepts null.
            throw new IllegalStateException();
        }
        if (fPath != null) {
            SettingTransaction t = SettingTransaction.getTransaction();
            // Inside an open transaction the write is only queued. It reaches the store when the
            // transaction commits, and get() on this setting returns the queued value until then.
            if (t != null) {
                t.add(this, value, level);
                return;
            }
            try {
                SettingConverter<T> converter = fConverter.get();
                if (converter != null) {
                    // With the default context, a node converter's write is wrapped in a fresh
                    // transaction. The nested set() call finds it and queues itself, so all fields
                    // of the node are committed together. Non-default contexts write through the
                    // converter directly.
                    if (context == DEFAULT_CONTEXT && converter.isNode()) {
                        // The nested call adds the value to this transaction
                        SettingTransaction transaction = new SettingTransaction();
                        transaction.start();
                        set(context, value, level);
                        transaction.commit();
                    } else {
                        converter.set(context, fPath, fName, value, level);
                    }
                } else {
                    // Without a converter, the stored type comes from the last native read. If
                    // nothing has been read yet, it comes from this value.
                    if (fInfo.get() == null) {
                        fInfo.compareAndSet(null, new SettingInfo<T>(value));
                    }
                    // each call writes an info of its own, of the type last read or written, so that
                    // no concurrent set or get can change the value written
                    final SettingInfo<T> info = new SettingInfo<T>(fInfo.get().getType());
                    info.setValue(value);
                    // The level is sent only for the default context; any other context writes
                    // with a null level.
                    nativeSet(context, fPath.getTreePtr(), fPath.elements(), fName, info,
                        context == DEFAULT_CONTEXT ? levelValue(level) : null);
                }
            } catch (SettingValidationException e) {
                // leave pristine type information; throw cast exception will occur before
                // fType is set when trying to write a value of a different type than previously read
                throw e;
            } catch (SettingUnsupportedTypeRuntimeException e) {
                // leave pristine type information; throw cast exception will occur before
                // fType is set when trying to write a value of a different type than previously read
                throw e;
            } catch (SettingNotFoundException e) {
                throw e;
            } catch (SettingAccessException e) {
                throw e;
            } catch (SettingException e) {
                throw new RuntimeException(e);
            }
        } else {
            fValue = value;
            // A null level keeps the previously recorded in-memory level.
            if (level != null) fLevel = level;
        }
    }
    
    public SettingConverter<T> getConverter() {
        return fConverter.get();
    }
    
    private static String levelValue(SettingLevel level) {
        // A null level is written as DEFAULT.
        if (level == null) return SettingLevel.DEFAULT.value();
        return level.value();
    }

    /**
     * Get the level that was set for the Setting. In cases 
     * where the node exists at different levels, the highest 
     * priority one is retured.
     * 
     * @throws SettingNotFoundException if the setting does not exist.
     * @return The SettingLevel.
     */
    public SettingLevel getLevel() throws SettingNotFoundException {
        // For an in-memory setting this may be null, which means DEFAULT.
        if (fPath == null) return fLevel;
        SettingLevel l = SettingLevel.getLevel(nativeGetLevel(fPath.getTreePtr(), fPath.elements(), fName));
        assert l != null;
        return l;
    }
    
    /**
     * Check for the existence of this Setting.
     * @throws SettingUnsupportedTypeRuntimeException if the type is not supported.
     */
    public boolean exists() throws SettingUnsupportedTypeRuntimeException {
        // An in-memory setting never counts as existing.
        if (fPath == null) return false;
        SettingConverter<T> converter = fConverter.get();
        // A node converter stores a subtree, so existence means a child path with this name can be
        // opened.
        if (converter != null && converter.isNode()) {
            try {
                new SettingPath(fPath, new String[]{fName});
                return true; // success!
            } catch (SettingNotFoundException e) {
                return false;
            }
        }
        return nativeExists(fPath.getTreePtr(), fPath.elements(), fName);
    }
    
    private boolean existsThrowType() throws SettingTypeException {
        if (fPath == null) return false;
        try {
            // Returns true only if the child exists and is the kind the converter expects: a node
            // for a node converter, otherwise a value.
            if (fPath.isChildNode(fName) != isNodeExpected()) {
                throw new SettingTypeException(this);
            }
        } catch (SettingNotFoundException e) {
            return false;
        }
        return true;
    }
    
    /**
     * @return true if a Setting.set requires a node instead of a value.
     */
    public boolean isNodeExpected() {
        return fConverter.get() != null && fConverter.get().isNode();
    }
    
    /**
     * Get the type (class) expected for this Setting.
     * @see #get
     * @return The class, or null if the setting doesn't exist.
     */
    public Class<T> getType() {
        if (fType.get() == null) {
            try {
                get(); // should cause type to be set; ignore result
            } catch (SettingNotFoundException e) {
                return null;
            } catch (SettingTypeException e) {
                // leave null; Java caller didn't try to match type
                assert false;
            }
        }
        return fType.get();
    }
    
    /**
     * Set the type expected during a subsequent get operation.
     * @param type The class of the setting value.
     * @throws IllegalStateException if you attempt to change the type.  A legal call is okay.
     */
    public void setType(Class<T> type) throws IllegalStateException {
        if (!fType.compareAndSet(null, type) && !fType.get().equals(type)) {
            throw new IllegalStateException("Attempt to change type of setting from "
                + fType.get().getName() + " to " + type.getName());
        }
    }
    
    /**
     * Get the fully qualified name of the setting.
     * @return Full path with '.' between elements
     */
    public String fullPath() {
        if (fPath == null) return fName;
        String p = fPath.toString();
        // For example, path "a.b" and name "c" give "a.b.c"; an empty root path gives just "c".
        return p.isEmpty() ? fName : (p + '.' + fName);
    }
    
    /**
     * Get the name of the setting, not the {@linkplain #fullPath()}.
     */
    public String getName() {
        return fName;
    }
    
    /**
     * Add a listener to the setting. <br>
     * Listeners must be removed when they go out of scope to prevent memory leaks.<br> 
     * More than one listener can be added, they don't have to be removed in the order they were added.<br>
     * A non-null SettingListener is required.<br>
     * Please note that a settingChanged event for a given object does not guarantee 
     * that the value of the object has changed, only that is has been set.
     * 
     * @throws UnsupportedOperationException if this is not defined on a SettingPath
     * @throws SettingNotFoundException 
     */
    public void addListener(SettingListener l) throws UnsupportedOperationException, SettingNotFoundException {
        if (fPath == null) {
            throw new UnsupportedOperationException();
        }
        // One native entry point serves adding and removing; addListener passes this where
        // removeListener passes null.
        nativeAddRemoveListener(this, fPath.getTreePtr(), fPath.elements(), fName, l);
    }
    
    /**
     * Remove a listener from the setting.
     */
    public void removeListener(SettingListener l) throws SettingNotFoundException {
        // Removing from an in-memory setting does nothing.
        if (fPath != null) {
            nativeAddRemoveListener(null, fPath.getTreePtr(), fPath.elements(), fName, l);
        }
    }
    
    /**
     * Delete the setting.
     * @throws SettingNotFoundException if does not exist.
     * @throws SettingAccessException if cannot be deleted (read-only).
     */
    public void delete() throws SettingNotFoundException, SettingAccessException {
        if (fPath != null) {
            // Deleting an in-memory setting does nothing.
            fPath.delete(getName());
        }
    }
    
    /**
     * Delete the setting <b>value</b> at <b>level</b>.
     * @throws SettingNotFoundException if does not exist.
     * @throws SettingAccessException if cannot be unset (read-only or locked).
     */
    public void unset(SettingLevel level) throws SettingAccessException, SettingNotFoundException {
        if (fPath != null) {
            if (fConverter.get() != null) {
                try {
                    fConverter.get().unset(this, level);
                } catch (SettingNotFoundException e) {
                    throw e;
                } catch (SettingAccessException e) {
                    throw e;
                } catch (SettingException e) {
                    throw new RuntimeException(e);
                }
            } else {
                // Without a converter, a null level unsets at DEFAULT.
                nativeUnset(fPath.getTreePtr(), fPath.elements(), fName, levelValue(level));
            }
        }
    }
    
    /**
     * @param level May be null for SettingLevel.DEFAULT
     * @return true if the setting is set at the level.
     */
    public boolean isSet(SettingLevel level) {
        // A node converter answers for itself, for stored and in-memory settings alike; a null
        // level becomes DEFAULT.
        if (fConverter.get() != null && fConverter.get().isNode()) {
            try {
                return fConverter.get().isSet(this, level == null ? SettingLevel.DEFAULT : level);
            } catch (SettingException e) {
                throw new RuntimeException(e);
            }
        }
        if (fPath == null) {
            // Both levels are compared with null read as DEFAULT, so an unset fLevel matches
            // isSet(null) and isSet(DEFAULT).
            return level == fLevel || (level == null ? SettingLevel.DEFAULT : level).
                equals(fLevel == null ? SettingLevel.DEFAULT : fLevel);
        }
        return nativeIsSet(fPath.getTreePtr(), fPath.elements(), fName, levelValue(level));
    }
    
    /**
     * Get the pathname of the factory settings directory used for a setting.
     * @return Factory settings directory or null for no factory settings.
     */
    public String getFactoryDir() {
        return fPath == null ? null : nativeGetFactoryDir(fPath.getTreePtr());
    }
    
    public SettingPath getPath() {
        return fPath;
    }
    
    /**
     * @return The name and the current value as <code>name=value</code>; the value is null if it
     * cannot be read.
     */
    @Override
    public String toString() {
        T obj = null;
        try {
            // Any failure to read prints as "name=null".
            obj = get();
        } catch (Exception e) {
        }
        return fName + '=' + obj;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Setting) {
            final Setting<?> s = (Setting<?>)obj;
            // Identity is path plus name only; type, value and level are ignored. In-memory
            // settings with the same name are equal.
            return (fPath == s.getPath() || (fPath != null && fPath.equals(s.getPath()))) &&
                fName.equals(s.fName);
        }
        return false;
    }
    
    /**
     * @return Value that will match a <b>unique</b> setting.
     */
    @Override
    public int hashCode() {
        // Consistent with equals: in-memory settings hash by name alone.
        return (fPath != null ? fPath.hashCode() : 0) + fName.hashCode();
    }
    
    /**
     * Check that the key name is valid.
     * @param keyName String the string to be tested
     * @throws SettingNameRuntimeException 
     */
    private static String validateKeyName(String keyName) throws SettingNameRuntimeException {
        // Returns the name so that the constructor can validate and assign the final field in one
        // expression.
        if(!nativeIsKeyNameValid(keyName)) {
            throw new SettingNameRuntimeException(keyName);
        }
        return keyName;
    }
    
    /**
     * Returns a SettingInfo object that encapsulates basic information about the Setting value.
     * See the SettingInfo class for details.
     * @return The SettingInfo for the Setting.
     */
    private static native <T> SettingInfo<T> nativeGet(long treePtr, String[] path, String name, String level)
        throws SettingNotFoundException, SettingTypeException;
    private static native String nativeGetLevel(long treePtr, String[] path, String name);
    private static native <T> void nativeSet(long context, long treePtr, String[] path, String name, SettingInfo<T> object,
                                             String level)
        throws SettingValidationException, SettingNotFoundException, SettingAccessException, SettingUnsupportedTypeRuntimeException;
    private static native void nativeUnset(long treePtr, String[] path, String name, String level)
        throws SettingNotFoundException, SettingAccessException;
    private static native boolean nativeIsSet(long treePtr, String[] path, String name, String level);
    static native void nativeAddRemoveListener(@Nullable Object setting, long treePtr, String[] path, @Nullable String name, SettingListener listener)
    throws UnsupportedOperationException, SettingNotFoundException;
    static native String nativeGetFactoryDir(long treePtr);
    private static native boolean nativeIsKeyNameValid(String name);
    static native boolean nativeExists(long treePtr, String[] path, @Nullable String name);
}
