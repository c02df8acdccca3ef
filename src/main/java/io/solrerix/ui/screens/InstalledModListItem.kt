/*
 * Renders one row of the installed mod list inside a lazy list. It reads the mod at index,
 * collects that row's UiState flow, and passes both to ManagedModItem together with whether the
 * row is selected and a handler that toggles the shared selectedIndex. The trailing row holds
 * export, delete and rename buttons, and each reports only the row index to the caller's
 * callbacks, so the caller owns the list and makes the change. Renaming goes through an
 * InputDialog whose visibility flag is local to this item.
 */
package io.solrerix.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import io.solrerix.core.game.ModBean
import io.solrerix.ui.data.UiState

import kotlinx.coroutines.flow.StateFlow

@Composable
internal fun LazyItemScope.InstalledModListItem(
    items: List<ModBean>,
    index: Int,
    states: List<StateFlow<UiState>>,
    selectedIndex: MutableIntState,
    onRename: (Int, String) -> Unit,
    onDelete: (Int) -> Unit,
    onExport: (Int) -> Unit,
    action: String,
) {
    val bean = items[index]
    // items and states are read at the same index, so states needs an entry for every index of
    // items; otherwise this lookup throws.
    val state by states[index].collectAsState()
    // With selectedIndex at 3, clicking row 3 sets it to -1 and clicking row 5 sets it to 5.
    ManagedModItem(
        bean,
        index == selectedIndex.intValue,
        state,
        // Clicking the selected item again clears the selection.
        remember(index) {
            { selectedIndex.intValue = if (index == selectedIndex.intValue) -1 else index }
        },
    ) {
        Row {
            IconButton(onClick = { onExport(index) }) {
                Icon(Icons.Default.Share, contentDescription = null)
            }
            IconButton(onClick = { onDelete(index) }) {
                Icon(Icons.Default.Delete, contentDescription = null)
            }
            // The button asks for the new name, which the dialog hands to onRename.
            val showRenameDialog = remember { mutableStateOf(false) }
            InputDialog(
                title = "重命名",
                initialValue = "",
                showDialog = showRenameDialog,
                onConfirm = { newName -> onRename(index, newName) },
            )
            OutlinedButton(onClick = { showRenameDialog.value = true }) {
                Text(action)
            }
        }
    }
}
