package io.solrerix.core.prefs

import io.solrerix.ui.utils.Json
import io.solrerix.ui.utils.genericType
import io.solrerix.core.game.SpireManager
import java.io.File

/**
 * One of the game's preference files: a JSON map of strings.
 */
class Prefs(val file: File) {
    val data: MutableMap<String, String> =
        if (file.exists()) Json.fromJson<Map<String, String>?>(file.readText(), genericType<Map<String, String>>()).orEmpty().toMutableMap()
        else mutableMapOf()

    fun getString(key: String, default: String): String = data[key] ?: default

    fun flush() {
        file.parentFile?.mkdirs()
        file.writeText(Json.toJson(data))
    }
}

object SaveHelper {
    /**
     * The preference file [name] in the preferences folder of the game.
     */
    fun getPrefs(name: String): Prefs = Prefs(File(SpireManager.instance.preferencesDir, name))
}
