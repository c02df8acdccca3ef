/*
 * Shows a setup screen where the user picks a file to import, and it reports the chosen Uri to the
 * caller through onImportContent. The system content picker is registered once per composition,
 * and the button launches it. The prompt and button appear only while the state is Idle or Error.
 * UiStateLayout always renders below them, so progress or error output shows in the same centred
 * column.
 */
package io.solrerix.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.solrerix.R
import io.solrerix.ui.data.UiState

/**
 * Preview renders the screen in the Idle state with a callback that does nothing, so the prompt
 * and button are visible.
 */
@Preview
@Composable
fun SetupScreenPreview() {
    SetupScreen(UiState.Idle, { })
}

@Composable
fun SetupScreen(
    uiState: UiState,
    onImportContent: (Uri) -> Unit,
) {
    // GetContent hands back null when the user dismisses the picker without choosing, so only a
    // real selection reaches onImportContent.
    val getContent =
        rememberLauncherForActivityResult(
            ActivityResultContracts.GetContent(),
        ) { uri ->
            if (uri != null) onImportContent(uri)
        }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Taking 70% of the width and centring the column keeps the content in a middle band
        // rather than stretching it edge to edge.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth(0.7f)
                    .align(Alignment.Center)
                    .fillMaxHeight()
                    .padding(2.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Outside Idle and Error the picker slides out of view, which stops a second import
            // from starting while one is running; an Error state brings it back so the user can
            // retry.
            AnimatedVisibility(
                visible = uiState == UiState.Idle || uiState is UiState.Error,
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(text = stringResource(R.string.default_location))

                    Spacer(modifier = Modifier.height(20.dp))

                    Button(
                        onClick = { getContent.launch("*/*") },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Icon(
                            Icons.Outlined.Folder,
                            contentDescription = stringResource(R.string.select_folder),
                        )
                        // Inside the button's row, this padded Spacer puts a 4 dp horizontal gap
                        // between the folder icon and its label.
                        Spacer(modifier = Modifier.padding(start = 4.dp))
                        Text(text = stringResource(R.string.select_folder))
                    }
                }
            }

            // Placed after the picker section and outside AnimatedVisibility, so it is shown for
            // every state, including the ones that hide the picker.
            UiStateLayout(uiState)
        }
    }
}
