/*
 * Wraps a state-taking summary lambda as a parameterless composable, passing the shared
 * MutableState's current value whenever it composes.
 */
package io.solrerix.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class OatSwitchSummary(
    private val summary: @Composable ((Boolean) -> Unit),
    private val state: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        summary(state.value)
    }
}
