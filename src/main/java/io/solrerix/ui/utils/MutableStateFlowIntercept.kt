/*
 * Wraps a MutableStateFlow so that assigning value calls onUpdate instead of changing the
 * delegate, while reads, collection, emit, tryEmit and compareAndSet all go straight to the
 * delegate. Assigning value leaves the delegate unchanged unless onUpdate itself writes to it.
 */
package io.solrerix.ui.utils

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class MutableStateFlowIntercept<T>(
    private val delegate: MutableStateFlow<T>,
    private val onUpdate: (T) -> Unit,
) : MutableStateFlow<T> {
    override val subscriptionCount: StateFlow<Int>
        get() = delegate.subscriptionCount

    override val replayCache: List<T>
        get() = delegate.replayCache

    override var value: T
        get() = delegate.value
        // Assignments are routed to onUpdate instead of the delegate.
        set(value) {
            onUpdate(value)
        }

    override fun compareAndSet(
        expect: T,
        update: T,
    ) =
        delegate.compareAndSet(
            expect,
            update,
        )

    /**
     * Unlike the value setter, emit writes to the delegate directly and skips onUpdate.
     */
    override suspend fun emit(value: T) {
        delegate.emit(value)
    }

    @ExperimentalCoroutinesApi
    override fun resetReplayCache() {
        delegate.resetReplayCache()
    }

    override fun tryEmit(value: T): Boolean {
        return delegate.tryEmit(value)
    }

    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        delegate.collect(collector)
    }
}
