/*
 * Renders a lazy-list switch preference bound to the oatEnable flow of the current preferences
 * snapshot. That flow is collected into one MutableState, which the switch, the title and the
 * optional icon and summary wrappers all share, so every part reads the same value.
 */
package io.solrerix.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import io.solrerix.core.game.GameSettingsManager
import io.solrerix.ui.utils.collectAsMutableState

import me.zhanghai.compose.preference.SwitchPreference

internal class OatSwitchItem(
    private val modifier: Modifier,
    private val icon: @Composable ((Boolean) -> Unit)?,
    private val summary: @Composable ((Boolean) -> Unit)?,
    private val prefsState: State<GameSettingsManager.SpirePreferences>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Reading prefsState.value during composition means a new preferences object brings its
        // own oatEnable flow when this item recomposes.
        val stateFlow = prefsState.value.oatEnable
        val state = stateFlow.collectAsMutableState()

        // Read the value so this item recomposes when it changes.
        state.value
        SwitchPreference(
            state,
            title = OatSwitchTitle(state),
            modifier,
            true,
            icon = icon?.let{
                // A null icon or summary is passed on as null rather than wrapped.
                OatSwitchIcon(icon, state)
            },
            summary = summary?.let {
                OatSwitchSummary(summary, state)
            }
        )
    }
}
