package com.evacipated.cardcrawl.modthespire.ex;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class MethodHandleReflection extends ExReflection {
    @Override
    public void setStaticFinalField(Field field, Object value) throws NoSuchFieldException, IllegalAccessException {
        // The field is static, so set takes null as its receiver.
        field.setAccessible(true);
        field.set(null, value);
    }

    @Override
    public ExConstructorAccessor newConstructorAccessor(Constructor<?> constructor) {
        try{
            System.out.println(constructor.getDeclaringClass());
            constructor.setAccessible(true);
            MethodHandle methodHandle = MethodHandles.lookup().unreflectConstructor(constructor);
            // The handle is retyped to return Object, so invokeExact must be called with exactly
            // the declared parameter types.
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
            MethodHandle methodHandle = MethodHandles.lookup().unreflectSetter(field);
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
        public void set(Object clz, Object para) {
            // Any failure from the handle is rethrown wrapped in a RuntimeException.
            try {
                handle.invokeExact(clz, para);
            } catch (Throwable e) {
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
                // Only constructors whose parameters are exactly (String, int) match this call;
                // any other signature fails at invokeExact.
                return (Object) handle.invokeExact((String) parameters[0], (int) (Integer)parameters[1]);
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }
    }
}
