/*
 * Shows a status strip for a UiState: nothing while Idle, and otherwise an icon, a percentage with
 * a message, and a progress bar tinted per state. While the state is Running, the hosting view's
 * keep-screen-on flag is set, and it is cleared again on every state change or disposal. In the
 * Error state the message becomes a tappable link that opens a dialog with the error text and a
 * button that copies it to the clipboard. The preview stacks one instance per state.
 */
package io.solrerix.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.solrerix.R
import io.solrerix.ui.data.UiState

/**
 * The caller's modifier goes only on the outer Row; inner elements use fresh modifiers, so padding
 * or width passed in affects the whole strip and nothing inside it.
 */
@Composable
fun UiStateLayout(uiState: UiState, modifier: Modifier = Modifier) {
    // Any state other than Idle makes the strip visible and animates it in or out; the Idle check
    // below also keeps the content empty for Idle.
    AnimatedVisibility(visible = uiState != UiState.Idle) {
        val view = LocalView.current
        // Keep the screen awake while a task is running
        DisposableEffect(uiState) {
            view.keepScreenOn = uiState is UiState.Running
            onDispose { view.keepScreenOn = false }
        }

        // Idle returns from the content lambda so nothing below is drawn; each other state picks
        // its icon and the bar color as a pair.
        val (iconRes: Int, progressBarColor) = when (uiState) {
            UiState.Idle -> return@AnimatedVisibility
            is UiState.Error -> R.drawable.ic_ui_state_error to Color(0xFFDA1E28)
            is UiState.Running -> R.drawable.ic_ui_state_loading to Color(0xFF0043CE)
            is UiState.Succeed -> R.drawable.ic_ui_state_succed to Color(0xFF198038)
        }

        Row(
            modifier =
            modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        )
        {
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = "",
            )
            Spacer(modifier = Modifier.width(16.dp))

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // A negative percentage means no known progress: the label is left blank here
                    // and the bar below turns indeterminate; 24 shows as "24%".
                    Text(
                        text = if (uiState.percentage >= 0) "${uiState.percentage}%" else "",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                    Spacer(modifier = Modifier.width(8.dp))

                    // The dialog flag is remembered only inside this branch, so a state that
                    // leaves Error and comes back starts with the dialog closed.
                    if (uiState is UiState.Error) {
                        var showDialog by remember { mutableStateOf(false) }
                        val clipboardManager = LocalClipboardManager.current

                        if (showDialog) {
                            // Composed only while showDialog is true; tapping outside or the
                            // dismiss button closes it, while the confirm button copies the text
                            // and leaves the dialog open. The title uses shortenMessage when it is
                            // non-null, otherwise message.
                            AlertDialog(
                                onDismissRequest = { showDialog = false },
                                confirmButton = uiState.run {
                                    {
                                        // originalError is read through the run receiver; a null
                                        // throwable message is copied as an empty string.
                                        TextButton(
                                            onClick = { clipboardManager.setText(AnnotatedString(originalError.message.orEmpty())) }
                                        ) {
                                            Text(
                                                text = stringResource(R.string.dialog_ui_state_error_confirm_text)
                                            )
                                        }
                                    }
                                },
                                dismissButton = {
                                    if (showDialog) {
                                        TextButton(
                                            onClick = { showDialog = false }) {
                                            Text(text = stringResource(R.string.dialog_ui_state_error_dismiss_text))
                                        }
                                    }
                                },
                                icon = {
                                    Icon(
                                        painter = painterResource(R.drawable.ic_state_error),
                                        contentDescription = ""
                                    )
                                },
                                title = {
                                    Text(
                                        text = uiState.run { shortenMessage ?: message }
                                    )
                                },
                                text = {
                                    Text(
                                        text = uiState.run { originalError.message.orEmpty() }
                                    )
                                }
                            )
                        }

                        // Single line and underlined; a long message is cut off here, and tapping
                        // it opens the dialog with the full error text.
                        Text(
                            text = uiState.message,
                            modifier = Modifier.clickable { showDialog = true },
                            color = MaterialTheme.colorScheme.error,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal,
                            textDecoration = TextDecoration.Underline,
                            maxLines = 1
                        )
                    } else {
                        // States other than Error show their message in the theme's outline color
                        // and cannot be tapped.
                        Text(
                            text = uiState.message,
                            color = MaterialTheme.colorScheme.outline,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal,
                            maxLines = 1
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))

                // Same negative-percentage rule as the label: with no progress value the bar
                // animates without a fixed position.
                if (uiState.percentage < 0) {
                    LinearProgressIndicator(
                        modifier = Modifier
                            .height(8.dp)
                            .fillMaxWidth(),
                        color = progressBarColor,
                        strokeCap = StrokeCap.Round
                    )
                } else {
                    // Scales 0 to 100 into the 0 to 1 range the indicator takes, so 24 becomes
                    // 0.24 of the bar filled.
                    LinearProgressIndicator(
                        progress = { uiState.percentage * 0.01F },
                        modifier = Modifier
                            .height(8.dp)
                            .fillMaxWidth(),
                        color = progressBarColor,
                        strokeCap = StrokeCap.Round
                    )
                }
            }
        }
    }
}

/**
 * Previews all four states in one column so their icons, colors and layouts can be compared side
 * by side.
 */
@Composable
@Preview
fun UiStateLayoutPreview() {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Idle takes up no space, so the first visible row is the Running one.
        UiStateLayout(uiState = UiState.Idle)
        UiStateLayout(
            uiState = UiState.Running(
                percentage = 24,
                message = "desc"
            )
        )
        // A bare Throwable has a null message, so the dialog body and the copied text both come
        // out empty through orEmpty.
        UiStateLayout(
            uiState = UiState.Error(
                percentage = 24,
                originalError = Throwable()
            )
        )
        // Same percentage as Running, so only the icon, bar color and message differ between the
        // two rows.
        UiStateLayout(
            uiState = UiState.Succeed(
                message = "desc",
                percentage = 24
            )
        )
    }
}
