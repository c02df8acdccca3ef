/*
 * Builds the mod patch dex for SpireManager's runtime. startCompile clears the previous dex and
 * jar and rewrites each selected mod jar with ClassTransformUtils. It converts those jars to dex
 * with Jar2Dex and builds a class loader over the core, base-mod, desktop and mod dexes.
 * Loader.createPatch then produces a patched jar, which is converted to the result dex. Progress
 * goes through Loader.progress to the listener set beforehand, and log output is also forwarded to
 * an optional extra logger held weakly.
 */
package io.solrerix.core.game

import com.evacipated.cardcrawl.modthespire.Loader
import com.evacipated.cardcrawl.modthespire.ex.ExClassUtils
import com.evacipated.cardcrawl.modthespire.ex.ExReflection
import com.evacipated.cardcrawl.modthespire.ex.LoaderStep
import com.evacipated.cardcrawl.modthespire.ex.ProgressPublish
import io.solrerix.core.impl.AndroidExReflection
import io.solrerix.core.impl.AndroidLoaderAdapter
import io.solrerix.core.utils.Jar2Dex
import java.io.File
import java.lang.ref.WeakReference
import kotlin.system.measureTimeMillis
import me.lwb.logger.Logger
import me.lwb.logger.logAlso

class GameCompiler(
    val spire: SpireManager,
) : AutoCloseable {
    /**
     * The forwarding printer reads extraLoggerRef at each log call, so a logger set later is
     * picked up, and nothing is forwarded once that logger has been collected.
     */
    private val logger = Logger.get("GameCompiler").also { logger ->
        // 日志同时转发给额外的 logger
        logger.logPrinter = logger.logPrinter.logAlso { level, tag, msg, e ->
            extraLoggerRef?.get()?.log(level, msg, e)
        }
    }
    private val jar2Dex = Jar2Dex(spire, logger).also { it.releaseMode = false }

    private var listener: ProgressPublish.Listener? = null

    /**
     * Registers the Android reflection implementation with ExReflection as global state each time
     * a GameCompiler is constructed, before any compile runs.
     */
    init {
        ExReflection.setInstance(AndroidExReflection())
    }

    private var extraLoggerRef: WeakReference<Logger>? = null

    /**
     * A null logger leaves any previously set extra logger in place rather than clearing it.
     */
    fun setExtraLogger(logger: Logger?) {
        if (logger == null){
            return
        }
        this.extraLoggerRef = WeakReference(logger)
    }

    /**
     * Runs the whole pipeline synchronously on the calling thread, and exceptions from any step
     * propagate to the caller.
     */
    fun startCompile(selectedMods: List<ModBean>) {
        val modIds = selectedMods.map { it.modid }
        logger.d("compile start,mods=$modIds")

        // Path
        val resultFile = spire.runtime.modPatchesDex
        // Old outputs are removed first, so with no mods selected the call ends with neither file
        // present.
        if (resultFile.exists()) {
            resultFile.setWritable(true)
            resultFile.delete()
        }
        // Example: a result path ending patches.dex gives patches.jar beside it; replace acts on
        // every ".dex" in the path, not just the extension.
        val patchedJar = resultFile.path.replace(".dex", ".jar").let(::File)
        if (patchedJar.exists()) {
            patchedJar.delete()
        }

        if (selectedMods.isEmpty()) {
            logger.warn { "No mods selected" }
            return
        }

        // Mts Forced OPTIONS
        Loader.OPTION_BUST_ENUMS = false

        // Loader holds static state, so it is reset and the current listener reattached on every
        // compile; a listener never set is passed on as null.
        Loader.reset()
        Loader.progress.setListener(listener)

        // transform
        Loader.progress.step = LoaderStep.TRANSFORM_MODS
        spire.modsManager.clearModDexes()
        logger.verbose { "Start jar2dex for mods" }
        val originModJars = selectedMods.map { it.file }

        // Progress is reported before each jar is processed, so it runs 0, 1/n … (n-1)/n; with 4
        // mods the last value reported is 0.75.
        val modJars = transformClass(originModJars) { i ->
            Loader.progress.stepProgress = i.toFloat() / originModJars.size
        }
        // convert
        Loader.progress.step = LoaderStep.CONVERT_MODS
        val modDexFiles = jar2Dex.convert(modJars) { i ->
            Loader.progress.stepProgress = i.toFloat() / originModJars.size
        }
        logger.d("Mod dex list = $modDexFiles")
        // create classloader
        val classLoader = MtsClassLoaderBuilder(spire).apply {
            append(spire.runtime.corePatchesDex)
            append(spire.runtime.baseModDex)
            append(spire.runtime.desktopDex)
            append(modDexFiles)
        }.build()
        ExClassUtils.setResourceClassLoader(classLoader)

        // createPatch
        val loaderAdapter = AndroidLoaderAdapter(spire, classLoader)

        logger.v("creating patched.jar")

        // All installed mods are passed alongside the selected jars, and the selected ones are the
        // untransformed originals, not the rewritten copies.
        Loader.createPatch(
            loaderAdapter,
            spire.modsManager.getAllMods().map { it.file }.toTypedArray(),
            originModJars.toTypedArray(),
            spire.stsJarPath(),
            spire.corePatchesJarPath(),
            patchedJar.path,
        )

        // Patch to dex
        logger.verbose { "Start jar2dex for patched.jar" }
        Loader.progress.step = LoaderStep.CONVERT_PATCH
        // The patched jar is converted straight into resultFile, the path cleared at the start of
        // this method.
        jar2Dex.convert(patchedJar, resultFile)

        logger.verbose { "Compile done" }
        // The adapter is closed before complete() is published, so listeners see completion only
        // after that cleanup.
        loaderAdapter.close()
        Loader.progress.complete()
    }

    private fun transformClass(
        modJars: List<File>,
        onProgress: (i: Int) -> Unit,
    ): List<File> {
        // The cache is wiped on every run, so no transformed jar survives from an earlier compile;
        // mkdirs then recreates the empty directory.
        spire.transformCache.deleteRecursively()
        if (!spire.transformCache.exists()) {
            spire.transformCache.mkdirs()
        }
        // Example: ModA.jar maps to ModA-transformed.jar inside the transform cache.
        val outputs = modJars.map { inputFile ->
            File(spire.transformCache, inputFile.name.replace(".jar", "-transformed.jar"))
        }

        modJars.forEachIndexed { i, inputFile ->
            onProgress(i)
            val output = outputs[i]
            val costTime = measureTimeMillis {
                ClassTransformUtils.processJar(inputFile.path, output.path)
            }
            logger.debug { "transform($inputFile -> $output) cost $costTime ms" }
        }
        return outputs
    }


    /**
     * Takes effect on the next startCompile, which attaches it to Loader.progress.
     */
    fun setProgressListener(listener: ProgressPublish.Listener) {
        this.listener = listener
    }

    /**
     * Empty: closing releases nothing, and the compiler stays usable afterwards.
     */
    override fun close() {
    }
}
