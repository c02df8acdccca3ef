package io.solrerix.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.solrerix.ui.theme.SpireTheme

/**
 * The frame of every screen: the app theme, a top bar with [title] and [right] actions, and the
 * content below the bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SlayTheSpireContainer(
    title: String,
    right: @Composable RowScope.() -> Unit = {},
    content: @Composable () -> Unit,
) {
    SpireTheme {
        Scaffold(topBar = { TopAppBar(title = { Text(title) }, actions = right) }) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) { content() }
        }
    }
}

/**
 * The frame with two panes side by side, [content1] on the left.
 */
@Composable
fun SlayTheSpireContainer(
    title: String,
    content1: @Composable () -> Unit,
    content2: @Composable () -> Unit,
) {
    SlayTheSpireContainer(title) {
        Row(Modifier.fillMaxSize()) {
            Box(Modifier.weight(1f)) { content1() }
            VerticalDivider(Modifier.fillMaxHeight(), color = MaterialTheme.colorScheme.outline)
            Box(Modifier.weight(1f)) { content2() }
        }
    }
}
