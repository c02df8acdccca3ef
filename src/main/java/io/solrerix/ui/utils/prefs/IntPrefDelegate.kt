/*
 * Keeps an Int property in the SharedPreferences file prefName; the key is key ?: property.name,
 * so a property named count created with no key uses the entry count.
 */
package io.solrerix.ui.utils.prefs

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class IntPrefDelegate(
    private val prefName: String, private val key: String?, private val defaultValue: Int, private val useApply: Boolean
) : ReadWriteProperty<Any, Int> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Int {
        return Prefs.sp(prefName).let { preferences ->
            preferences.getInt(key ?: property.name, defaultValue)
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
        // useApply chooses between apply, which queues the write, and commit, which blocks until
        // it is written.
        Prefs.sp(prefName).edit().putInt(key ?: property.name, value).let {
            if (useApply) it.apply()
            else it.commit()
        }
    }
}
