/*
 * Manages game mods through a Compose screen, with all data and actions coming from a shared
 * ModManagerViewModel. A file picker registered by the activity sends the chosen URIs to the view
 * model for import, and a container shows either the tabbed manager or the installed list. Each
 * list screen asks the view model to load its data when it enters composition, collects the view
 * model's state flows, and sends user actions (remove, rename, export, add) back as calls. Import
 * progress and logs appear in a dialog whose dismiss callback goes to finishLocalImport.
 */
package io.solrerix.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.solrerix.R
import io.solrerix.core.game.ModBean
import io.solrerix.ui.data.UiState
import io.solrerix.ui.screens.InstalledModList
import io.solrerix.ui.screens.ProgressDialog
import io.solrerix.ui.screens.SlayTheSpireContainer
import io.solrerix.ui.screens.SliderTabs
import io.solrerix.ui.screens.StoredModList
import io.solrerix.ui.screens.UiStateLayout
import io.solrerix.ui.viewmodel.ModManagerViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import me.lwb.logger.Logger

class ModManagerActivity : ComponentActivity() {
    private val logger = Logger.get("ModManagerActivity")

    private val vm: ModManagerViewModel by viewModels()

    /**
     * Registered as a field so it exists before the activity is started, which the result API
     * requires. The picker returns a list of URIs, empty when the user backs out, and that list
     * goes to addMods as is.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.GetMultipleContents()) {
            logger.d { "addMod $it" }
            vm.addMods(it)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.d("onCreate: $savedInstanceState")
        enableEdgeToEdge()
        // The container gets the store title and two screens; the first also nests the installed
        // list under its tab row.
        setContent {
            SlayTheSpireContainer(
                stringResource(R.string.mods_store),
                content1 = { ModsManagerScreen() }, content2 = { InstalledModListScreen() }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        logger.d("onDestroy: ")
    }

    @Composable
    private fun ModsManagerScreen() {

        val localImportState = vm.localImportState.collectAsState()
        val logs = vm.logs
        // The dialog gets the import state and the log lines, and its dismiss callback calls
        // finishLocalImport.
        ProgressDialog(localImportState.value, logs, { vm.finishLocalImport() })

        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Plain remember keeps the tab across recompositions but not across activity
            // recreation, so it starts back at 0; 0 shows installed mods and any other value shows
            // stored mods.
            var tab by remember { mutableIntStateOf(0) }
            SliderTabs(tab, onTabChange = {
                tab = it
            })
            Box(contentAlignment = Alignment.TopStart) {
                if (tab == 0) {
                    InstalledModListScreen()
                } else {
                    StoredModListScreen()
                }
            }
        }
    }

    @Composable
    private fun InstalledModListScreen() {
        // Keyed on Unit, the load runs once each time this screen enters composition, so switching
        // tabs away and back reloads it; there is nothing to release, so onDispose is empty.
        DisposableEffect(Unit) {
            vm.loadInstalledMods()
            onDispose {}
        }
        val installedModsState = vm.installedModsState.collectAsState()
        Column {
            val uiState = vm.uiState.collectAsState()
            // The refresh spinner follows the view model's shared uiState, so a running load from
            // either list shows here as refreshing.
            PullToRefreshBox(
                isRefreshing = uiState.value is UiState.Running,
                onRefresh = { vm.loadInstalledMods() }
            ) {
                Column(
                    Modifier.fillMaxSize()

                ) {
                    // index of the mod picked for export, -1 while none is picked
                    val selectedState = remember { mutableIntStateOf(-1) }
                    val exportLauncher = rememberLauncherForActivityResult(
                        ActivityResultContracts.CreateDocument("application/java-archive"),
                    ) { uri ->
                        val selection = selectedState.intValue
                        // Reset once read, so picking the same mod again opens the dialog again.
                        selectedState.intValue = -1
                        // The URI is null when the save dialog is cancelled, and then nothing is
                        // exported.
                        if (uri != null) {
                            vm.exportMod(selection, uri)
                        }
                    }
                    // Keyed on the picked index, so the save dialog opens only when the index
                    // changes; the dialog's result resets it to -1.
                    LaunchedEffect(selectedState.intValue) {
                        val selection = selectedState.intValue
                        if (selection >= 0) {
                            val mods = installedModsState.value.mods
                            // getOrNull keeps an index from an older, longer list from throwing;
                            // for example, index 3 on a list of two mods launches nothing.
                            val mod = mods.getOrNull(selection)
                            if (mod != null) {
                                val filename = mod.name
                                // The mod's name is offered as the suggested file name in the save
                                // dialog.
                                exportLauncher.launch(filename)
                            }
                        }
                    }
                    // Shows the export's progress or failure above the list.
                    val exportUiState = vm.exportModUiState.collectAsState()
                    UiStateLayout(exportUiState.value)

                    val modList = installedModsState.value.mods
                    val stateList = installedModsState.value.states
                    // The three callbacks take the row index: remove, rename with the new name,
                    // and pick for export. Picking stores the index and so triggers the effect
                    // above.
                    InstalledModList(
                        modList,
                        stateList,
                        Modifier.weight(1f),
                        "操作",
                        { index -> vm.removeMod(index) },
                        { index, modName -> vm.renameMod(index, modName) },
                        { index -> selectedState.intValue = index }
                    )
                    HorizontalDivider(color = MaterialTheme.colorScheme.outline)
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Button(onClick = {
                            launcher.launch("*/*")
                        }) {
                            Text("导入mod", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }

    }

    @Composable
    private fun StoredModListScreen() {
        // Uses the same once-per-entry load as the installed screen, here for the stored mods.
        DisposableEffect(Unit) {
            vm.loadStoredMods()
            onDispose {}
        }

        val storedModStates = vm.storedModsState.collectAsState()

        Column {
            val uiState = vm.uiState.collectAsState()
            PullToRefreshBox(
                isRefreshing = uiState.value is UiState.Running,
                onRefresh = { vm.loadStoredMods() }
            ) {
                Column(
                    Modifier.fillMaxSize()
                ) {
                    // The load's state: its progress, or why the store couldn't be read.
                    UiStateLayout(uiState.value)
                    // The add callback forwards whatever StoredModList hands it straight to
                    // addMod, rather than an index.
                    StoredModList(
                        storedModStates.value.mods,
                        storedModStates.value.states,
                        Modifier.weight(1f),
                        "添加",
                        { mod -> vm.addMod(mod) }
                    )
                }
            }
        }
    }

    @Composable
    @Preview
    private fun ModsManagerScreenPreview() {
        ModsManagerScreen()
    }

    @Composable
    @Preview
    fun StoredModListPreview() {
        // Renders the installed list from test data, with one Idle state flow per mod and no
        // action callbacks.
        val modList = ModBean.testData()
        val stateList = modList.map { MutableStateFlow(UiState.Idle) }
        InstalledModList(modList, stateList, modifier = Modifier, "Action")
    }

    @Composable
    @Preview
    fun ModsScreenPreview() {
        val modList = ModBean.testData()
    }

    @Composable
    @Preview
    fun CompileDialogPreview() {
        // Shows the dialog mid-run at 10 percent with five log lines, logs0 to logs4.
        val uiState = UiState.Running(percentage = 10)
        val logs = List(5) { "logs$it" }
        ProgressDialog(uiState, logs, {})
    }
}
