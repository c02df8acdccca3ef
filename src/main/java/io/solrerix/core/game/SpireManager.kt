/*
 * Lays out the app's directories for runtime dexes, compile inputs, mods, game files, caches and
 * preferences, and refreshes the bundled assets into them. The singleton is created lazily from
 * the application context, which init must set first, because Runtime, Work and workDir all read
 * appContext. Construction runs initResources. It re-extracts asset folders using the result of
 * comparing the saved resources version with the app version, then records the new version. The
 * clear methods delete generated or user files, run the extraction again, and then notify the mods
 * or settings managers.
 */
package io.solrerix.core.game

import android.content.Context
import io.solrerix.core.utils.checkFileExist
import io.solrerix.core.utils.children
import io.solrerix.core.utils.extractAssetsDir
import me.lwb.logger.Logger
import java.io.File
import kotlin.io.deleteRecursively

class SpireManager private constructor(val context: Context) {
    private val logger = Logger.get(SpireManager::class.simpleName!!)

    val resCache: File = cacheDir("res")
    val transformCache: File = cacheDir("transform")

    private fun cacheDir(name: String): File {
        val cacheDir = File(context.externalCacheDir, name)
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        return cacheDir
    }

    /**
     * Paths are computed when the object is first accessed, so appContext must already be set by
     * then.
     */
    object Runtime {
        val runtimeDir = File(appContext.filesDir, "runtime")

        val runtimeCoreDir = File(runtimeDir, "core")


        val desktopAndroidPatchesDex = File(runtimeCoreDir, "androidpatches.dex")
        val corePatchesDex = File(runtimeCoreDir, "corepatches.dex")
        val desktopDex = File(runtimeCoreDir, "desktop-1.0.dex")
        val modPatchesDex = File(runtimeDir, "modpatches.dex")

        internal val modsDexesDir = File(runtimeDir, "mods")

        private val modsPrebuildDexesDir = File(runtimeDir, "prebuild")
        val baseModDex = File(modsPrebuildDexesDir, "BaseMod.dex")
        fun modDexes() = modsDexesDir.children().filter { it.name.endsWith(".dex") }
        fun prebuildModDexes() = modsPrebuildDexesDir.children().filter { it.name.endsWith(".dex") }


    }

    object Work {
        val compileDir: File = workDir("compile")
        val corepatchesJar = File(compileDir, "corepatches.jar")
        val desktopJar = File(compileDir, "desktop-1.0.jar")
        val jreJar = File(compileDir, "jre.jar")
        val kotlinJar = File(compileDir, "kotlin.jar")
        val modTheSpireJar = File(compileDir, "ModTheSpire.jar")

        internal val modsDir = workDir("mods")
        fun mods() = modsDir.children()

        val gameDir = workDir("game")
    }

    val resourcesVersionFile = File(appContext.filesDir, "resources.version")

    private fun initResources() {
        val version = ResourcesVersion.load(context, resourcesVersionFile)
        val versionOverdate = version.overdate
        logger.debug { "initResources versionOverdate=$versionOverdate" }
        // The runtime, compile and mods folders receive the staleness flag, while preferences
        // always receive false. Only the first three therefore depend on the version check.
        context.extractAssetsDir("mts/runtime", Runtime.runtimeDir, versionOverdate)
        context.extractAssetsDir("mts/compile", Work.compileDir, versionOverdate)
        context.extractAssetsDir("mts/mods", Work.modsDir, versionOverdate)
        context.extractAssetsDir("mts/preferences", preferencesDir, false)
        // The version is written only after every extraction returns, so an exception during
        // extraction leaves the old version on disk, and the next start sees it as stale again.
        version.update(resourcesVersionFile)

    }


    fun newGameCompiler() = GameCompiler(this)
    fun newGameImporter() = GameImporter(this)
    fun stsJarPath() = Work.desktopJar.checkFileExist().path
    fun corePatchesJarPath() = Work.corepatchesJar.checkFileExist().path

    /**
     * The selected mods come first and the game jar is always appended last.
     */
    fun resources() = modsManager.getSelectedMods() + listOf(Work.desktopJar)

    val runtime = Runtime

    val work = Work

    val preferencesDir = File(context.filesDir, "preferences")
    val preferencesBakDir = File(context.filesDir, "preferences_bak")


    val gameRuntime by lazy { GameRuntime(this) }

    val modsManager by lazy { ModsManager(this) }

    val settings by lazy { GameSettingsManager(this) }

    // runs after all properties above are initialized
    init {
        initResources()
    }

    companion object {

        /**
         * Created on first access. Accessing it before init has set appContext throws, because the
         * lateinit property is still uninitialized.
         */
        @JvmStatic
        val instance: SpireManager by lazy { SpireManager(appContext) }

        @JvmStatic
        lateinit var appContext: Context
            private set

        fun init(context: Context) {
            // Stores the application context, whose lifetime matches the process, rather than the
            // context that was passed in.
            appContext = context.applicationContext
        }

        private fun workDir(name: String): File {
            // getExternalFilesDir returns null when external storage is unavailable, so the
            // directory falls back to the same name under internal filesDir.
            val externalFilesDir = appContext.getExternalFilesDir(name) ?: File(appContext.filesDir, name)
            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdirs()
            }
            return externalFilesDir
        }
    }

    fun clearCompileCache() {
        // Removes the generated mod dexes and the mod patch dex. initResources then runs again
        // with the same version check before the mods manager is notified.
        Runtime.modsDexesDir.deleteRecursively()
        Runtime.modPatchesDex.deleteRecursively()
        initResources()
        modsManager.notifyModsUpdate()
    }


    fun clearPreferences() {
        // After deletion, initResources extracts the bundled preferences folder again before
        // settings are told about the change.
        preferencesDir.deleteRecursively()
        initResources()
        settings.notifyPreferencesChange()
    }

    fun reloadPreferences() {
        settings.notifyPreferencesChange()
    }


}
