/*
 * Backs the settings screen. Export, clear and import of the game preferences each run on
 * viewModelScope inside runAction, and the states that flow emits are collected into uiState, so
 * the screen follows progress and results through one flow. The report switch writes through to
 * ReportManager and reads its first value from ReportManager.isAutoReportEnable. Clearing the
 * compile cache skips uiState and shows a Toast instead.
 */
package io.solrerix.ui.viewmodel

import android.app.Application
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import io.solrerix.core.game.SpireManager
import io.solrerix.core.utils.children
import io.solrerix.ui.data.UiState
import io.solrerix.ui.utils.CustomMutableStateFlow
import io.solrerix.ui.utils.ZipUtils
import io.solrerix.ui.utils.report.ReportManager
import io.solrerix.ui.utils.runAction
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(application: Application):AndroidViewModel(application){

    /**
     * Starts Idle. Every action writes into this same flow, so two actions running at once
     * interleave their states.
     */
    val uiState = MutableStateFlow<UiState>(UiState.Idle)

    var prefsState = SpireManager.instance.settings.preferences

    //写入时先同步到ReportManager
    val report = CustomMutableStateFlow<Boolean>(onUpdate = {state, enabled ->
        ReportManager.autoReportEnable = enabled
        state.value = enabled
    }, init = true,
        onInitLoad = { ReportManager.isAutoReportEnable })

    fun exportSettings(uri:Uri){
        viewModelScope.launch {
            runAction {
                setProgress(-1,"导出中")
                getApplication<Application>().contentResolver.openOutputStream(uri).use {
                    // Zips the whole preferences directory into the stream the user picked; use
                    // closes the stream afterwards, and a null stream fails at the !!.
                    ZipUtils.compress(it!!,SpireManager.instance.preferencesDir.path)
                }
                setCompleteThenIdle("导出成功",1000)
            }.collect(uiState)
        }
    }

    fun clearSettings(){
        viewModelScope.launch {
            runAction {
                setProgress(-1,"清理中")
                SpireManager.instance.clearPreferences()
                setCompleteThenIdle("清理成功",1000)
            }.collect(uiState)
        }
    }

    fun importSettings(uri: Uri) {
        viewModelScope.launch {
            runAction {
                // The import steps live in ImportSettingsAction, called with this view model, the
                // uri and the lambda's parameter.
                ImportSettingsAction(this@SettingsViewModel, uri)(it)
            }.collect(uiState)
        }
    }

    /**
     * 将preferences文件夹中的文件移到preferencesRootDir中
     */
    internal fun tryTrimPreferences(preferencesRootDir:File){
        val rootDir = preferencesRootDir.resolve("preferences")
        // With no nested preferences folder, there is nothing to move.
        if (!rootDir.exists()) return
        rootDir.children().forEach { file ->
            val child = file.name
            // The name is kept, so preferences/a.xml becomes a.xml directly under
            // preferencesRootDir.
            file.renameTo(preferencesRootDir.resolve(child))
        }
    }

    fun clearCompileCache(){
        // The deletion runs on IO, and the Toast then shows back on Main.
        viewModelScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO){
                SpireManager.instance.clearCompileCache()
            }
            Toast.makeText(getApplication<Application>(), "清除成功", Toast.LENGTH_SHORT).show()
        }
    }
}
