/*
 * Shows action as text; the RowScope receiver restricts it to row content such as button bodies.
 */
package io.solrerix.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.StoredModListButtonLabel(action: String) {
    Text(action)
}
