/*
 * Turns a JSON object of store entries into StoredModInfo records keyed by that object's own keys.
 * Each record holds a url, a Steam ID and a ModInfo decoded through Gson from the entry's info
 * object.
 */
package io.solrerix.ui.data

import com.evacipated.cardcrawl.modthespire.ModInfo
import com.google.gson.reflect.TypeToken
import io.solrerix.ui.utils.Json
import me.lwb.logger.Logger
import org.json.JSONObject
import java.lang.reflect.Type

data class StoredModInfo(
    val url: String?,
    val steamId: String?,
    val info: ModInfo,
) {
    val modid: String get() = info.ID

    companion object {
        private val logger = Logger.get("StoredModInfo")

        fun parse(string: String): Map<String, StoredModInfo> {
            val obj = JSONObject(string)
            return obj.keys().asSequence().associateWith { id ->
                logger.debug { "Parsing $id " }
                val item = obj.getJSONObject(id)
                // optString yields an empty string, not null, when the field is absent, so parse
                // never stores null here.
                val url = item.optString("url")
                val steamId = item.optString("steamId")
                // A missing or non-object info field makes getJSONObject throw, which aborts the
                // whole parse.
                val infoJson = item.getJSONObject("info").toString()
                val type: Type = object : TypeToken<ModInfo>() {}.type
                val info = Json.fromJson<ModInfo>(infoJson, type)
                StoredModInfo(url, steamId, info)
            }
        }
    }
}
