/*
 * Copies a game jar chosen through a content Uri into the work directory's desktop jar, then
 * converts that jar to the runtime dex, publishing progress as two steps, IMPORT then DEX. The
 * copy drops every entry under META-INF and every .so, .dll or .dylib file, and it is rejected
 * unless a build.properties entry was seen. check() treats the import as already done only when
 * both output files exist and the jar opens with the expected example entry. If the dex conversion
 * fails, both outputs are deleted so that the next check() fails and the import starts over.
 */
package io.solrerix.core.game

import android.net.Uri
import android.os.SystemClock

import com.evacipated.cardcrawl.modthespire.ex.ProgressPublish

import io.solrerix.core.utils.Jar2Dex
import io.solrerix.core.utils.ProgressStepAdapter

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

import me.lwb.logger.Logger

class GameImporter(private val spire: SpireManager) {
    private val logger = Logger.get("GameImporter")
    /**
     * Progress is reported against the steps of ImportStepAdapter, and a listener can be attached
     * through setProgressListener.
     */
    private val publish = ProgressPublish(ImportStepAdapter::class.java)

    /**
     * Both steps carry the same weight of 10.
     */
    enum class ImportStepAdapter(private val _weight: Float, override val message: String) : ProgressStepAdapter {
        IMPORT(10f, "导入中"),
        DEX(10f, "Dex 转化中，请耐心等待...");

        override val weight: Float
            get() = _weight
    }

    fun setProgressListener(listener: ProgressPublish.Listener) {
        publish.setListener(listener)
    }

    /**
     * A jar that exists but cannot be opened as a zip counts as incomplete. The exception is
     * logged and false is returned rather than thrown.
     */
    fun check(): Boolean {
        if (!spire.work.desktopJar.exists()) return false
        if (!spire.runtime.desktopDex.exists()) return false
        try {
            // A complete desktop.jar ships this example file
            ZipFile(spire.work.desktopJar).use { jarFile ->
                if (jarFile.getEntry("twitchconfig.txt.example") == null)
                    return false
            }
        } catch (e: Exception) {
            logger.w("Check desktop.jar error '${spire.work.desktopJar}':${e}")
            return false
        }

        return true
    }

    private fun importJar(ins: InputStream, outputZip: File) {
        logger.d { "importJar ${ins.available()}" }

        var lastProgressTime = SystemClock.uptimeMillis()
        // The total for the progress ratio is whatever the stream reports as available before
        // reading starts.
        val originalSize = ins.available().toLong()
        var hasBuildFile = false

        ZipInputStream(ins.buffered())
            .use { zipInput ->
                var totalRead = 0L
                ZipOutputStream(FileOutputStream(outputZip).buffered())
                    .use { zipOutput ->
                        sequence { while (true) yield(zipInput.nextEntry ?: break) }
                            .forEach { zipEntry ->
                                val name = zipEntry.name
                                totalRead += zipEntry.compressedSize
                                val currentTime = SystemClock.uptimeMillis()
                                // Progress is published at most once every 3 seconds. For example,
                                // 5,000,000 compressed bytes seen out of 20,000,000 available
                                // gives 0.25.
                                if (currentTime - lastProgressTime > 3000) {
                                    publish.setStepProgress((totalRead.toDouble() / originalSize).toFloat())
                                    lastProgressTime = currentTime
                                }
                                // Signatures and native libraries are dropped from the copy
                                when {
                                    name.startsWith("META-INF") -> {
                                        logger.v { "Removing $name" }
                                        // Skips the rest of this entry's data without writing
                                        // anything to the output.
                                        zipInput.closeEntry()
                                    }
                                    name.endsWith(".so") || name.endsWith(".dll") || name.endsWith(".dylib") -> {
                                        logger.v { "Removing $name" }
                                        zipInput.closeEntry()
                                    }
                                    else -> {
                                        if (name == "build.properties") {
                                            hasBuildFile = true
                                        }
                                        // Only the name is carried over. Other fields of the
                                        // source entry are not copied, so the output entry gets
                                        // ZipOutputStream's default method.
                                        zipOutput.putNextEntry(ZipEntry(name))
                                        // Directory entries are written with no data.
                                        if (!zipEntry.isDirectory) {
                                            zipInput.copyTo(zipOutput, 4096)
                                        }
                                        zipOutput.closeEntry()
                                        zipInput.closeEntry()
                                    }
                                }
                            }
                    }
            }

        // The output file is deleted before the check throws, so a rejected jar does not satisfy
        // the exists() test in check().
        if (!hasBuildFile) {
            outputZip.delete()
        }
        check(hasBuildFile) { "Invalid desktop.jar" }
    }

    /**
     * Returns at once if check() already passes. If the resolver returns a null stream, the copy
     * is skipped and the flow goes on to the DEX step.
     */
    fun `import`(uri: Uri) {
        if (check()) {
            logger.v { "Already importer" }
            return
        }

        publish.setStep(ImportStepAdapter.IMPORT)

        val desktopJar = spire.work.desktopJar
        spire.context.contentResolver.openInputStream(uri)
                ?.use {
                    importJar(it, desktopJar)
                }

        try {
            publish.setStep(ImportStepAdapter.DEX)
            val dexConverter = Jar2Dex(spire, logger)
            dexConverter.releaseMode = true
            dexConverter.convert(desktopJar, spire.runtime.desktopDex)
        } catch (e: Exception) {
            e.printStackTrace()
            // Deleting both files makes check() fail, so a later call runs the whole import again.
            // The original exception is rethrown.
            desktopJar.delete()
            spire.runtime.desktopDex.delete()
            throw e
        }
    }

}
