/*
 * Wraps a state-taking icon lambda as a parameterless composable that passes the shared
 * MutableState's current value on each call.
 */
package io.solrerix.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class OatSwitchIcon(
    private val icon: @Composable ((Boolean) -> Unit),
    private val state: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        icon(state.value)
    }
}
