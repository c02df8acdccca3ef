/*
 * Builds one lazy-list row that holds the settings switch for the floating tool window. On each
 * composition it reads the current preferences from prefsState and gets a mutable state for
 * floatingWindowEnable. It passes that state to SwitchPreference, which shows the switch and
 * toggles it. The optional icon and summary lambdas take a Boolean and are wrapped so they receive
 * the switch's current value.
 */
package io.solrerix.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import io.solrerix.core.game.GameSettingsManager
import io.solrerix.ui.utils.collectAsMutableState
import me.zhanghai.compose.preference.SwitchPreference

class FloatingWindowSwitchPreference(
    private val modifier: Modifier,
    private val icon: (@Composable (Boolean) -> Unit)? = null,
    private val summary: (@Composable (Boolean) -> Unit)? = null,
    private val prefsState: State<GameSettingsManager.SpirePreferences>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        val prefs = prefsState.value
        val state = prefs.floatingWindowEnable.collectAsMutableState()
        SwitchPreference(
            state = state,
            title = {
                Text(text = "悬浮工具窗(单击切换右键，长按显示键盘)")
            },
            modifier = modifier,
            enabled = true,
            icon = if (icon == null) {
                null
            } else {
                {
                    icon.invoke(
                        state.value
                    )
                }
            },
            summary = if (summary == null) {
                null
            } else {
                {
                    summary.invoke(
                        state.value
                    )
                }
            }
        )
    }

}
