/*
 * Renders a lazy-list switch preference bound to the activity view model's report flow, collected
 * into one MutableState shared by the switch and the optional icon and summary. Unlike the oat
 * item, the icon and summary are wrapped in inline lambdas that read state.value when they
 * compose.
 */
package io.solrerix.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import io.solrerix.ui.utils.collectAsMutableState

import me.zhanghai.compose.preference.SwitchPreference

internal class ReportSwitchItem(
    private val modifier: Modifier,
    private val icon: @Composable ((Boolean) -> Unit)?,
    private val summary: @Composable ((Boolean) -> Unit)?,
    private val activity: SettingsActivity
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        val stateFlow = activity.vm.report
        val state = stateFlow.collectAsMutableState()

        // Read the value so this item recomposes when it changes.
        state.value
        SwitchPreference(
            state,
            title = {
                Text(text = "上报加铃数据")
            },
            modifier,
            true,
            icon = icon?.let { iconContent -> { iconContent(state.value) } },
            summary = summary?.let { summaryContent -> { summaryContent(state.value) } }
        )
    }
}
