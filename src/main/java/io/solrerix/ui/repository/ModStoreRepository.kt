/*
 * Fetches the remote mod store manifest with a GET request and parses its text into StoredModInfo
 * entries keyed by string.
 */
package io.solrerix.ui.repository

import io.solrerix.ui.data.Config
import io.solrerix.ui.data.StoredModInfo
import io.solrerix.ui.utils.NetManager
import me.lwb.logger.Logger

class ModStoreRepository {
    private val logger = Logger.get("ModStoreRepository")

    fun loadModList(): Map<String, StoredModInfo> {
        logger.debug { "loadModList" }
        // use closes the response body once parsing returns or throws.
        NetManager.request {
            get()
            url(Config.REMOTE_MOD_STORE_MANIFEST_URL)
        }.body.use { body ->
            return StoredModInfo.parse(body.string())
        }
    }
}
