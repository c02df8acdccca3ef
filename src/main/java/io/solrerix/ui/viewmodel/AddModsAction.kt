/*
 * Imports a batch of mod files one at a time through the mods manager, counting successes and
 * keeping the last failure. The action ends as an error if none succeeded, or as complete with
 * success and failure counts otherwise.
 */
package io.solrerix.ui.viewmodel

import android.net.Uri
import io.solrerix.ui.utils.ActionRunScope

class AddModsAction(
    private val model: ModManagerViewModel,
    private val uris: List<Uri>
) {
    suspend operator fun invoke(scope: ActionRunScope) {
        model.logger.debug { "Adding mod $uris" }
        val modCount = uris.size
        var successCount = 0
        var lastError: Throwable? = null
        scope.setProgress(0, "正在导入 $modCount 个模组")
        for ((current, uri) in uris.withIndex()) {
            // Progress is the share already processed: for 3 uris, index 1 gives 1*100/3 = 33.
            scope.setProgress(current * 100 / modCount, "导入中 (${current + 1}/$modCount)")
            runCatching {
                // Per-mod progress is not reported
                model.modsManager.addMod(uri) { }
            }.onFailure {
                lastError = it
                model.logger.warning { "Add mod $uri fail:${it}" }
            }.onSuccess {
                successCount ++
                model.logger.info { "Add mod succeed:${it}" }
            }
        }
        if(successCount == 0){
            scope.setProgress(100)
            // lastError is null only when uris is empty, so a generic exception stands in then.
            scope.setError(lastError ?: Exception("Import fail"), "导入Mod失败，mod可能不完整，或者不兼容")
        } else {
            scope.setComplete("导入完成，${successCount} 个成功 ${modCount - successCount} 个失败")
        }
    }
}
