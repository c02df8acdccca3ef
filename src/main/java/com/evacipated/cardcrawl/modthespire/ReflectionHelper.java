/*
 * Static entry point that forwards a static final field write to the shared ExReflection instance,
 * so callers need not obtain that instance themselves.
 */
package com.evacipated.cardcrawl.modthespire;

import com.evacipated.cardcrawl.modthespire.ex.ExReflection;

import java.lang.reflect.Field;

public class ReflectionHelper
{
    public static void setStaticFinalField(Field field, Object value) throws NoSuchFieldException, IllegalAccessException {
        ExReflection.getInstance().setStaticFinalField(field, value);
    }
}
