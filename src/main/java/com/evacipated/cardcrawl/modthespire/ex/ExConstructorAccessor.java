/*
 * Creates an object through one constructor, given its arguments in declaration order.
 */
package com.evacipated.cardcrawl.modthespire.ex;

public interface ExConstructorAccessor {
    Object newInstance(Object[] parameters);
}
