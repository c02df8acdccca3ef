/*
 * Keeps a String property in the SharedPreferences file prefName under key or the property name.
 * It opens the file through Prefs.sp on each access and writes with apply or commit, as useApply
 * chooses.
 */
package io.solrerix.ui.utils.prefs

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class StringPrefDelegate(
    private val prefName: String, private val key: String?, private val defaultValue: String, private val useApply: Boolean
) : ReadWriteProperty<Any, String> {

    override fun getValue(thisRef: Any, property: KProperty<*>): String {
        return Prefs.sp(prefName).let { preferences ->
            preferences.getString(key ?: property.name, defaultValue)!!
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String) {
        Prefs.sp(prefName).edit().putString(key ?: property.name, value).let {
            if (useApply) it.apply()
            else it.commit()
        }
    }
}
