/*
 * Adapts a summary that takes a Boolean into a composable with no arguments by passing it the held
 * state's current value.
 */
package io.solrerix.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ReleaseHoverCardSwitchSummary(
    private val summary: @Composable (Boolean) -> Unit,
    private val state: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading state.value during composition makes this summary recompose whenever the switch
        // value changes.
        summary.invoke(
            state.value
        )
    }

}
