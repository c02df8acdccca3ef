/*
 * Keeps a Set<String> property in the SharedPreferences file prefName, resolving the key as key ?:
 * property.name and opening the file through Prefs.sp on every get and set.
 */
package io.solrerix.ui.utils.prefs

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class StringSetPrefDelegate(
    private val prefName: String,
    private val key: String?,
    private val defaultValue: Set<String>,
    private val useApply: Boolean
) : ReadWriteProperty<Any, Set<String>> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Set<String> {
        return Prefs.sp(prefName).let { preferences ->
            preferences.getStringSet(key ?: property.name, defaultValue)!!
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Set<String>) {
        // The whole set is stored as one entry, so changing a single element means assigning a
        // full new set to the property.
        Prefs.sp(prefName).edit().putStringSet(key ?: property.name, value).let {
            if (useApply) it.apply()
            else it.commit()
        }
    }
}
