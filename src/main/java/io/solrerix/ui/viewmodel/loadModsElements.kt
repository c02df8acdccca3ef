/*
 * Returns the mods manager's full mod list without any filtering.
 */
package io.solrerix.ui.viewmodel

import io.solrerix.core.game.ModBean

fun loadModsElements(model: ModsViewModel): List<ModBean> {
    return model.modsManager.getAllMods()
}
