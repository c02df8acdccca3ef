/*
 * Checks that MethodHandleReflection sets instance and static fields through its field accessors,
 * and that makeEnum passes extra constructor arguments after the name and ordinal.
 */
package com.evacipated.cardcrawl.modthespire.ex

import org.junit.Assert.assertEquals
import org.junit.Test

class MethodHandleReflectionTest {
    enum class Suit(val symbol: String) { HEART("h") }

    class Holder {
        @JvmField var name = ""
        companion object { @JvmField var count = 0 }
    }

    private val reflection = MethodHandleReflection()

    @Test
    fun setsInstanceAndStaticFieldsOfAnyType() {
        val holder = Holder()
        reflection.newFieldAccessor(Holder::class.java.getField("name"), false).set(holder, "set")
        // A static field is written with a null target.
        reflection.newFieldAccessor(Holder::class.java.getField("count"), false).set(null, 3)
        assertEquals("set", holder.name)
        assertEquals(3, Holder.count)
    }

    @Test
    fun makesEnumConstantsWithExtraConstructorArguments() {
        @Suppress("UNCHECKED_CAST")
        val spade = reflection.makeEnum(Suit::class.java, "SPADE", 1, arrayOf(String::class.java as Class<Any>), arrayOf("s")) as Suit
        assertEquals(listOf("SPADE", "1", "s"), listOf(spade.name, spade.ordinal.toString(), spade.symbol))
    }
}
