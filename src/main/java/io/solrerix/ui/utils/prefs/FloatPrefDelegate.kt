/*
 * Keeps a Float property in the SharedPreferences file prefName, looked up through Prefs.sp on
 * every access; nothing is cached here, so each read sees the latest stored value.
 */
package io.solrerix.ui.utils.prefs

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class FloatPrefDelegate(
    private val prefName: String,
    private val key: String?,
    private val defaultValue: Float,
    private val useApply: Boolean
) : ReadWriteProperty<Any, Float> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Float {
        // A missing entry yields defaultValue, which is returned but not written back.
        return Prefs.sp(prefName).let { preferences ->
            preferences.getFloat(key ?: property.name, defaultValue)
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Float) {
        Prefs.sp(prefName).edit().putFloat(key ?: property.name, value).let {
            if (useApply) it.apply()
            else it.commit()
        }
    }
}
