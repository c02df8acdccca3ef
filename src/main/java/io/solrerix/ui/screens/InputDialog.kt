/*
 * Shows a one-line text prompt only while its flag is true. Both buttons and a dismiss clear the
 * flag, and only confirm passes the typed text on.
 */
package io.solrerix.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * Asks for one line of text while [showDialog] is true; confirming hands the text to [onConfirm].
 */
@Composable
fun InputDialog(
    title: String,
    initialValue: String,
    showDialog: MutableState<Boolean>,
    onConfirm: (String) -> Unit,
) {
    // Returning early removes the dialog from composition, so the remembered text is dropped and
    // each reopening starts from initialValue.
    if (!showDialog.value) return
    // initialValue is read only on entry; changes to it while the dialog is open are ignored.
    var text by remember { mutableStateOf(initialValue) }
    AlertDialog(
        onDismissRequest = { showDialog.value = false },
        title = { Text(title) },
        text = { OutlinedTextField(value = text, onValueChange = { text = it }, singleLine = true) },
        confirmButton = {
            TextButton(onClick = {
                showDialog.value = false
                onConfirm(text)
            }) { Text("确定") }
        },
        dismissButton = { TextButton(onClick = { showDialog.value = false }) { Text("取消") } },
    )
}
