/*
 * Holds the UI state for the store's mod list and the installed mod list, and runs the mod
 * operations behind it: loading, importing, downloading, removing, renaming and exporting. Each
 * operation launches a coroutine in viewModelScope. Most wrap an action object in runAction and
 * collect its output into a MutableStateFlow that the UI observes. Both list loads share loadJob,
 * so only one of them runs at a time. The installed list reloads on every modsManager update
 * event.
 */
package io.solrerix.ui.viewmodel

import android.app.Application
import android.net.Uri

import androidx.lifecycle.viewModelScope

import io.solrerix.core.game.ModBean
import io.solrerix.core.game.ModsManager
import io.solrerix.core.game.SpireManager
import io.solrerix.ui.data.StoredModInfo
import io.solrerix.ui.data.UiState
import io.solrerix.ui.repository.ModStoreRepository
import io.solrerix.ui.utils.runAction
import io.solrerix.ui.utils.NetManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.getAndUpdate

import java.io.File

class ModManagerViewModel(application: Application) : BaseLoadingViewModel(application) {
    /**
     * Entry i of mods goes with entry i of states, and addMod reads both lists by the same index,
     * so the two lists must keep the same length and order.
     */
    data class StoredModsState(
        val mods: List<ModBean>,
        val states: List<MutableStateFlow<UiState>>
    )

    /**
     * It is lateinit, so the isInitialized checks cover calls made before any load has started.
     */
    private lateinit var loadJob: Job

    internal val repository = ModStoreRepository()

    /**
     * Resolved on first use and then reused by modsManager.
     */
    private val spire by lazy {
        SpireManager.instance
    }
    internal val modsManager: ModsManager by lazy {
       spire.modsManager
    }

    val storedModsState = MutableStateFlow(StoredModsState(listOf(), listOf()))
    val installedModsState = MutableStateFlow(StoredModsState(listOf(), listOf()))

    val exportModUiState = MutableStateFlow<UiState>(UiState.Idle)

    val localImportState = MutableStateFlow<UiState>(UiState.Idle)

    /**
     * Each update event calls loadInstalledMods, which skips the reload if another load is still
     * active.
     */
    init {
        viewModelScope.launch {
            modsManager.modsUpdateEvents.collect {
                loadInstalledMods()
            }
        }
    }


    fun loadStoredMods() {
        // While either load is active, a request for either list returns at once, so a running
        // stored-mods load makes an installed-mods reload get dropped.
        if (::loadJob.isInitialized && loadJob.isActive) {
            return
        }
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            runAction {
                LoadStoredModsAction(this@ModManagerViewModel)(it)
            }.collect(uiState)
        }
    }


    fun loadInstalledMods() {
        if (::loadJob.isInitialized && loadJob.isActive) {
            return
        }
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            runAction {
                LoadInstalledModsAction(this@ModManagerViewModel)(it)
            }.collect(uiState)
        }
    }


    // both loads share one job, so this cancels whichever load is running
    fun cancelLoadInstalledMods() {
        if (::loadJob.isInitialized) {
            loadJob.cancel()
        }
    }

    // both loads share one job, so this cancels whichever load is running
    fun cancelLoadStoredMods() {
        if (::loadJob.isInitialized) {
            loadJob.cancel()
        }
    }


    /**
     * The empty check returns before clearLogs, so earlier logs are kept.
     */
    fun addMods(uris: List<Uri>){
        if(uris.isEmpty()){
            logger.debug("No mod selected")
            return
        }
        clearLogs()
        viewModelScope.launch(Dispatchers.IO) {
            runAction { scope ->
                AddModsAction(this@ModManagerViewModel, uris)(scope)
            }.collect(localImportState)
        }
    }


    fun addMod(index: Int){
        logger.debug("Add mod $index")
        viewModelScope.launch(Dispatchers.IO) {
            // The index is read against the list as it is when the coroutine runs, and an index
            // out of range throws inside the coroutine.
            val bean = storedModsState.value.mods[index]
            val state = storedModsState.value.states[index]
            // A Running state means this entry is already in progress, so a second request is
            // ignored. The check sets Running in the same step, so two quick taps can't both pass.
            if(state.getAndUpdate { if (it is UiState.Running) it else UiState.Running(percentage = 0) } is UiState.Running){
                logger.debug("Already downloading")
                return@launch
            }
            runAction { scope ->
                AddModAction(this@ModManagerViewModel, bean)(scope)
            }.collect(state)
        }
    }


    fun removeMod(index: Int){
        viewModelScope.launch(Dispatchers.IO) {
            // The index refers to the installed list as it is when the coroutine runs.
            modsManager.removeMod(installedModsState.value.mods[index])
        }
    }


    fun renameMod(index: Int, newName: String){
        viewModelScope.launch(Dispatchers.IO) {
            modsManager.renameMod(installedModsState.value.mods[index], newName)
        }
    }


    fun exportMod(exportIndex: Int, uri: Uri){
        // Only negative indexes are rejected here.
        if(exportIndex < 0){
            return
        }
        // No dispatcher is given, so this runs on viewModelScope's default main dispatcher.
        viewModelScope.launch{
            runAction { scope ->
                ExportModAction(this@ModManagerViewModel, uri, exportIndex)(scope)
            }.collect(exportModUiState)
        }
    }

    internal fun downloadMod(info: StoredModInfo, publishProgress: (Int) -> Unit){
        // A null url is passed on as an empty string.
        NetManager.download(info.url ?: "").body.use{ body ->
            val total = body.contentLength()
            val inputStream = body.byteStream()
            logger.debug("downloadMod ${info.modid} ${total / 1024} kb")
            // File(...).name keeps only the last path segment, so a Name of "a/b" stores "b.jar".
            modsManager.addMod(File(info.info.Name + ".jar").name, inputStream){ read ->
                // Without a known length (-1, or 0 for an empty body) the progress is unknown.
                val progress = if (total > 0) (read * 100 / total).toInt() else -1
                logger.debug("downloading ${info.modid} $progress %")
                // For example, 512 bytes read of 2048 gives 512 * 100 / 2048 = 25.
                publishProgress(progress)
            }
        }
    }

    fun finishLocalImport(){
        // Sets the import state back to Idle once the UI has handled the import result.
        localImportState.value = UiState.Idle
    }

}
