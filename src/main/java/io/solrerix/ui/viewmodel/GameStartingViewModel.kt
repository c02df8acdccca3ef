/*
 * Runs game startup on the IO dispatcher inside runAction. System output is redirected into this
 * view model's logger, and the runtime's progress and extra logging are wired to this screen. Then
 * initBasic, loadMods and loadGame run in that order, and the results are collected into uiState.
 */
package io.solrerix.ui.viewmodel

import android.app.Application
import io.solrerix.core.game.SpireManager
import io.solrerix.core.utils.SystemOutputRedirector
import io.solrerix.ui.utils.report.ReportManager
import io.solrerix.ui.utils.runAction
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GameStartingViewModel(application: Application) : BaseLoadingViewModel(application){
    fun startLoading() {
        viewModelScope.launch(Dispatchers.IO) {
            runAction {
                onError {
                    // manual is false, so start failures are reported only when automatic
                    // reporting is on.
                    ReportManager.reportGameStartError(it, false)
                }

                // 重定向系统输出
                SystemOutputRedirector(logger).use {
                    val runtime = SpireManager.instance.gameRuntime
                    runtime.setProgressListener(this@runAction)
                    runtime.setExtraLogger(logger)

                    try {
                        runtime.initBasic()
                        runtime.loadMods()
                        runtime.loadGame()
                    } finally {
                        // Runs even if a step throws, so the runtime stops writing to this logger.
                        runtime.setExtraLogger(null)
                    }
                }
            }.collect(uiState)
        }
    }
}
