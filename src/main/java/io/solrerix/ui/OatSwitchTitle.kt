package io.solrerix.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Title for the Oat switch. The text is fixed, although it reads state.
 */
internal class OatSwitchTitle(
    private val state: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Read the value so the title recomposes when it changes.
        state.value
        Text(
            text = "Oat优化,提高运行速度（部分Android11及以下机型可能不支持）"
        )
    }
}
