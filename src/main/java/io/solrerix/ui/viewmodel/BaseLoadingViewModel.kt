/*
 * Base view model for loading screens. It copies its own logger output into a Compose state list
 * for display and exposes a UiState flow that starts at Idle.
 */
package io.solrerix.ui.viewmodel

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.solrerix.ui.data.UiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import me.lwb.logger.Logger
import me.lwb.logger.logAlso

open class BaseLoadingViewModel(application: Application) : AndroidViewModel (application) {
    /**
     * Tagged with the runtime subclass name, such as GameStartingViewModel, and not with this base
     * class name; each message is also added to logs together with any stack trace.
     */
    internal val logger = Logger.get(this::class.java.simpleName).apply {
        logPrinter = logPrinter.logAlso { level, tag, message, throwable ->
            appendLog(message.toString() + throwable?.stackTraceToString().orEmpty())
        }
    }

    val uiState = MutableStateFlow<UiState>(UiState.Idle)
    val logs: SnapshotStateList<String> = mutableStateListOf<String>()

    private fun appendLog(line: String?) {
        // The snapshot list is changed only on the main thread; calls from other threads post the
        // add to Dispatchers.Main.
        if (Looper.getMainLooper().isCurrentThread) {
            logs.add(line ?: "")
        } else {
            viewModelScope.launch(Dispatchers.Main) {
                logs.add(line ?: "")
            }
        }
    }

    fun clearLogs() {
        logs.clear()
    }

    fun cancelAction() {
        uiState.value = UiState.Idle
    }
}
