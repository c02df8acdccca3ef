/*
 * Draws the icon with the state's current Boolean; reading it during composition makes changes to
 * the state recompose the icon.
 */
package io.solrerix.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ReleaseHoverCardSwitchIcon(
    private val icon: @Composable ((Boolean) -> Unit),
    private val state: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        icon.invoke(
            state.value
        )
    }

}
