/*
 * Provides property delegates that store an object or a list as a JSON string under a preference
 * key and read it back through Json with a Gson TypeToken. Both delegates resolve the key on each
 * access, using the property name when key is null. They return defValue when nothing usable is
 * stored.
 */
package io.solrerix.ui.utils.prefs

import com.google.gson.reflect.TypeToken
import io.solrerix.ui.utils.Json
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 以 JSON 形式将对象保存在 SharedPreferences 中的属性委托；key 为空时使用属性名
 */
inline fun <reified T> Prefs.obj(key: String? = null, defValue: T? = null, prefName: String = "prefs_default", useApply: Boolean = true): ReadWriteProperty<Any, T?> {
    return object : ReadWriteProperty<Any, T?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T? {
            // A missing key or blank stored text returns defValue without parsing.
            val json = sp(prefName).getString(key ?: property.name, null) ?: return defValue
            if (json.isBlank()) return defValue
            // Because T is reified, the anonymous TypeToken subclass keeps the full type, for
            // example Map<String, Int> rather than a raw Map.
            val type = object : TypeToken<T>() {}.type
            return Json.fromJson<T>(json, type)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
            // With useApply the write goes through apply(); otherwise commit() is used and its
            // result is discarded.
            sp(prefName).edit()
                .putString(key ?: property.name, Json.toJson(value))
                .let { if (useApply) it.apply() else it.commit() }
        }
    }
}

/**
 * 以 JSON 形式将列表保存在 SharedPreferences 中的属性委托；key 为空时使用属性名
 */
inline fun <reified T> Prefs.list(key: String? = null, defValue: List<T>? = null, prefName: String = "prefs_default", useApply: Boolean = true): ReadWriteProperty<Any, List<T>?> {
    return object : ReadWriteProperty<Any, List<T>?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): List<T>? {
            val json = sp(prefName).getString(key ?: property.name, null) ?: return defValue
            if (json.isBlank()) return defValue
            // List<T> is captured with its element type so that elements are parsed as T.
            val type = object : TypeToken<List<T>>() {}.type
            return Json.fromJson(json, type)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: List<T>?) {
            sp(prefName).edit()
                .putString(key ?: property.name, Json.toJson(value))
                .let { if (useApply) it.apply() else it.commit() }
        }
    }
}
