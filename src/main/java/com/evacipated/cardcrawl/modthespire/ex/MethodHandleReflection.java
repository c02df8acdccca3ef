/*
 * Implements the ExReflection operations with core reflection and method handles. Each constructor
 * or field setter is unreflected once into a handle retyped to an Object-based signature and
 * wrapped in a small accessor object. Callers can then create instances or set fields repeatedly
 * without knowing the member's declared types. Failures while building or invoking a handle are
 * rethrown unchecked as RuntimeException.
 */
package com.evacipated.cardcrawl.modthespire.ex;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class MethodHandleReflection extends ExReflection {
    @Override
    public void setStaticFinalField(Field field, Object value) throws NoSuchFieldException, IllegalAccessException {
        // setAccessible lets set reach a non-public field, and the null target is passed because
        // the field is static.
        field.setAccessible(true);
        field.set(null, value);
    }

    @Override
    public ExConstructorAccessor newConstructorAccessor(Constructor<?> constructor) {
        try{
            System.out.println(constructor.getDeclaringClass());
            constructor.setAccessible(true);
            // The handle is made after setAccessible, so unreflectConstructor skips access checks
            // for a non-public constructor.
            MethodHandle methodHandle = MethodHandles.lookup().unreflectConstructor(constructor);
            // The handle is retyped to return Object; invokeWithArguments converts the array's
            // elements to the declared parameter types.
            methodHandle = methodHandle.asType(MethodType.methodType(Object.class, constructor.getParameterTypes()));
            return new MethodHandleConstructorAccessor(methodHandle);
        }catch (IllegalAccessException ex){
            throw new RuntimeException(ex);
        }
    }

    @Override
    public ExFieldAccessor newFieldAccessor(Field field, boolean withFinal) {
        try{
            field.setAccessible(true);
            // The accessible flag set just above likewise lets unreflectSetter reach a non-public
            // field.
            MethodHandle methodHandle = MethodHandles.lookup().unreflectSetter(field);
            // A static setter takes no receiver, so it gets one to ignore; either way the handle is
            // retyped to (Object, Object), the types that set passes to invokeExact.
            if (Modifier.isStatic(field.getModifiers())) {
                methodHandle = MethodHandles.dropArguments(methodHandle, 0, Object.class);
            }
            methodHandle = methodHandle.asType(MethodType.methodType(void.class, Object.class, Object.class));
            return new MethodHandleFieldAccessor(methodHandle);
        }catch (IllegalAccessException ex){
            throw new RuntimeException(ex);
        }
    }

    static class MethodHandleFieldAccessor implements ExFieldAccessor {
        private final MethodHandle handle;
        MethodHandleFieldAccessor(MethodHandle methodHandle){
            this.handle = methodHandle;
        }
        @Override
        public void set(Object target, Object value) {
            try {
                // invokeExact needs the call-site types (Object, Object) to match the handle
                // exactly, which the asType in newFieldAccessor guarantees; a receiver of the
                // wrong class fails the cast inside the handle.
                handle.invokeExact(target, value);
            } catch (Throwable e) {
                // Every Throwable from the setter, errors included, comes back wrapped in
                // RuntimeException.
                throw new RuntimeException(e);
            }
        }
    }

    static class MethodHandleConstructorAccessor implements ExConstructorAccessor {

        private final MethodHandle handle;
        MethodHandleConstructorAccessor(MethodHandle methodHandle){
            this.handle = methodHandle;
        }

        @Override
        public Object newInstance(Object[] parameters) {
            try {
                // The parameters are handed on whole, so any constructor signature matches.
                return handle.invokeWithArguments(parameters);
            } catch (Throwable e) {
                // Exceptions thrown by the constructor itself also arrive here and are wrapped.
                throw new RuntimeException(e);
            }
        }
    }
}
