/*
 * Shows a modal progress dialog for a background task. ProgressDialog draws nothing while the
 * state is Idle and otherwise opens a full-screen dialog. ProgressLayout stacks the state view, a
 * scrolling log list and a Close button. LogList scrolls itself as lines arrive. The caller owns
 * the state and the log list, and its onDismiss is shared by both the dialog and the button.
 */
package io.solrerix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import io.solrerix.ui.data.UiState

@Composable
fun ProgressDialog(
    uiState: UiState,
    logs: List<String>,
    onDismiss: () -> Unit
) {

    // Returning before Dialog means no window exists while Idle; the dialog appears as soon as the
    // state changes.
    if (uiState == UiState.Idle) {
        return
    }

    // The first two false flags stop back presses and outside taps from dismissing, so
    // onDismissRequest should not fire from those.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(false, false, false)
    ) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 56.dp),
            shape = RoundedCornerShape(8.dp)
        ) {
            ProgressLayout(
                uiState = uiState,
                logs = logs,
                onDismiss = onDismiss
            )
        }
    }
}

@Composable
fun ProgressLayout(uiState: UiState, logs: List<String>, onDismiss: () -> Unit) {

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        UiStateLayout(uiState)
        // weight(1f) gives the log list only the height left over, so the button below stays on
        // screen however many lines there are.
        LogList(logs, Modifier.weight(1f))
        // While Running there is no Close button, so the user cannot leave mid-run.
        if (uiState !is UiState.Running) {
            Button(onDismiss, modifier = Modifier.align(Alignment.End)) {
                Text("Close")
            }
        }

    }
}

@Composable
fun LogList(
    logs: List<String>,
    modifier: Modifier = Modifier
) {
    val listState = rememberLazyListState()

    // Keep the newest log line in view
    LaunchedEffect(logs.size) {
        listState.animateScrollToItem(logs.size)
    }

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.secondaryContainer, RoundedCornerShape(8.dp))
            .padding(8.dp),
        state = listState
    ) {
        items(logs) { log ->
            Text(log, color = MaterialTheme.colorScheme.onSecondaryContainer, fontSize = 10.sp)
        }
    }
}
