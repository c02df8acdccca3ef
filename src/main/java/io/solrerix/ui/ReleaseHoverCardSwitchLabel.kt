/*
 * Draws a fixed title text for a switch about releasing the selected card when right-click is
 * toggled.
 */
package io.solrerix.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ReleaseHoverCardSwitchLabel(
    private val state: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = "切换右键时释放选中卡片（解决粘手问题）",
        )
    }

}
