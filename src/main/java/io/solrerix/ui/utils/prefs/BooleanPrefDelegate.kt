/*
 * Stores a Boolean property in the SharedPreferences file prefName, opening it through Prefs.sp on
 * each get and set, under key or, when key is null, the property's own name.
 */
package io.solrerix.ui.utils.prefs

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class BooleanPrefDelegate(
    private val prefName: String,
    private val key: String?,
    private val defaultValue: Boolean,
    private val useApply: Boolean
) : ReadWriteProperty<Any, Boolean> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
        return Prefs.sp(prefName).let { preferences ->
            preferences.getBoolean(key ?: property.name, defaultValue)
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        Prefs.sp(prefName).edit().putBoolean(key ?: property.name, value).let {
            // apply returns at once and writes in the background, while commit writes before
            // returning.
            if (useApply) it.apply()
            else it.commit()
        }
    }
}
