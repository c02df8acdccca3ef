/*
 * Builds property delegates that persist values in SharedPreferences. Each typed function returns
 * the matching delegate with the same defaults: file PREF_DEFAULT, the property name as key and
 * apply for writes. The delegate function covers other types through caller-supplied getter and
 * setter lambdas. Every delegate it returns reopens its file through sp on each access.
 */
package io.solrerix.ui.utils.prefs

import android.content.Context
import android.content.SharedPreferences
import io.solrerix.ui.utils.AppContext
import kotlin.properties.ReadWriteProperty

@Suppress("MemberVisibilityCanBePrivate")
object Prefs {

    /**
     * File name used whenever prefName is not given.
     */
    const val PREF_DEFAULT = "prefs_default"

    // When no key is given, the delegated property's name is used as the key.
    inline fun <T> delegate(
        key: String? = null,
        defaultValue: T,
        noinline getter: SharedPreferences.(key: String, defaultValue: T) -> T?,
        noinline setter: SharedPreferences.Editor.(key: String, value: T) -> SharedPreferences.Editor,
        prefName: String = PREF_DEFAULT,
        useApply: Boolean = true
    ): ReadWriteProperty<Any, T> = PrefDelegate(getter, prefName, key, defaultValue, setter, useApply)

    /**
     * Opens the named file in Context.MODE_PRIVATE through AppContext.context, so every delegated
     * get or set depends on that context being available; !! rejects a null result.
     */
    fun sp(prefName: String): SharedPreferences {
        return AppContext.context.getSharedPreferences(prefName, Context.MODE_PRIVATE)!!
    }

    /**
     * Example: var launches by Prefs.int() reads the entry launches from prefs_default and gives 0
     * until it is first set.
     */
    fun int(
        key: String? = null,
        defValue: Int = 0,
        prefName: String = PREF_DEFAULT,
        useApply: Boolean = true
    ): ReadWriteProperty<Any, Int> =
        IntPrefDelegate(prefName, key, defValue, useApply)

    fun long(
        key: String? = null,
        defValue: Long = 0,
        prefName: String = PREF_DEFAULT,
        useApply: Boolean = true
    ): ReadWriteProperty<Any, Long> =
        LongPrefDelegate(prefName, key, defValue, useApply)

    fun float(
        key: String? = null,
        defValue: Float = 0f,
        prefName: String = PREF_DEFAULT,
        useApply: Boolean = true
    ): ReadWriteProperty<Any, Float> =
        FloatPrefDelegate(prefName, key, defValue, useApply)

    fun boolean(
        key: String? = null,
        defValue: Boolean = false,
        prefName: String = PREF_DEFAULT,
        useApply: Boolean = true
    ): ReadWriteProperty<Any, Boolean> =
        BooleanPrefDelegate(prefName, key, defValue, useApply)

    /**
     * defValue defaults to an empty set, so an absent entry reads as emptySet().
     */
    fun stringSet(
        key: String? = null,
        defValue: Set<String> = emptySet(),
        prefName: String = PREF_DEFAULT,
        useApply: Boolean = true
    ): ReadWriteProperty<Any, Set<String>> =
        StringSetPrefDelegate(prefName, key, defValue, useApply)

    /**
     * An absent entry reads as the empty string unless defValue says otherwise.
     */
    fun string(
        key: String? = null,
        defValue: String = "",
        prefName: String = PREF_DEFAULT,
        useApply: Boolean = true
    ): ReadWriteProperty<Any, String> =
        StringPrefDelegate(prefName, key, defValue, useApply)


}
