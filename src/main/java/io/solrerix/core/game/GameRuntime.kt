/*
 * Builds one DexClassLoader from the patch dexes, mod dexes, game dex and resource paths when the
 * object is constructed, then drives mod loading and game start through it. initBasic resets the
 * shared Loader and hands it the stored progress listener, so setProgressListener must be called
 * before initBasic for Loader progress to reach that listener. loadMods sets static config values
 * through reflection and registers the Android reflection and resource hooks before calling
 * Loader.loadMods. loadGame sets further statics and builds the game object by reflection as a
 * libGDX ApplicationListener, kept in gameApplication. Every log line is also sent to an optional,
 * weakly held extra logger.
 */
package io.solrerix.core.game

import com.badlogic.gdx.ApplicationListener
import com.evacipated.cardcrawl.modthespire.Loader
import com.evacipated.cardcrawl.modthespire.ex.ExClassUtils
import com.evacipated.cardcrawl.modthespire.ex.ExReflection
import com.evacipated.cardcrawl.modthespire.ex.LoaderStep
import com.evacipated.cardcrawl.modthespire.ex.ProgressPublish

import dalvik.system.DexClassLoader

import io.solrerix.core.impl.AndroidExReflection
import io.solrerix.core.impl.AndroidLoaderAdapter
import io.solrerix.core.utils.reflect
import io.solrerix.ui.utils.VersionUtils

import java.lang.ref.WeakReference

import me.lwb.logger.Logger
import me.lwb.logger.logAlso

class GameRuntime(val spire: SpireManager) {
    private val logger = Logger.get("GameRunner")
    /**
     * The runtime holds the extra logger weakly, so it does not keep that logger alive. Once the
     * logger is collected, mirrored lines are silently dropped.
     */
    private var extraLoggerRef: WeakReference<Logger>? = null
    private var listener: ProgressPublish.Listener? = null
    /**
     * Stays null until loadGame's reflective construction succeeds.
     */
    var gameApplication: ApplicationListener? = null
        private set
    val classLoader: DexClassLoader

    init {
        // Mirror every log line to the optional extra logger
        logger.logPrinter = logger.logPrinter.logAlso { level, _, msg, e ->
            extraLoggerRef?.get()?.log(level, msg, e)
        }
        classLoader = createClassLoader()
    }

    fun setProgressListener(listener: ProgressPublish.Listener) {
        this.listener = listener
    }

    fun setExtraLogger(logger: Logger?) {
        // Passing null keeps any previously set extra logger.
        if (logger == null) return
        extraLoggerRef = WeakReference(logger)
    }

    private fun createClassLoader(): DexClassLoader {
        // Dexes are appended in this order: android patches, optional mod patches, core patches,
        // mod dexes, prebuilt mod dexes, and the game dex last. Only modPatchesDex is skipped when
        // its file is missing.
        val loader = MtsClassLoaderBuilder(spire).apply {
            append(spire.runtime.desktopAndroidPatchesDex)
            if (spire.runtime.modPatchesDex.exists())
                append(spire.runtime.modPatchesDex)
            append(spire.runtime.corePatchesDex)
            append(spire.runtime.modDexes())
            append(spire.runtime.prebuildModDexes())
            append(spire.runtime.desktopDex)
            for (file in spire.resources()) {
                addResource(file.path)
            }
        }
        return loader.build()
    }

    fun initBasic() {
        Loader.reset()
        // The listener may still be null here if setProgressListener was not called.
        Loader.progress.setListener(listener)
    }

    fun loadMods() {
        logger.d { "Setting mods config" }
        classLoader.reflect {
            // Mods read and write their config under the game directory.
            setStatic("com.evacipated.cardcrawl.modthespire.lib.ConfigUtils", "CONFIG_DIR", spire.work.gameDir.path)
            setStatic("basemod.patches.whatmod.WhatMod", "enabled", false)
        }

        logger.d { "Loading mods" }
        Loader.MTS_ANDROID_VERSION = VersionUtils.getVerName(spire.context)
        Loader.progress.setStep(LoaderStep.CONVERT_MODS)

        // These hooks are installed before Loader.loadMods so that it works against the Android
        // reflection and the combined class loader.
        ExReflection.setInstance(AndroidExReflection())
        ExClassUtils.setResourceClassLoader(classLoader)

        val loaderAdapter = AndroidLoaderAdapter(spire, classLoader)
        val mods = spire.modsManager.getSelectedMods()
        // Every known mod file is passed as available, and the selected subset is passed
        // separately.
        val availableMods = spire.modsManager.getAllMods().map(ModBean::file)
        logger.d { "mods=$mods" }
        Loader.loadMods(loaderAdapter, availableMods.toTypedArray(), mods.toTypedArray(), spire.stsJarPath(), spire.corePatchesJarPath())

        // Not reached if loadMods throws.
        Loader.progress.complete()
    }

    fun loadGame() {
        logger.d { "Setting game config" }
        classLoader.reflect {
            setStatic("org.apache.logging.log4j.util.PrivateSecurityManagerStackTraceUtil", "SECURITY_MANAGER", null)
            setStatic("com.megacrit.cardcrawl.core.DisplayConfig", "configDir", spire.work.gameDir)
            val isMobile = getStatic("com.megacrit.cardcrawl.core.Settings", "isMobile")
            logger.d { "isMobile=${isMobile}" }
        }

        logger.d { "Creating gdx application" }
        // The constructor is looked up by its single String parameter and given the game directory
        // path.
        gameApplication = classLoader.reflect {
            getConstructor("com.megacrit.cardcrawl.core.CardCrawlGame", String::class.java)
        }.newInstance(spire.work.gameDir.path) as ApplicationListener
    }
}
