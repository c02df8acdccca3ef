/*
 * Restores saved game preferences from a zip the user picks. It unpacks the zip into the backup
 * directory and checks the player profile there. Only then does it swap that directory in for the
 * live preferences and reload them.
 */
package io.solrerix.ui.viewmodel

import android.app.Application
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.solrerix.core.game.SpireManager
import io.solrerix.ui.utils.ActionRunScope
import io.solrerix.ui.utils.ZipUtils

internal class ImportSettingsAction(
    private val model: SettingsViewModel,
    private val uri: Uri
) {
    suspend operator fun invoke(scope: ActionRunScope) {
        scope.setProgress(-1, "导入中")
        model.getApplication<Application>().contentResolver.openInputStream(uri).use {
            val prefDir = SpireManager.instance.preferencesDir
            val bakDir = SpireManager.instance.preferencesBakDir
            // it!! throws when the resolver returned no stream, so the action ends with an
            // exception before anything is unpacked.
            ZipUtils.decompress(it!!, bakDir.path)
            model.tryTrimPreferences(bakDir)
            // readText throws if the archive has no STSPlayer file, so such archives fail before
            // the live preferences are touched.
            val playerContent = bakDir.resolve("STSPlayer").readText()
            val type = object : TypeToken<Map<String, String>>() {}.type
            val map = Gson().fromJson<Map<String, String>>(playerContent, type)
            val alias = map["alias"]
            val name = map["name"]
            // A valid archive carries a player profile with both alias and name
            if (alias.isNullOrEmpty() || name.isNullOrEmpty()) {
                throw RuntimeException("无效存档")
            }
            // The old directory is removed first so that renameTo can move the backup into its
            // place.
            if (prefDir.exists()) {
                prefDir.deleteRecursively()
            }
            bakDir.renameTo(prefDir)
            SpireManager.instance.reloadPreferences()
            scope.setCompleteThenIdle("导入成功", 1000)
        }
    }
}
