package com.mathworks.services.settings;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

/**
 * Base properties for a Setting Java field.
 * This encapsulates a default SettingLevel and validation method.
 *
 */
public class SettingBaseProperties implements Serializable, Cloneable {
    
    public SettingLevel level;
    /**
     * Method is not Serializable, so it is written by writeObject as its declaring class, name and
     * parameter types.
     */
    private transient Method fValidateMethod; // serialized as its class, name and parameter types
    private static final long serialVersionUID = 1L;
    
    public SettingBaseProperties() { }
    
    public SettingBaseProperties(@Nullable SettingLevel level, @Nullable Method
        validateMethod) throws IllegalArgumentException {
        this.level = level;
        // A null method leaves the instance without validation.
        if (validateMethod != null) setValidateMethod(validateMethod);
    }

    /**
     * Set the SettingProperties.validateMethod for a setting in a set of preferences.
     * @param method The method that will be used to validate a setting upon modification.
     * @throws IllegalArgumentException - if the method is not a valid validation method
     * 
     */
    public void setValidateMethod(Method method) {
        try {
            SettingPath.validateValidateMethod(method);
            // The field keeps its old method if validation fails.
            fValidateMethod = method;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    
    public Method getValidateMethod() {
        return fValidateMethod;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(fValidateMethod == null ? null : new Object[] {fValidateMethod.getDeclaringClass(),
            fValidateMethod.getName(), fValidateMethod.getParameterTypes()});
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        Object[] method = (Object[])in.readObject();
        if (method != null) {
            try {
                // Resolved on the declaring class, so a method that no longer exists fails
                // deserialization. The method is not revalidated here.
                fValidateMethod = ((Class<?>)method[0]).getDeclaredMethod((String)method[1], (Class<?>[])method[2]);
            } catch (NoSuchMethodException e) {
                throw new InvalidObjectException(e.getMessage());
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof SettingBaseProperties)) {
            return false;
        }
        SettingBaseProperties p = (SettingBaseProperties)obj;
        return equ(this.level, p.level) && equ(fValidateMethod, p.getValidateMethod());
    }
    
    @Override
    public int hashCode() {
        // Null parts count as 0, consistent with the null-safe comparison in equals.
        return (level == null ? 0 : level.hashCode()) + (fValidateMethod == null ? 0 :
            fValidateMethod.hashCode());
    }
    
    protected static boolean equ(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
    
    @Override
    public Object clone() {
        try {
            // Shallow copy; the clone shares the level and the Method with the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            assert false; // Will not happen
            return null;
        }
    }
}
