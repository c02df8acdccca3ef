/*
 * Shows the mod list screen, where the user refreshes, filters, sorts and selects mods, compiles
 * them and launches the game. The activity reads all of its state from ModsViewModel: toasts, the
 * mod list, patch validity, progress state, logs, sort and filter. The parameterless ModsScreen
 * gathers that state, places ProgressDialog over the content and passes plain values and callbacks
 * to the overload that builds the layout. The layout overload still reads the sort and calls
 * setSort and setFilter on the view model directly. Loading starts once the content is set up and
 * again each time the refresh icon is tapped.
 */
package io.solrerix.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import io.solrerix.R
import io.solrerix.core.game.ModBean
import io.solrerix.ui.data.UiState
import io.solrerix.ui.screens.LocalModsListLayout
import io.solrerix.ui.screens.ProgressDialog
import io.solrerix.ui.screens.SlayTheSpireContainer
import io.solrerix.ui.viewmodel.ModsViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ModsActivity : ComponentActivity() {
    private val logger = me.lwb.logger.Logger.get("ModsActivity")
    /**
     * viewModels() scopes the instance to this activity, so the list and progress state survive
     * configuration changes without a reload from saved state.
     */
    private val viewModel:ModsViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.d("onCreate: $savedInstanceState")
        enableEdgeToEdge()
        // Runs in lifecycleScope, so the collection ends when the activity is destroyed; each
        // emitted message becomes a short Toast.
        lifecycleScope.launch {
            viewModel.toastEvents.collect {
                Toast.makeText(this@ModsActivity, it, Toast.LENGTH_SHORT).show()
            }
        }
        setContent {
            SlayTheSpireContainer(
                title = stringResource(R.string.mods),
                right = {
                    IconButton(onClick = { viewModel.loadMods() }) {
                        Icon(Icons.Default.Refresh, contentDescription = null)
                    }
                },
            ) { ModsScreen() }
        }
        // A second collector on the same flow only logs each message. Whether it sees the same
        // events as the Toast collector depends on what kind of flow toastEvents is.
        lifecycleScope.launch {
            viewModel.toastEvents.collect {
                logger.d("toast: $it") }
        }
        // The initial load is requested after both collectors are launched, so a message emitted
        // by this load can reach them.
        viewModel.loadMods()
    }



    override fun onDestroy() {
        super.onDestroy()
        logger.d("onDestroy: ")
    }

    @Composable
    fun ModsScreen() {
        // The list stays empty until the flow's first emission, so the screen first draws with
        // zero mods.
        val mods by viewModel.allModsWithFiltered.collectAsState(emptyList())
        val patchValid by viewModel.isPatchValid.collectAsState()
        val uiState by viewModel.uiState.collectAsState()
        // Receives the current UiState and the view model's logs. Its dismiss callback cancels the
        // running action.
        ProgressDialog(uiState, viewModel.logs) {
            viewModel.cancelAction()
        }
        ModsScreen(mods, patchValid, {
            startModManager()
        }, {
            // The index refers to the same list that was passed to LocalModsListLayout, so it maps
            // to the visible row.
            viewModel.toggleSelect(mods[it])     }, {
            viewModel.compileMods()
        }) {
            startGame()
        }
    }

    private fun startModManager(){
        startActivity(Intent(this@ModsActivity, ModManagerActivity::class.java))
    }

    private fun startGame() {
        startActivity(Intent(this, GameStartingActivity::class.java))
        // Finishing the activity removes this screen from the back stack, so leaving the game
        // screen does not return here.
        finish()
    }

    /**
     * Builds the layout from parameters for mods, patch state and actions. Sort and filter changes
     * still go through viewModel.
     */
    @Composable
    fun ModsScreen(mods: List<ModBean>, patchValid:Boolean,
                   onModManager: () -> Unit, onCheck:(Int) -> Unit,
                   onBuild:() -> Unit, onPlay:() -> Unit) {
        Column{
            // Held only in composition, so the filter panel starts closed each time this
            // composable enters composition again.
            var showFilter by remember { mutableStateOf(false) }
            Row(
                modifier = Modifier.padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("共 ${mods.size} 个模组", color = MaterialTheme.colorScheme.outline, fontSize = 12.sp)

                Spacer(Modifier.weight(1f))

                TextButton(onClick = { showFilter = !showFilter }) {
                    Text(if (showFilter) "收起" else "筛选")
                }
                Spacer(Modifier.width(8.dp))

                // The Box anchors the DropdownMenu to the sort button that shares its position.
                Box(contentAlignment = Alignment.TopStart) {
                    var sortShow by remember { mutableStateOf(false) }
                    DropdownMenu(
                        expanded = sortShow,
                        onDismissRequest = { sortShow = false }
                    ) {
                        // Offers one menu item per SortType constant, labelled with its enum name.
                        // Picking one sets the sort and closes the menu.
                        ModBean.SortType.entries.forEach {
                            DropdownMenuItem(
                                text = { Text(it.name) },
                                onClick = {
                                    viewModel.setSort(it)
                                    sortShow = false
                                }
                            )
                        }
                    }
                    val sort by viewModel.sort.collectAsState()
                    TextButton(onClick = {
                        sortShow = true
                    }) {
                        Text(sort.name)
                    }
                }
            }
            if (showFilter) {
                // The value is seeded from the view model when the panel opens. Because it is
                // remembered inside the if block, closing and reopening the panel re-seeds it.
                var filterText by remember { mutableStateOf(viewModel.filter.value) }

                // Apply the filter only after typing has paused
                LaunchedEffect(filterText) {
                    // Each change to filterText cancels the previous effect. For example, typing
                    // "a" at 0 ms and "b" at 100 ms cancels the first wait, and setFilter("ab")
                    // runs at 400 ms. The effect also runs when the panel first opens, so the
                    // seeded value is set again after 300 ms.
                    delay(300)
                    viewModel.setFilter(filterText)
                }

                Row(
                    modifier = Modifier.padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    //filter
                    OutlinedTextField(
                        value = filterText,
                        onValueChange = { filterText = it  },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("筛选") },
                        trailingIcon = {
                            IconButton(onClick = { filterText = "" }) {
                                Icon(Icons.Default.Clear, contentDescription = null)
                            }
                        }
                    )
                }
            }
            // The trailing lambda supplies the action row that LocalModsListLayout places
            // alongside the list.
            LocalModsListLayout(mods = mods, onSelect = onCheck) {
                Row {
                    TextButton(onClick = onModManager) { Text("模组管理") }
                    Spacer(Modifier.weight(1f))
                    TextButton(onClick = onBuild) { Text("编译") }
                    // Play is enabled only while isPatchValid reports true. Compile is always
                    // enabled.
                    Button(onClick = onPlay, enabled = patchValid) { Text("开始游戏") }
                }
            }
        }

    }

    @Composable
    @Preview
    fun ModsScreenPreview() {
        val mods = ModBean.testData()
        ModsScreen(mods, true, {}, {}, {}, {})
    }

    @Composable
    @Preview
    fun CompileDialogPreview(){
        // Previews the dialog at 20 percent progress with five sample log lines.
        val uiState = UiState.Running(percentage = 20)
        val logs = List(5) { "logs$it" }
        ProgressDialog(uiState, logs) {}
    }
}
