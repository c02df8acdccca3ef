/*
 * Compares the version name saved in a resources version file with the app's current version name.
 * Callers use the result to decide whether extracted resources are stale, then call update to
 * record the current version once they are refreshed.
 */
package io.solrerix.core.game

import android.content.Context
import io.solrerix.ui.utils.VersionUtils
import me.lwb.logger.Logger
import java.io.File
import kotlin.io.readText
import kotlin.io.writeText

class ResourcesVersion(private val exist: String, private val current: String) {

    companion object {

        fun load(context: Context, resourcesVersionFile: File): ResourcesVersion {
            val current = VersionUtils.getVerName(context).trim()
            return if (!resourcesVersionFile.exists()) {
                // first
                ResourcesVersion("", current)
            } else {
                ResourcesVersion(resourcesVersionFile.readText().trim(), current)
            }

        }

        private val logger = Logger.get(ResourcesVersion::class.simpleName!!)
    }

    /**
     * Both values are trimmed in load, so a trailing newline or spaces in the file do not by
     * themselves make the resources count as stale.
     */
    val overdate get() = exist != current

    fun update(resourcesVersionFile: File) {
        if (overdate) {
            // update resources.version
            logger.debug { "update resourcesVersion $exist -> $current" }
            resourcesVersionFile.writeText(current)

        }
    }

}
