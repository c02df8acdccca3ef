/*
 * Compiles the selected mods with progress fed to the scope, then saves that selection, refreshes
 * the mod caches and marks the patch valid.
 */
package io.solrerix.ui.viewmodel

import io.solrerix.ui.utils.ActionRunScope
import io.solrerix.ui.utils.report.ReportManager

fun compileModsInScope(scope: ActionRunScope, model: ModsViewModel) {

    // 报告编译错误
    scope.onError {
        ReportManager.reportCompileError(it, false)
    }

    scope.setProgress(-1)

    val checkedMods = model.allMods.value.filter { it.selected }

    val compiler = model.spire.newGameCompiler()
    compiler.setProgressListener(scope)
    compiler.setExtraLogger(model.logger)
    compiler.startCompile(checkedMods)

    // Reached only if startCompile returns normally, so a failed compile leaves the saved
    // selection and patch flag unchanged.
    model.modsManager.setSelectedMods(checkedMods.map { it.file })
    model.modsManager.invalidateAllModsCache()
    model.modsManager.clearUnuseDexes()
    model.isPatchValid.value = true
}
