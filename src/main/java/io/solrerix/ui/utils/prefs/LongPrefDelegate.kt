/*
 * Keeps a Long property in the SharedPreferences file prefName; Prefs.long builds it, and every
 * get or set reopens the file through Prefs.sp rather than holding it.
 */
package io.solrerix.ui.utils.prefs

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LongPrefDelegate(
    private val prefName: String,
    private val key: String?,
    private val defaultValue: Long,
    private val useApply: Boolean
) : ReadWriteProperty<Any, Long> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Long {
        // With no stored entry this returns defaultValue, which is 0 when the delegate comes from
        // Prefs.long's default.
        return Prefs.sp(prefName).let { preferences ->
            preferences.getLong(key ?: property.name, defaultValue)
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) {
        Prefs.sp(prefName).edit().putLong(key ?: property.name, value).let {
            if (useApply) it.apply()
            else it.commit()
        }
    }
}
