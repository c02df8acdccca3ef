package io.solrerix.ui.utils

import com.evacipated.cardcrawl.modthespire.ex.ProgressPublish
import io.solrerix.ui.data.UiState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow

/**
 * What an action reports while it runs; every call becomes the next UiState of runAction's flow.
 * Steps of a ProgressPublish arrive as progress with the step's message.
 */
class ActionRunScope internal constructor(private val channel: SendChannel<UiState>) : ProgressPublish.Listener {
    private val errorHandlers = mutableListOf<(Throwable) -> Unit>()

    /**
     * The last state sent, null until the action reports anything.
     */
    @Volatile
    internal var last: UiState? = null
        private set

    private fun send(state: UiState) {
        last = state
        channel.trySend(state)
    }

    fun setProgress(percent: Int, message: String = last?.message.orEmpty()) =
        send(UiState.Running(percentage = percent, message = message))

    fun setError(throwable: Throwable, message: String = throwable.toString()) =
        send(UiState.Error(percentage = last?.percentage ?: -1, originalError = throwable, message = message))

    fun setComplete(message: String = "") = send(UiState.Succeed(message = message))

    suspend fun setCompleteThenIdle(message: String = "", delayMs: Long = 500) {
        setComplete(message)
        delay(delayMs)
        send(UiState.Idle)
    }

    /**
     * Called with the exception that ends the action, before the error state is sent.
     */
    fun onError(handler: (Throwable) -> Unit) {
        errorHandlers += handler
    }

    override fun onStep(step: ProgressPublish.Step, progress: Int) = setProgress(progress, step.message())

    internal fun fail(e: Throwable) {
        errorHandlers.forEach { handler -> runCatching { handler(e) } }
        setError(e)
    }
}

/**
 * Runs [block] when the flow is collected. An action that ends while still running (or silent) ends
 * in Succeed; an exception ends it in Error.
 */
fun runAction(block: suspend ActionRunScope.(ActionRunScope) -> Unit): Flow<UiState> = channelFlow {
    val scope = ActionRunScope(channel)
    try {
        block(scope, scope)
        val last = scope.last
        if (last == null || last is UiState.Running) scope.setComplete()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        scope.fail(e)
    }
}.buffer(Channel.UNLIMITED)
