/*
 * Replaces the installed-mod state with the manager's current mods, pairing each mod with its own
 * Idle state flow.
 */
package io.solrerix.ui.viewmodel

import io.solrerix.ui.data.UiState
import io.solrerix.ui.utils.ActionRunScope
import kotlinx.coroutines.flow.MutableStateFlow

class LoadInstalledModsAction(private val model: ModManagerViewModel){
    suspend operator fun invoke(scope: ActionRunScope){
        scope.setProgress(-1, "正在加载模组")
        // states holds one flow per mod, at the same index as mods.
        model.installedModsState.value = ModManagerViewModel.StoredModsState(
            mods = model.modsManager.getAllMods(),
            states = model.modsManager.getAllMods().map { MutableStateFlow<UiState>(UiState.Idle) }
        )
        scope.setCompleteThenIdle()
    }
}
