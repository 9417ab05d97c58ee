package com.mathworks.services.settings;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.util.ShutdownRuntimeException;
import com.mathworks.util.types.UnsignedInteger;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.RandomAccess;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jetbrains.annotations.Nullable;

/**
 * SettingPath is a group of settings arranged in a tree structure. The interface provides access to the
 * settings in the tree and allows the creation and deletion of settings.
 * SettingPath objects are immutable and operations such as {@link #getParent} and {@link #delete} return
 * a new instance of SettingPath.
 *
 * @see  Setting
 * @see  SettingProperties
 *
 */
public final class SettingPath extends AbstractList<String> implements RandomAccess {

    static {
        Setting.loadLibrary();
    }

    // reference to tree in native layer -- queued for release when the reference is finalized
    private static class TreeReference {
        private final long fTreePtr;

        TreeReference(long treePtr) {
            fTreePtr = treePtr;
        }

        @Override
        protected void finalize() throws Throwable {
            // the actual release is done by the releasing thread
            try {
                RELEASING_QUEUE.add(fTreePtr);
            } finally {
                super.finalize();
            }
        }

        // Obtain the tree pointer currently targeted by this reference.
        private long getRealTreePtr() {
            return nativeGetPtrTarget(fTreePtr);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof TreeReference) && ((TreeReference)other).getRealTreePtr() == getRealTreePtr();
        }

        @Override
        public int hashCode() {
            return ((Long)getRealTreePtr()).hashCode();
        }

        private static final Thread RELEASING_THREAD = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        nativeReleasePtr(RELEASING_QUEUE.take());
                    }
                } catch (InterruptedException e) {
                } catch (RuntimeException e) {
                }
            }
        }, "Settings Releaser");
        
        private static final BlockingQueue<Long> RELEASING_QUEUE = new LinkedBlockingQueue<Long>();
        static {
            RELEASING_THREAD.setDaemon(true);
            RELEASING_THREAD.start();
        }
    }

    private final TreeReference fTreeReference;

    /**
     * Null signifies the root of the settings tree.
     * If not null, the elements may not be null.
     */
    private final @Nullable String[] fElements;
    private int fHashCode = 0;

    /**
     * Creates a path refering to a node within the current MVM.
     * All path elements must exist as namespace separated nodes within the settings tree.
     *
     * @param mvm Current MVM.
     * @param elements new path elements
     *
     * @throws SettingNotFoundException if the path supplied is invalid.
     * @throws IllegalArgumentException if any element is null.
     */
    public SettingPath(MVM mvm, String... elements) throws SettingNotFoundException, IllegalArgumentException, RuntimeException {
        this(null, new TreeReference(nativeGetMvmRoot(mvm.getHandle())), Arrays.copyOfRange(elements, 0, elements.length));
        if (!Setting.nativeExists(getTreePtr(), elements(), null)) {
            throw new SettingNotFoundException(toString());
        }
    }

    /**
     * Creates a path refering to a node within the current MVM.
     *
     * @param mvm Current MVM.
     *
     * @see SettingPath#SettingPath(MVM, String...)
     */
     public SettingPath(MVM mvm) {
         this(null, new TreeReference(nativeGetMvmRoot(mvm.getHandle())), (String[])null);
     }

    /**
     * Creates a path refering to the root node within the current MVM.
     * See {@link MvmContext#get} for details where the root of the tree will differ based the location of the calling thread.
     * If the current MVM of this thread cannot be determined, the default root is used.
     *
     * @throws ShutdownRuntimeException if settings subsystem is shutting down.
     */
     public SettingPath() throws IllegalStateException, ShutdownRuntimeException {
        // leave root settings tree semantics intact
        fElements = null;
        TreeReference root;
        try {
            MVM mvm = MvmContext.get();
            root = new TreeReference(nativeGetMvmRoot(mvm.getHandle()));
        } catch (IllegalStateException e) {
            root = new TreeReference(nativeGetMvmRoot(0));
        }
        fTreeReference = root;
    }

    /**
     * Creates a path refering to a node within the current MVM.
     * All path elements must exist as namespace separated nodes within the settings tree.
     *
     * @param elements new path elements
     * @throws RuntimeException if the path supplied is invalid.
     * @throws IllegalArgumentException if any element is null.
     * @throws ShutdownRuntimeException if settings subsystem is shutting down.
     */
    public SettingPath(String... elements) throws ShutdownRuntimeException, RuntimeException, IllegalStateException, IllegalArgumentException {
        fTreeReference = new TreeReference(nativeGetMvmRoot(MvmContext.get().getHandle()));
        fElements = new String[elements.length];
        validateElements(elements);
        System.arraycopy(elements, 0, fElements, 0, elements.length);
        if (!Setting.nativeExists(getTreePtr(), fElements, null)) {
            throw new RuntimeException(toString());
        }
    }

    /**
     * Appends the supplied elements to the path.
     *
     * @param sourcePath path from which to start
     * @param elements new path elements
     *
     * @throws SettingNotFoundException if the path supplied is invalid.
     * @throws IllegalArgumentException if any element is null.
     * @throws ShutdownRuntimeException if settings subsystem is shutting down.
     */
    public SettingPath(SettingPath sourcePath, String... elements) throws SettingNotFoundException, IllegalArgumentException, RuntimeException, ShutdownRuntimeException {
        this(sourcePath, true, elements);
        if (!Setting.nativeExists(getTreePtr(), elements(), null)) {
            throw new SettingNotFoundException(toString());
        }
    }

    /**
     * Initialize both context and elements.
     */
    SettingPath(SettingPath sourcePath, boolean includeSource, String... elements) throws IllegalArgumentException, ShutdownRuntimeException {
        this(includeSource ? sourcePath : null, sourcePath.fTreeReference, elements);
    }

    private SettingPath(@Nullable SettingPath source, TreeReference treeReference, @Nullable String... elements) throws IllegalArgumentException {
        fTreeReference = treeReference;

        validateElements(elements);
        if (source == null) {
            fElements = elements;
        } else {
            int sourceCount = source.size();
            int deltaCount = elements == null ? 0 : elements.length;
            fElements = sourceCount + deltaCount == 0 ? null : new String[sourceCount + deltaCount];
            if (sourceCount != 0) {
                System.arraycopy(source.fElements, 0, fElements, 0, sourceCount);
            }
            if (deltaCount != 0) {
                System.arraycopy(elements, 0, fElements, sourceCount, deltaCount);
            }
        }
    }

    /**
     * Initialize from another path.
     * @param sourcePath The other path.
     * @param count The number of the other path elements to take as the new path.
     */
    public SettingPath(SettingPath sourcePath, int count) throws IndexOutOfBoundsException {
        fTreeReference = sourcePath.fTreeReference;
        if (count == 0) {
            fElements = null;
        } else if (count > sourcePath.size()) {
            throw new IndexOutOfBoundsException("Requested " + count + "elements in path of length " + sourcePath.size());
        } else {
            fElements = new String[count];
            System.arraycopy(sourcePath.fElements, 0, fElements, 0, count);
        }
    }

    /**
     * Reads the settings from file and creates a standalone settings tree to store the values.
     * File may be null or point to a non existant file.
     *
     * @param location File containing entries to load into the new tree.
     * @throws FileNotFoundException if file specified does not exist or cannot be opened.
     * @throws ShutdownRuntimeException if settings subsystem is shutting down.
     */
    public SettingPath(File location) throws FileNotFoundException, ShutdownRuntimeException {
        fTreeReference = new TreeReference(nativeLoadSettings(location == null ? null : location.getAbsolutePath()));
        fElements = null;
    }

    /**
     * Creates a standalone settings tree.
     * Similar to calling <code>new SettingPath((File)null)</code>
     */
    public static SettingPath createStandaloneRoot() {
        try {
            return new SettingPath((File)null);
        } catch (FileNotFoundException e) {
            assert false;
            return null;
        }
    }

    /**
     * Returns the parent node.
     *
     * @throws  IndexOutOfBoundsException if called on the root path.
     */
    public SettingPath getParent() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("Path empty");
        } else {
            return new SettingPath(this, size() - 1);
        }
    }

    /**
     * Returns the fully qualified name of the path.
     *
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        if (fElements == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (String element : fElements) {
            if (buffer.length() != 0) {
                buffer.append('.');
            }
            buffer.append(element);
        }
        return buffer.toString();
    }

    /**
     * Returns true if both path objects represent the same settings tree.
     *
     * @param other The other path context to compare to.
     */
    public boolean isSameTree(SettingPath other) {
        return fTreeReference.equals(other.fTreeReference);
    }

    /**
     * Compares two SettingPaths - to be equal they must be, at the time of comparison, located in the same tree and have
     * the same element path.
     * @see #isSameTree
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SettingPath) {
            SettingPath other = (SettingPath)obj;
            return isSameTree(other) && Arrays.equals(fElements, other.fElements);
        }
        return false;
    }

    /**
     * Returns hash code of path elements. Does not include information about which tree the path belonds to.
     */
    @Override
    public int hashCode() {
        if (fHashCode == 0) {
            fHashCode = Arrays.hashCode(fElements);
        }
        return fHashCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String get(int index) throws IndexOutOfBoundsException {
        if (fElements == null || index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("Requested element " + index + " in path of length " + size());
        } else {
            return fElements[index];
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
        return fElements == null ? 0 : fElements.length;
    }

    /**
     * Returns true if this node exists and is accessable.
     *
     * @throws ShutdownRuntimeException if settings subsystem is shutting down.
     */
    public boolean exists() throws ShutdownRuntimeException {
        return Setting.nativeExists(getTreePtr(), fElements, null);
    }

    String[] elements() {
        return fElements;
    }

    /**
     * Creates a new instance with no validation or level.
     *
     * @param name Name of new setting.
     * @param defaultValue Default value of setting.
     *
     * @return null if the type does not have a built in converter.
     *
     * @see Setting#isTypeSupported
     */
    @SuppressWarnings("unchecked")
    public @Nullable <T> Setting<T> addSetting(String name, T defaultValue) throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, SettingUnsupportedTypeRuntimeException, SettingValidationException, SettingAccessException, ShutdownRuntimeException {
        return addSetting(name, defaultValue, (SettingLevel)null);
    }

    /**
     * Creates a new instance with no validation.
     *
     * @param name Name of new setting.
     * @param defaultValue Default value of setting.
     * @param level Level of new setting.
     *
     * @return null if the type does not have a built in converter.
     *
     * @see Setting#isTypeSupported
     */
    @SuppressWarnings("unchecked")
    public @Nullable <T> Setting<T> addSetting(String name, T defaultValue, @Nullable SettingLevel level) throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, SettingUnsupportedTypeRuntimeException, SettingValidationException, SettingAccessException, ShutdownRuntimeException {
        try {
            return addSetting(name, defaultValue, level, (Class<T>)null, null, null);
        } catch (NoSuchMethodException e) {
            AssertionError error = new AssertionError("Unexpected Exception");
            error.initCause(e);
            throw error;
        }
    }

    /**
     * Creates a new instance with no validation or default value.
     *
     * @param name Name of new setting.
     * @param type Type of new setting, must be a valid settings type ({@link Setting#isTypeSupported}).
     * @param level Level of new setting.
     *
     * @return null if the type does not have a built in converter.
     *
     * @see Setting#isTypeSupported
     */
    public @Nullable <T> Setting<T> addSetting(String name, Class<T> type, @Nullable SettingLevel level) throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, SettingUnsupportedTypeRuntimeException, SettingValidationException, SettingAccessException, ShutdownRuntimeException {
        try {
            return addSetting(name, null, level, type, null, null);
        } catch (NoSuchMethodException e) {
            assert false;
            return null;
        }
    }

    /**
     * Creates a new instance with built in converter.
     *
     * @param name Name of new setting.
     * @param defaultValue Default value of setting.
     * @param level Level of new setting.
     * @param type Type of new setting, must be a valid settings type ({@link Setting#isTypeSupported}).
     * @param validateClass Class containing static validation method, null if no validation.
     * @param validateMethodName Name of a public static method taking a Setting and a Object parameter and return SettingValidationException, optional.
     *
     * @return null if the type does not have a built in converter.
     *
     * @throws IllegalArgumentException
     * @throws SettingUnsupportedTypeRuntimeException
     * @throws NoSuchMethodException
     * @throws SettingValidationException
     * @throws SettingNotFoundException
     * @throws SettingNameDuplicationException
     * @throws SettingNameRuntimeException
     *
     * @see Setting#isTypeSupported
     */
    public @Nullable <T> Setting<T> addSetting(String name, @Nullable T defaultValue, SettingLevel level, Class<T> type, @Nullable Class<?> validateClass, @Nullable String validateMethodName) throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, SettingUnsupportedTypeRuntimeException, SettingValidationException, NoSuchMethodException, IllegalArgumentException, SettingAccessException, ShutdownRuntimeException {
        return addSetting(name, defaultValue, level, type, getValidateMethod(validateClass, validateMethodName));
    }

    @SuppressWarnings("unchecked")
    /* package */ @Nullable <T> Setting<T> addSetting(String name, T defaultValue, @Nullable SettingLevel level, @Nullable Class<T> type, @Nullable Method validateMethod)
            throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, SettingUnsupportedTypeRuntimeException, SettingValidationException, IllegalArgumentException, SettingAccessException, ShutdownRuntimeException {
        internalAddSetting(name, defaultValue, level, type, validateMethod);

        try {
            assert type != null || defaultValue != null;
            return new Setting<T>(this, type == null ? (Class<T>)defaultValue.getClass() : type, name);
        } catch (SettingTypeException e) {
            return null;
        }
    }

    /**
     * Creates a new instance using a custom converter with the converter handling the creation of the new object.
     * If the setting is a node type then it is created in a standalone tree and copied here, otherwise this SettingPath is used.
     *
     * @param name Name of new setting.
     * @param defaultValue Default value of setting.
     * @param level Level of new setting.
     * @param converter An instance of the required converter class.
     * @param validateClass Class containing static validation method, null if no validation.
     * @param validateMethodName Name of a public static method taking a Setting and a Object parameter and return SettingValidationException, optional.
     *
     * @return null if the setting could not be created with the requested type.
     *
     * @throws SettingNotFoundException
     * @throws SettingNameDuplicationException
     * @throws SettingNameRuntimeException
     * 
     * @see #addSetting(String,Object)
     */
    public @Nullable <T> Setting<T> addSetting(String name, @Nullable T defaultValue, @Nullable SettingLevel level, @Nullable SettingConverter<T> converter, @Nullable Class<?> validateClass, @Nullable String validateMethodName) throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, SettingUnsupportedTypeRuntimeException, SettingValidationException, NoSuchMethodException, IllegalArgumentException, SettingAccessException, ShutdownRuntimeException {
        return addSetting(name, defaultValue, level, converter, getValidateMethod(validateClass, validateMethodName));
    }

 /* package */ @Nullable <T> Setting<T> addSetting(String name, @Nullable T defaultValue, @Nullable SettingLevel level, @Nullable SettingConverter<T> converter, @Nullable Method validateMethod) throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, SettingUnsupportedTypeRuntimeException, SettingValidationException, IllegalArgumentException, SettingAccessException, ShutdownRuntimeException {
        if (converter != null) {
            try {
                boolean retrieveSettings = converter.isNode();
                SettingPath key = retrieveSettings ? SettingPath.createStandaloneRoot() : this;
                converter.create(key, name, defaultValue, level, validateMethod);
                if (retrieveSettings) {
                    copySubtree(key, level);
                }
            } catch (SettingNameDuplicationException e) {
                throw e;
            } catch (SettingNotFoundException e) {
                throw e;
            } catch (SettingAccessException e) {
                throw e;
            } catch (SettingValidationException e) {
                throw e;
            } catch (SettingException e) {
                AssertionError error = new AssertionError("Unexpected Exception");
                error.initCause(e);
                throw error;
            }
        } else {
            internalAddSetting(name, defaultValue, level, null, validateMethod);
        }

        try {
            return new Setting<T>(this, converter, name);
        } catch (SettingTypeException e) {
            return null;
        }
    }

    /**
     * Creates a new setting. This call is equivalent to any of the public add* methods, the only difference is that
     * all the parameters are stored in a single object.
     *
     * @param name Name of new setting.
     * @param defaultValue Default value of setting.
     * @param properties Properties describing the setting, may be null.
     *
     * @return null if the type does not have a built in converter.
     *
     * @see SettingType
     * @see SettingProperties
     */
     public @Nullable <T> Setting<T> addSetting(String name, @Nullable T defaultValue, @Nullable SettingProperties<T> properties) throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, SettingUnsupportedTypeRuntimeException, SettingValidationException, SettingAccessException, ShutdownRuntimeException {
        if (properties == null) {
            return addSetting(name, defaultValue);
        } else {
            return addSetting(name, defaultValue, properties.level, properties.converter, properties.getValidateMethod());
        }
     }

    @SuppressWarnings("unchecked")
    private <T> void internalAddSetting(String name, T defaultValue, @Nullable SettingLevel level, @Nullable Class<T> type, @Nullable Method validateMethod)
            throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, SettingUnsupportedTypeRuntimeException, SettingValidationException, IllegalArgumentException, SettingAccessException, ShutdownRuntimeException {
        if (defaultValue == null && type == null) {
            throw new IllegalArgumentException();
        }

        String className = null;
        String methodName = null;
        if (validateMethod != null) {
            className = validateMethod.getDeclaringClass().getName();
            methodName = validateMethod.getName();
        }

        if (type == null) {
            type = (Class<T>)defaultValue.getClass();
        }
        
        SettingConverter<T> converter = Setting.getBuiltinConverter(type);
        if (converter != null) {
            addSetting(name, defaultValue, level, converter, validateMethod);
        } else {
            SettingInfo<T> setting = defaultValue == null ? new SettingInfo<T>(type) : new SettingInfo<T>(defaultValue);
            try {
                nativeAddKey(getTreePtr(), fElements, name, setting, level == null ? SettingLevel.DEFAULT.value() : level.value(), className, methodName);
            } catch (SettingUnsupportedTypeRuntimeException e) {
                throw new SettingUnsupportedTypeRuntimeException(setting.getType(), this, name);
            }
        }
    }

    /**
     * Adds a copy of an existing setting using the same converter, if any. The setting is added
     * to the current path with the same name, value and level as the source setting.
     *
     * @return null if the setting could not be created with the source setting's type.
     *
     * @throws SettingNameDuplicationException if name of source setting already exists in this node.
     */
    public @Nullable <T> Setting<T> addSetting(Setting<T> sourceSetting) throws SettingNotFoundException, SettingNameDuplicationException, SettingValidationException, SettingAccessException, SettingTypeException, SettingUnsupportedTypeRuntimeException, ShutdownRuntimeException {
        try {
            if (sourceSetting.getConverter() != null) {
                return addSetting(sourceSetting.getName(), sourceSetting.get(), sourceSetting.getLevel(), sourceSetting.getConverter(), null);
            } else {
                return addSetting(sourceSetting.getName(), sourceSetting.get(), sourceSetting.getLevel(), sourceSetting.getType(), null);
            }
        } catch (SettingNameRuntimeException e) {
            AssertionError error = new AssertionError("Unexpected Exception");
            error.initCause(e);
            throw error;
        }
    }

    /**
     * Adds a copy of an existing setting using the same converter, if any, and the given validation method. The setting is added
     * to the current path with the same name, value and level as the source setting.
     *
     * @return null if the setting could not be created with the source setting's type.
     *
     * @throws SettingNameDuplicationException if name of source setting already exists in this node.
     */
    public @Nullable <T> Setting<T> addSetting(Setting<T> sourceSetting, @Nullable Class<T> validateClass, @Nullable String validateMethodName) throws SettingNotFoundException, SettingNameDuplicationException, SettingValidationException, NoSuchMethodException, SettingAccessException, IllegalArgumentException, SettingTypeException, SettingUnsupportedTypeRuntimeException, ShutdownRuntimeException {
        try {
            if (sourceSetting.getConverter() != null) {
                return addSetting(sourceSetting.getName(), sourceSetting.get(), sourceSetting.getLevel(), sourceSetting.getConverter(), validateClass, validateMethodName);
            } else {
                return addSetting(sourceSetting.getName(), sourceSetting.get(), sourceSetting.getLevel(), sourceSetting.getType(), validateClass, validateMethodName);
            }
        } catch (SettingNameRuntimeException e) {
            AssertionError error = new AssertionError("Unexpected Exception");
            error.initCause(e);
            throw error;
        }
    }

    /**
     * Adds a node as a child of the current node.
     *
     * @param name The name of the new node to add.
     * @return The new node.
     *
     * @throws SettingNotFoundException
     * @throws SettingNameDuplicationException
     * @throws SettingNameRuntimeException
     */
    public SettingPath addNode(String name) throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, ShutdownRuntimeException {
        try {
            addNode(name, null, null);
        } catch (NoSuchMethodException e) {
            // no validation method is requested
        }
        return new SettingPath(this, name);
    }

    /**
     * @param name The name of the new node to add.
     * @param recursive Add any missing parent nodes
     *
     * @throws SettingNotFoundException
     * @throws SettingNameDuplicationException
     * @throws SettingNameRuntimeException
     */
    public SettingPath addNode(String name, boolean recursive) throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, ShutdownRuntimeException {
        nativeAddNode(getTreePtr(), fElements, name, null, null, recursive);
        return new SettingPath(this, name);
    }

    /**
     * @param name The name of the new node to add
     * @param type Class containing static validation method, null if no validation.
     * @param validateMethodName Name of a public static method taking a Setting and a Object parameter and return SettingValidationException, optional.
     *
     * @throws SettingNotFoundException
     * @throws SettingNameDuplicationException
     * @throws SettingNameRuntimeException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     */
    public SettingPath addNode(String name, @Nullable Class<?> type, @Nullable String validateMethodName) throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, ShutdownRuntimeException, NoSuchMethodException, IllegalArgumentException {
        return addNode(name, type == null ? null : getValidateMethod(type, validateMethodName));
    }

    /**
     * @param name The name of the new node to add
     * @param validateMethod Validation method taking a Setting and a Object parameter and return SettingValidationException, optional.
     *
     * @throws SettingNotFoundException
     * @throws SettingNameDuplicationException
     * @throws SettingNameRuntimeException
     */
    /* package */ SettingPath addNode(String name, @Nullable Method validateMethod) throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, ShutdownRuntimeException {
        String className = null;
        String methodName = null;
        if (validateMethod != null) {
            className = validateMethod.getDeclaringClass().getName();
            methodName = validateMethod.getName();
        }
        nativeAddNode(getTreePtr(), fElements, name, className, methodName, false);
        return new SettingPath(this, name);
    }

    /**
     * Adds a node as a child of the current node.
     *
     * @param name The name of the new node to add
     * @param properties Extended properties of the node to add, may be null.
     * @return The new node.
     */
    public SettingPath addNode(String name, @Nullable SettingBaseProperties properties) throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, ShutdownRuntimeException {
        return addNode(name, properties == null ? null : properties.getValidateMethod());
    }

    /**
     * Deep copy from one subtree to another.
     */
    public void copySubtree(SettingPath sourceSubtree, @Nullable SettingLevel level) throws SettingNotFoundException, UnsupportedOperationException, SettingValidationException, SettingNameDuplicationException, ShutdownRuntimeException {
        nativeCopySubtree(getTreePtr(), fElements, sourceSubtree.getTreePtr(), sourceSubtree.fElements, level == null ? SettingLevel.DEFAULT.value() : level.value());
    }
    
    long getTreePtr() {
        return fTreeReference.fTreePtr;
    }

    /**
     * Deletes the tree rooted by this node.
     *
     * @return the parent.
     *
     * @throws SettingNotFoundException If node does not exist.
     * @throws SettingAccessException If node is the root node.
     * @throws ShutdownRuntimeException if settings subsystem is shutting down.
     */
    public SettingPath delete() throws SettingNotFoundException, SettingAccessException, ShutdownRuntimeException {
        if (fElements == null) {
            throw new SettingAccessException("Can't delete the root node");
        } else {
            nativeDelete(getTreePtr(), getParent().elements(), fElements[fElements.length - 1]);
            return getParent();
        }
    }

    /**
     * Deletes the named subtree or setting.
     *
     * @throws SettingNotFoundException If node does not exist.
     * @throws SettingAccessException If the child cannot be deleted.
     * @throws ShutdownRuntimeException if settings subsystem is shutting down.
     */
    public void delete(String name) throws SettingNotFoundException, SettingAccessException, ShutdownRuntimeException {
        nativeDelete(getTreePtr(), fElements, name);
    }

    /**
     * Deletes all children of the current path.
     * @throws ShutdownRuntimeException if settings subsystem is shutting down.
     * @throws SettingNotFoundException 
     * @throws SettingAccessException 
     */
    public void prune() throws SettingNotFoundException, SettingAccessException, ShutdownRuntimeException {
        for (String child : getChildNames()) {
            try {
                delete(child);
            } catch (SettingNotFoundException e) {
                // multiple thread may prune the same area
                // can't use the check and delete in the same method, again multiple thread
            }
        }
    }

    /**
     * Retrieves names of all direct children.
     * @throws SettingNotFoundException If the node does not exist.
     */
    public String[] getChildNames() throws SettingNotFoundException, ShutdownRuntimeException {
        return nativeGetChildren(getTreePtr(), elements(), 0);
    }

    /**
     * Retrieve paths for all direct children.
     * @throws SettingNotFoundException If the node does not exist.
     * @throws ShutdownRuntimeException if settings subsystem is shutting down.
     */
    public List<SettingPath> getChildPaths() throws SettingNotFoundException, ShutdownRuntimeException {
        String[] names = nativeGetChildren(getTreePtr(), elements(), -1);
        List<SettingPath> children = new ArrayList<SettingPath>(names.length);
        for (String name : names) {
            try {
                children.add(new SettingPath(this, name));
            } catch (SettingNotFoundException e) {
                if (!exists()) {
                    throw e;
                }
            }
        }
        return children;
    }

    /**
     * Retrieves all direct children settings - not nodes.
     * Beware the setting may be deleted by another thread before the caller uses it.
     *
     * @throws SettingNotFoundException If the node does not exist.
     * @throws ShutdownRuntimeException if settings subsystem is shutting down.
     */
    public List<Setting<?>> getChildSettings() throws SettingNotFoundException, ShutdownRuntimeException {
        String[] names = nativeGetChildren(getTreePtr(), elements(), 1);
        List<Setting<?>> children = new ArrayList<Setting<?>>(names.length);
        for (String name : names) {
            try {
                children.add(new Setting<Object>(this, name));
            } catch (SettingNotFoundException e) {
                if (!exists()) {
                    throw e;
                }
            }
        }
        return children;
    }

    /**
     * Fetch properties of a node.
     * @return description of node. Never null.
     */
    public SettingBaseProperties getProperties() {
        return new SettingBaseProperties();
    }
    
     private static void validateElements(@Nullable String[] elements) {
         if (elements == null) {
             return;
         }
         for (final String element : elements) {
             if (element == null) {
                 throw new IllegalArgumentException("Null name in path"); // NOI18N
             }
         }
    }

     /**
      * @return true if the child is a node
      *
      * @throws SettingNotFoundException
      */
     public boolean isChildNode(String name) throws SettingNotFoundException, ShutdownRuntimeException {
         return nativeIsChildNode(getTreePtr(), elements(), name);
     }
     
     private static @Nullable Method getValidateMethod(@Nullable Class<?> validateClass, String validateMethodName) throws NoSuchMethodException, ShutdownRuntimeException {
        if (validateClass == null) {
            return null;
        }
        if (validateMethodName == null) {
            throw new IllegalArgumentException();
        }
        Method validateMethod = validateClass.getMethod(validateMethodName, Setting.class, Object.class);
        validateValidateMethod(validateMethod);
        return validateMethod;
    }
     
    static void validateValidateMethod(Method validate) throws NoSuchMethodException {
        if (!Modifier.isStatic(validate.getModifiers())) {
            throw new NoSuchMethodException(validate.getDeclaringClass().getName() + '.' + validate.getName() + "() not static");
        }
        if (!(SettingValidationException.class.isAssignableFrom(validate.getReturnType()))) {
            throw new NoSuchMethodException(validate.getDeclaringClass().getName() + '.' + validate.getName() + "() doesn't return SettingValidationException");
        }
    }

    /**
     * Register an anonymous SettingChanged listener, called when any setting at this level in the settings tree is added, removed or ammended.
     *
     * @throws SettingNotFoundException
     */
    public void addListener(SettingListener listener) throws UnsupportedOperationException, SettingNotFoundException {
        Setting.nativeAddRemoveListener(this, getTreePtr(), elements(), null, listener);
    }

    /**
     * Remove an anonymous SettingChange listener
     *
     * @throws SettingNotFoundException
     */
    public void removeListener(SettingListener listener) throws SettingNotFoundException, ShutdownRuntimeException {
        Setting.nativeAddRemoveListener(null, getTreePtr(), elements(), null, listener);
    }

    public UnsignedInteger getVersion() throws ShutdownRuntimeException {
        return nativeGetFactoryFileVersionNumber(getTreePtr(), elements());
    }

    public String getFactoryDir() throws ShutdownRuntimeException {
        return Setting.nativeGetFactoryDir(getTreePtr());
    }
     
    private static native void nativeCopySubtree(long targetTreePtr, String[] targetElements, long sourceTreePtr, String[] sourceElements, String aSettingLevel) throws ShutdownRuntimeException;
    private static native <T> void nativeAddKey(long targetTreePtr, String[] targetElements, String targetName, SettingInfo<T> newSetting, String aSettingLevel, String className, String methodName) throws SettingNotFoundException, SettingNameDuplicationException, ShutdownRuntimeException, SettingNameRuntimeException, SettingUnsupportedTypeRuntimeException;
    private static native long nativeLoadSettings(String fileName) throws FileNotFoundException, ShutdownRuntimeException;
    private static native void nativeAddNode(long targetTreePtr, String[] targetElements, String name, String className, String methodName, boolean recursive) throws SettingNotFoundException, SettingNameDuplicationException, SettingNameRuntimeException, ShutdownRuntimeException;
    private static native long nativeGetMvmRoot(long mvmHandle) throws ShutdownRuntimeException;
    private static native void nativeDelete(long treePtr, String[] parentElements, String name) throws SettingNotFoundException, SettingAccessException, ShutdownRuntimeException;
    private static native long nativeGetPtrTarget(long settingTreePtr);
    private static native void nativeReleasePtr(long settingTreePtr);
    private static native boolean nativeIsChildNode(long treePtr, String[] elements, String name) throws SettingNotFoundException, ShutdownRuntimeException;
    private static native String[] nativeGetChildren(long treePtr, String[] elements, int settingsFilter) throws SettingNotFoundException, ShutdownRuntimeException;
    private static native UnsignedInteger nativeGetFactoryFileVersionNumber(long treePtr, String[] elements) throws ShutdownRuntimeException;
}
