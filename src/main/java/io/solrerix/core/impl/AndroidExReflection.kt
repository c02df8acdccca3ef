/*
 * Builds new enum constants by handing class, name and ordinal to AndroidEnumBurstUtils; the
 * additional types and arguments are not passed on.
 */
package io.solrerix.core.impl

import com.evacipated.cardcrawl.modthespire.ex.MethodHandleReflection

class AndroidExReflection : MethodHandleReflection() {
    override fun makeEnum(
        clazz: Class<*>?,
        value: String?,
        ordinal: Int,
        additionalTypes: Array<Class<Any>>?,
        additional: Array<Any>?
    ): Enum<*> {
        return AndroidEnumBurstUtils.make(clazz, value, ordinal)
    }
}
