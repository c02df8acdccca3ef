/*
 * Writes a value into one field of a target object, or of the class when the field is static.
 */
package com.evacipated.cardcrawl.modthespire.ex;

public interface ExFieldAccessor {
    void set(Object target, Object value);
}
