/*
 * Reloads the installed mods every time the collected flow emits.
 */
package io.solrerix.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class ReloadInstalledModsCollector(
    private val model: ModManagerViewModel
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        model.loadInstalledMods()
    }
}
