/*
 * Wraps a MutableStateFlow so that writes go to a callback and the starting value comes from a
 * suspend loader on first collection. Reads and collection use the delegate, while the setter,
 * emit, tryEmit and compareAndSet pass new values to onUpdate together with the delegate.
 */
package io.solrerix.ui.utils

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

@Suppress("UNCHECKED_CAST")
class CustomMutableStateFlow<T>(
    private val onUpdate: (MutableStateFlow<T>, T) -> Unit,
    private val init: T,
    private val onInitLoad: suspend () -> T,
    private val delegate: MutableStateFlow<T> = MutableStateFlow(init)
) :
    MutableStateFlow<T> by delegate {

    private var isInitLoaded = false

    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        // The initial value is loaded lazily on the first collection, bypassing onUpdate
        if (!isInitLoaded) {
            // Set before loading, so a load that throws is not retried by later collectors.
            isInitLoaded = true
            delegate.value = onInitLoad()
        }
        delegate.collect(collector)
    }

    override var value: T
        get() = delegate.value
        set(value) {
            // The delegate only changes if onUpdate writes to it.
            onUpdate(delegate, value)
        }

    // The other writes (update, emit, tryEmit) go through the setter too.
    override fun compareAndSet(expect: T, update: T): Boolean {
        if (delegate.value != expect) return false
        value = update
        return true
    }

    override suspend fun emit(value: T) {
        this.value = value
    }

    override fun tryEmit(value: T): Boolean {
        this.value = value
        return true
    }
}
