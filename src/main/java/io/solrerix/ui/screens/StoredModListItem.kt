/*
 * Draws one row of a lazy list of stored mods, either as selectable or as carrying an action
 * button. Each row reads its mod and its UiState flow by the same index, and all rows share one
 * selectedIndex holder. Tapping a row writes its index into selectedIndex, so every row recomposes
 * against that single value. The row's action button passes only the index to onAction.
 */
package io.solrerix.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import io.solrerix.core.game.ModBean
import io.solrerix.ui.data.UiState
import kotlinx.coroutines.flow.StateFlow

/**
 * items and states are parallel lists, so states[i] must exist for every index in items, or invoke
 * throws.
 */
class StoredModListItem(
    private val items: List<ModBean>,
    private val states: List<StateFlow<UiState>>,
    private val selectedIndex: MutableIntState,
    private val onAction: (Int) -> Unit,
    private val action: String,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val bean = items[i]
        // Collecting here makes the row recompose whenever that mod's flow emits a new state,
        // without redrawing the other rows.
        val state = states[i].collectAsState()
        val isSelected = i == selectedIndex.intValue
        val uiState = state.value
        // Keying remember on i keeps the same click lambda across recompositions of one row, and
        // builds a new one when the row is reused for another index.
        val onSelect =
            remember(i) {
                {
                    selectedIndex.intValue = i
                }
            }

        ManagedModItem(
            modBean = bean,
            selected = isSelected,
            itemState = uiState,
            onSelect = onSelect,
            action = {
                IconButton(onClick = { onAction(i) }) {
                    // The action string serves as the icon's content description, so accessibility
                    // services read it as the button's label.
                    Icon(
                        Icons.Default.Done,
                        action,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            },
        )
    }
}
