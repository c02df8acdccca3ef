/*
 * Checks dex files by opening them with DexFile and manages an entry named oat beside them. Both
 * checks make the file read-only, then open and close it; ensureDexAvailable rethrows unexpected
 * failures, while checkDexNotEmpty turns every failure into false. setOatEnable either removes a
 * plain oat file or puts one in each parent directory.
 */
package io.solrerix.core.utils

import dalvik.system.DexFile
import me.lwb.logger.Logger
import java.io.File
import java.io.IOException
import kotlin.system.measureTimeMillis

object DexUtils {
    private val logger = Logger.get("DexUtils")

    @Throws(IOException::class)
    fun ensureDexAvailable(dex: File): Boolean {
        try {
            measureTimeMillis {
                dex.setWritable(false)
                DexFile(dex).close()
            }.let { cost ->
                logger.d("Check dex '$dex cost $cost ms' ")
                return true
            }
        } catch (e: Exception) {
            // A failure without a message is rethrown; only a message containing 'Empty archive'
            // yields false.
            val message = e.message ?: throw e
            if (message.contains("Empty archive")) {
                logger.w("Fail to open empty dex '$dex',ignore")
                return false
            }
            throw e
        }
    }


    fun checkDexNotEmpty(dex: File): Boolean {
        try {
            if (!dex.exists()) {
                return false
            }
            measureTimeMillis {
                dex.setWritable(false)
                DexFile(dex).close()
            }.let { cost ->
                logger.d("Check dex '$dex cost $cost ms' ")
                return true
            }
        } catch (e: Exception) {
            val message = e.message
            if (message?.contains("Empty archive") == true) {
                logger.w("Fail to open empty dex '$dex',ignore")
            } else {
                logger.w("Invalid dex", e)
            }
            return false
        }
    }



    fun setOatEnable(paths: ArrayList<String>, enable: Boolean) {
        // Paths in one directory collapse to one entry, e.g. /a/x.dex and /a/y.dex both touch
        // /a/oat.
        paths.mapNotNull { File(it).parentFile }
            .distinct()
            .map { File(it, "oat") }
            .forEach { setOatEnable(it, enable) }
    }

    private fun setOatEnable(oatFile: File, enable: Boolean) {
        if (enable) {
            if (oatFile.exists() && oatFile.isFile) {
                oatFile.delete()
            }
        } else {
            if (oatFile.exists() && oatFile.isFile) {
                return
            }
            oatFile.deleteRecursively()
            oatFile.createNewFile()
        }
    }
}
