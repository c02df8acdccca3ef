/*
 * Adapts MutableStateFlow for Compose and for intercepted or converted writes.
 * collectAsMutableState reads through collectAsState and writes back to the flow through
 * AsMutableState. interceptUpdate and convert wrap the flow in MutableStateFlowIntercept and
 * MapMutableFlow, and the lambda form of convert builds a Converter from two functions.
 */
package io.solrerix.ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@Composable
fun <T> MutableStateFlow<T>.collectAsMutableState(
    context: CoroutineContext = EmptyCoroutineContext
): MutableState<T> {
    val state = collectAsState(context)
    // Remembered per flow, so the setter keeps its identity across recompositions and is rebuilt
    // only when the receiver changes.
    val setValue: (T) -> Unit = remember(this) {
        {
            this.value = it
        }
    }
    // A write updates the flow, and the read value changes only once collectAsState observes the
    // new emission.
    return state.asMutable(setValue)
}

private fun <T> State<T>.asMutable(setValue: (T) -> Unit): MutableState<T> {
    return AsMutableState(this, setValue)
}

fun <T> MutableStateFlow<T>.interceptUpdate(onUpdate: (T) -> Unit): MutableStateFlow<T> {
    return MutableStateFlowIntercept(this, onUpdate)
}

fun <T, R> MutableStateFlow<T>.convert(converter: Converter<T, R>): MutableStateFlow<R> {
    return MapMutableFlow(this, converter)
}

fun <T, R> MutableStateFlow<T>.convert(onConvert: (T) -> R, onReverse: (R) -> T): MutableStateFlow<R> {
    return convert(object : Converter<T, R> {
        override fun convert(input: T): R {
            return onConvert(input)
        }
        override fun reverse(input: R): T {
            return onReverse(input)
        }
    })
}

/**
 * A MutableState that reads [state] and hands writes to [setValue].
 */
class AsMutableState<T>(private val state: State<T>, private val setValue: (T) -> Unit) : MutableState<T> {
    override var value: T
        get() = state.value
        set(value) = setValue(value)

    /**
     * Destructuring yields the current value and the setter, as with Compose's own MutableState.
     */
    override fun component1(): T = value
    override fun component2(): (T) -> Unit = setValue
}
