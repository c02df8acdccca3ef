package io.solrerix.core.impl

/**
 * Makes a new constant of an enum on Android, where the runtime lets the enum's own (name, ordinal)
 * constructor run through reflection.
 */
object AndroidEnumBurstUtils {
    fun make(clazz: Class<*>?, name: String?, ordinal: Int): Enum<*> {
        requireNotNull(clazz) { "No enum class" }
        val constructor = clazz.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType)
        constructor.isAccessible = true
        return constructor.newInstance(name, ordinal) as Enum<*>
    }
}
