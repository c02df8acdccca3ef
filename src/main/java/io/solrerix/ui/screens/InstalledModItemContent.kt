/*
 * Shows a button whose label is the given action text; clicking it opens a dropdown with delete,
 * rename and export entries for the item at a fixed index. The delete and export entries call
 * their callbacks with that index. The rename entry only opens an input dialog, and confirming
 * passes the index and the typed name to onRename. Each entry collapses the menu before acting.
 * Both the menu and the dialog visibility are remembered state local to this composition.
 */
package io.solrerix.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.unit.dp

internal class InstalledModItemContent(
    private val onRename: (Int, String) -> Unit,
    private val index: Int,
    private val onDelete: (Int) -> Unit,
    private val onExport: (Int) -> Unit,
    private val action: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Box(contentAlignment = Alignment.TopStart) {
            // Kept as the state object itself so InputDialog can receive it and the rename entry
            // can set it.
            val showRenameDialog = remember { mutableStateOf(false) }
            // Starts from an empty value rather than the item's current name.
            InputDialog(
                title = "重命名",
                initialValue = "",
                showDialog = showRenameDialog,
                onConfirm = { newName -> onRename(index, newName) },
            )
            // Only the button sets this true; any entry or a dismiss request sets it false.
            var menuExpanded by remember { mutableStateOf(false) }
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { menuExpanded = false },
            ) {
                DropdownMenuItem(text = { Text(text = "删除") }, onClick = {
                    menuExpanded = false
                    onDelete(index)
                })
                DropdownMenuItem(text = { Text(text = "重命名") }, onClick = {
                    menuExpanded = false
                    showRenameDialog.value = true
                })
                DropdownMenuItem(text = { Text(text = "导出") }, onClick = {
                    menuExpanded = false
                    onExport(index)
                })
            }
            // Opens the menu, which the enclosing Box positions from its top start.
            OutlinedButton(
                onClick = { menuExpanded = true },
                modifier = Modifier,
                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 2.dp),
            ) {
                Text(action)
            }
        }
    }
}
