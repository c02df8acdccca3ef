/*
 * Generic form of the typed delegates: the caller passes getter and setter lambdas written as
 * extensions on SharedPreferences and its Editor, and this class resolves the key, opens prefName
 * through Prefs.sp and finishes the edit.
 */
package io.solrerix.ui.utils.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PrefDelegate<T>(
    private val getter: SharedPreferences.(String, T) -> T?,
    private val prefName: String,
    private val key: String?,
    private val defaultValue: T,
    private val setter: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor,
    private val useApply: Boolean
) : ReadWriteProperty<Any, T> {

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        return Prefs.sp(prefName).let { preferences ->
            getter(preferences, key ?: property.name, defaultValue)!!
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // setter must return the Editor so that apply or commit can finish the edit.
        Prefs.sp(prefName).edit().setter(key ?: property.name, value).let {
            if (useApply) it.apply()
            else it.commit()
        }
    }
}
