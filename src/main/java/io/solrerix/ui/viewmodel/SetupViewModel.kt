/*
 * Holds the UI state for importing a game from a chosen URI. start launches the import on the IO
 * dispatcher, and each value the wrapped action emits is pushed into state for the UI to observe.
 */
package io.solrerix.ui.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.solrerix.core.game.GameImporter
import io.solrerix.core.game.SpireManager
import io.solrerix.ui.data.UiState
import io.solrerix.ui.utils.runAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SetupViewModel(application: Application) : AndroidViewModel(application) {

    val spire by lazy { SpireManager.instance }
    val state: MutableStateFlow<UiState> = MutableStateFlow<UiState>(UiState.Idle)


    fun start(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            println("begin")
            val action = runAction {
                // The lambda's argument is registered as the importer's progress listener before
                // import runs.
                GameImporter(spire).apply { setProgressListener(it) }.import(uri)
            }
            action.collect(state)
        }
    }
}
