/*
 * Holds the process-wide reflection backend and builds enum constants on top of its constructor
 * accessors. makeEnum puts the name and ordinal ahead of any extra arguments, looks up the
 * declared constructor with exactly those types, and calls it through the current backend's
 * accessor.
 */
package com.evacipated.cardcrawl.modthespire.ex;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Reflection backend of the loader; the platform sets its own with setInstance.
 */
public abstract class ExReflection {
    /**
     * Until setInstance replaces it, every caller of getInstance gets this MethodHandle-based
     * backend.
     */
    private static ExReflection instance = new MethodHandleReflection();

    public static ExReflection getInstance() {
        return instance;
    }

    public static void setInstance(ExReflection reflection) {
        instance = reflection;
    }

    public abstract void setStaticFinalField(Field field, Object value) throws NoSuchFieldException, IllegalAccessException;

    public abstract ExConstructorAccessor newConstructorAccessor(Constructor<?> constructor);

    public abstract ExFieldAccessor newFieldAccessor(Field field, boolean withFinal);

    /**
     * Creates a new constant of an enum through its (String name, int ordinal, additional...) constructor.
     */
    public Enum<?> makeEnum(Class<?> clazz, String value, int ordinal, Class<Object>[] additionalTypes, Object[] additional) throws Exception {
        // A null additionalTypes means no extra arguments. additional is read at the same indexes,
        // so it needs at least as many entries. For the test's Suit enum, the types become String,
        // int, String and the params SPADE, 1, s.
        int extra = additionalTypes == null ? 0 : additionalTypes.length;
        Class<?>[] types = new Class<?>[2 + extra];
        Object[] params = new Object[2 + extra];
        types[0] = String.class;
        types[1] = int.class;
        params[0] = value;
        params[1] = ordinal;
        for (int i = 0; i < extra; i++) {
            types[2 + i] = additionalTypes[i];
            params[2 + i] = additional[i];
        }
        // The types must match the constructor exactly, or getDeclaredConstructor throws
        // NoSuchMethodException.
        Constructor<?> constructor = clazz.getDeclaredConstructor(types);
        return (Enum<?>) newConstructorAccessor(constructor).newInstance(params);
    }
}
