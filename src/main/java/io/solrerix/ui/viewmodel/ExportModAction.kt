/*
 * Copies an installed mod's file to a caller-chosen content URI, then shows success for one second
 * before going idle.
 */
package io.solrerix.ui.viewmodel

import android.app.Application
import android.net.Uri
import io.solrerix.ui.utils.ActionRunScope

class ExportModAction(
    private val model: ModManagerViewModel,
    private val uri: Uri,
    private val exportIndex: Int
) {
    suspend operator fun invoke(scope: ActionRunScope) {
        scope.setProgress(-1, "导出中")
        model.getApplication<Application>().contentResolver.openOutputStream(uri)?.use { outputStream ->
            model.installedModsState.value.mods[exportIndex].file.inputStream().use {
                it.copyTo(outputStream)
            }
        }
        scope.setCompleteThenIdle("导出成功", 1000)
    }
}
