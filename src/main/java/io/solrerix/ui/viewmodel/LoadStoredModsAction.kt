package io.solrerix.ui.viewmodel

import android.app.Application
import io.solrerix.R
import io.solrerix.core.game.ModBean
import io.solrerix.ui.data.UiState
import io.solrerix.ui.utils.ActionRunScope
import kotlinx.coroutines.flow.MutableStateFlow

class LoadStoredModsAction(
    private val model: ModManagerViewModel
) {
    suspend operator fun invoke(scope: ActionRunScope){
        scope.setProgress(-1, model.getApplication<Application>().getString(R.string.loading_mods_store))
        // Keep stored mods that are not installed or whose installed version differs
        val newOrUpdatedMods = model.repository.loadModList().entries
            .mapNotNull{
                val installedMod = model.modsManager.getMod(it.value.modid)
                // A null installedMod yields a null version, which never equals the string, so these
                // entries stay.
                if(installedMod?.version == it.value.info.ModVersion.toString())
                    null
                else
                    it
            }
        // Bean indexes follow positions in the filtered list, matching the state flow at each
        // index.
        model.storedModsState.value = ModManagerViewModel.StoredModsState(
            mods = newOrUpdatedMods.mapIndexed{ index, entry -> ModBean.fromStoredInfo(index, entry.value)},
            states = newOrUpdatedMods.map{ MutableStateFlow<UiState>(UiState.Idle) }
        )
        scope.setCompleteThenIdle()
    }
}
