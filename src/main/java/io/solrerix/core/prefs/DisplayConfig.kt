/*
 * Reads and writes the display settings file as six newline-separated values: width, height, max
 * FPS, fullscreen, wFS and vsync.
 */
package io.solrerix.core.prefs

import me.lwb.logger.Logger
import java.io.File

data class DisplayConfig(
    val width: Int,
    val height: Int,
    val maxFPS: Int,
    val isFullscreen: Boolean,
    val wFS: Boolean,
    val isVsync: Boolean
) {
    companion object {
        const val DISPLAY_CONFIG_LOC = "info.displayconfig"
        private val logger = Logger.get(DisplayConfig::class.java.name)
        fun readConfig(file: File): DisplayConfig? {
            if (!file.exists()) {
                return null
            }
            val lines = file.readLines()
            // A file with fewer than four lines yields null. A four-line file holding 1920, 1080,
            // 60 and true reads wFS and isVsync as false.
            if (lines.size < 4) {
                return null
            }

            // Entries that cannot be parsed fall back to 1280, 720, 60 or false.
            // toBooleanStrictOrNull accepts only lowercase true or false, so True becomes false.
            return DisplayConfig(
                width = lines.getOrNull(0)?.trim()?.toIntOrNull() ?: 1280,
                height = lines.getOrNull(1)?.trim()?.toIntOrNull() ?: 720,
                maxFPS = lines.getOrNull(2)?.trim()?.toIntOrNull() ?: 60,
                isFullscreen = lines.getOrNull(3)?.trim()?.toBooleanStrictOrNull() ?: false,
                wFS = lines.getOrNull(4)?.trim()?.toBooleanStrictOrNull() ?: false,
                isVsync = lines.getOrNull(5)?.trim()?.toBooleanStrictOrNull() ?: false,
            )
        }
    }

    fun write(file: File) {
        // Writes the values in the order readConfig parses them, with no trailing newline.
        val s = listOf(width, height, maxFPS, isFullscreen, wFS, isVsync).joinToString("\n")

        file.writeText(s)
    }
}
