/*
 * Draws a compact outlined button labelled with action that reports its row index to onAction when
 * clicked.
 */
package io.solrerix.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun StoredModListActionButton(
    onAction: (Int) -> Unit,
    index: Int,
    action: String,
) {
    // The click handler is remembered until onAction or index changes, so recompositions reuse it.
    OutlinedButton(
        onClick = remember(onAction, index) { storedModListActionClick(onAction, index) },
        modifier = Modifier,
        contentPadding = PaddingValues(vertical = 2.dp, horizontal = 4.dp),
    ) {
        StoredModListButtonLabel(action)
    }
}
