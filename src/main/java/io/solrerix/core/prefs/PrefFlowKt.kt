package io.solrerix.core.prefs

import me.lwb.logger.Logger

@PublishedApi
internal val logger = Logger.get("PrefFlow")
/**
 * String::toBoolean is true only for "true", ignoring case, so any other stored text reads as
 * false, not as the default.
 */
fun Prefs.pref(key: String, defaultValue: Boolean) =
    PrefFlow(
        prefs = this,
        key = key,
        defaultValue = defaultValue,
        stringToValue = String::toBoolean,
        valueToString = Boolean::toString
    )

/**
 * An empty value reads back as defaultValue, since PrefFlow treats an empty string as unset.
 */
fun Prefs.pref(key: String, defaultValue: String) =
    PrefFlow(
        prefs = this,
        key = key,
        defaultValue = defaultValue,
        stringToValue = String::toString,
        valueToString = String::toString
    )

/**
 * Names must match a constant exactly; an unknown name logs a warning and gives defaultValue.
 */
inline fun<reified E: Enum<*>> Prefs.pref(key: String, defaultValue: E) =
    PrefFlow(
        prefs = this,
        key = key,
        defaultValue = defaultValue,
        stringToValue = {
            E::class.java.enumConstants?.firstOrNull { it.name == this } ?: run {
                val level = Logger.LogLevel.WARNING
                if (logger.level <= level) {
                    logger.log(level, "Parse enum fail $this in ${E::class.java.name}", null)
                }
                defaultValue
            }
        },
        valueToString = { name }
    )
