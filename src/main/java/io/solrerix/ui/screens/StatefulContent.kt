/*
 * Wraps caller content in a white rounded column headed by a status row for an ActionState:
 * nothing when idle, a progress bar while running, red error text on failure, and green text on
 * success. The caller's content comes after an 8dp spacer in every branch. The three previews
 * render the running, error and success cases.
 */
package io.solrerix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.solrerix.ui.data.ActionState

@Preview
@Composable
fun StatefulContentPreview() {
    val state: ActionState = ActionState.Running("Test")
    StatefulContent(state) {
        Text(text = "Content")
    }
}

@Preview
@Composable
fun StatefulContentPreviewFail() {
    // Because a bare Throwable carries no message, this preview shows only its class name.
    val state: ActionState = ActionState.Error("Test", Throwable())
    StatefulContent(state) {
        Text(text = "Content")
    }
}

@Preview
@Composable
fun StatefulContentPreviewSucceed() {
    val state: ActionState = ActionState.Succeed("Test")
    StatefulContent(state) {
        Text(text = "Content")
    }
}

/**
 * The white rounded box is the Column itself, so the content lambda draws inside it in ColumnScope
 * and can use column-only modifiers such as align.
 */
@Composable
inline fun StatefulContent(
    actionState: ActionState,
    content: @Composable ColumnScope.() -> Unit
) {
    // Modifier order matters here: the 2dp top padding sits outside the white background, while
    // the 6dp padding insets children inside it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 2.dp)
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(6.dp)
    ) {
        when (actionState) {
            // Idle draws no status row, but the spacer and content still follow.
            ActionState.Idle -> {}
            is ActionState.Running -> {
                // No progress value is passed, so the bar is indeterminate.
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(12.dp)
                )
            }
            is ActionState.Error -> {
                // toString() of the throwable gives its class name plus message, not the message
                // alone.
                Text(
                    text = actionState.error.toString(),
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(2.dp)
                        .background(Color(0x20940C0C))
                        .padding(4.dp),
                    color = Color(0xFF940C0C)
                )
            }
            is ActionState.Succeed -> {
                Text(
                    text = actionState.title + " Succeed!",
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(2.dp)
                        .background(Color(0x200C8A1C))
                        .padding(4.dp),
                    color = Color(0xFF0C8A1C)
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        content()
    }
}
