/*
 * Exposes a single preference entry as a MutableStateFlow. The init block loads and converts the
 * stored string, and each assignment to value converts it back, stores it and flushes Prefs; typed
 * factories cover Boolean, String and enum values.
 */
package io.solrerix.core.prefs

import kotlinx.coroutines.flow.MutableStateFlow
import me.lwb.logger.Logger

/**
 * 把偏好设置转成自带监听属性的StateFlow
 */
class PrefFlow<T>(
    private val prefs: Prefs,
    private val key: String,
    private val defaultValue: T,
    private val stringToValue: String.() -> T,
    private val valueToString: T.() -> String,
    private val delegate: MutableStateFlow<T> = MutableStateFlow(defaultValue)
) : MutableStateFlow<T> by delegate {
    /**
     * Only this setter persists a value. Other MutableStateFlow members, such as emit or
     * compareAndSet, go straight to delegate without touching prefs.
     */
    override var value: T
        get() = delegate.value
        set(value) {
            delegate.value = value
            prefs.data.put(key, value.valueToString())
            prefs.flush()
        }

    init {
        val str = prefs.getString(key, "")
        logger.debug { "Load setting[$key] = $str" }
        // An empty stored string counts as unset and yields defaultValue.
        delegate.value = if (str.isNotEmpty()) {
            str.stringToValue()
        } else {
            defaultValue
        }
    }
}

/**
 * Marked PublishedApi because the public inline enum factory uses it.
 */
@PublishedApi
internal val logger = Logger.get("PrefFlow")
/**
 * String::toBoolean returns true only for "true" in any letter case, so any other stored text
 * reads as false rather than as the default.
 */
fun Prefs.pref(key: String, defaultValue: Boolean) =
    PrefFlow(
        prefs = this,
        key = key,
        defaultValue = defaultValue,
        stringToValue = String::toBoolean,
        valueToString = Boolean::toString
    )

fun Prefs.pref(key: String, defaultValue: String) =
    PrefFlow(
        prefs = this,
        key = key,
        defaultValue = defaultValue,
        stringToValue = String::toString,
        valueToString = String::toString
    )

inline fun<reified E: Enum<*>> Prefs.pref(key: String, defaultValue: E) =
    PrefFlow(
        prefs = this,
        key = key,
        defaultValue = defaultValue,
        stringToValue = {
            E::class.java.enumConstants?.firstOrNull { it.name == this } ?: run {
                logger.warn { "Parse enum fail $this in ${E::class.java.name}" }
                defaultValue
            }
        },
        valueToString = { name }
    )
