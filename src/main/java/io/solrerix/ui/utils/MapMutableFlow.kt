/*
 * Presents a MutableStateFlow<T> as a MutableStateFlow<R>: each read passes the delegate's value
 * through converter.convert, and each write passes the R value through converter.reverse first.
 * The delegate alone holds the state, so writes through either view show up in the other.
 */
package io.solrerix.ui.utils

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map

class MapMutableFlow<T, R>(
    private val delegate: MutableStateFlow<T>,
    @PublishedApi
    internal val converter: Converter<T, R>,
) : MutableStateFlow<R> {
    override val subscriptionCount: StateFlow<Int>
        get() = delegate.subscriptionCount

    /**
     * A state flow's replay cache holds just its current value, so this is that one value,
     * converted again on each access.
     */
    override val replayCache: List<R>
        get() = delegate.replayCache.map(converter::convert)

    override var value: R
        get() = converter.convert(delegate.value)
        set(value) {
            delegate.value = converter.reverse(value)
        }

    override suspend fun collect(collector: FlowCollector<R>): Nothing {
        // The convert step runs on every delegate update, separately for each collector.
        delegate.map(converter::convert).collect(collector)
        // A state flow never completes; suspend until cancelled to honour the Nothing return type.
        awaitCancellation()
    }

    override suspend fun emit(value: R) {
        delegate.emit(converter.reverse(value))
    }

    override fun compareAndSet(expect: R, update: R): Boolean {
        return delegate.compareAndSet(
            converter.reverse(expect),
            converter.reverse(update),
        )
    }

    @ExperimentalCoroutinesApi
    override fun resetReplayCache() {
        delegate.resetReplayCache()
    }

    override fun tryEmit(value: R): Boolean {
        return delegate.tryEmit(converter.reverse(value))
    }
}
