/*
 * Downloads one stored mod. It takes the StoredModInfo from the ModBean tag and passes each
 * download progress value to the action scope with a localized label.
 */
package io.solrerix.ui.viewmodel

import android.app.Application
import io.solrerix.R
import io.solrerix.core.game.ModBean
import io.solrerix.ui.data.StoredModInfo
import io.solrerix.ui.utils.ActionRunScope
import kotlinx.coroutines.runInterruptible

class AddModAction(
    private val model: ModManagerViewModel,
    private val modBean: ModBean
) {
    suspend operator fun invoke(scope: ActionRunScope) {
        scope.setProgress(0, model.getApplication<Application>().getString(R.string.loading_mod_download_info))
        // Cancelling the action interrupts the blocking download. A tag that is not a
        // StoredModInfo throws a ClassCastException.
        runInterruptible {
            val info = modBean.tag as StoredModInfo
            model.downloadMod(info) { progress ->
                scope.setProgress(progress, model.getApplication<Application>().getString(R.string.downloading_mod))
            }
        }
    }
}
