/*
 * Holds one shared Gson instance. genericType captures a reified type, such as List<String>, to
 * pass to fromJson.
 */
package io.solrerix.ui.utils

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

inline fun <reified T> genericType(): Type = object : TypeToken<T>() {}.type

object Json {
    private val gson = com.google.gson.Gson()

    fun <T> fromJson(json: String, type: Type): T = gson.fromJson(json, type)

    fun toJson(value: Any?): String = gson.toJson(value)
}
