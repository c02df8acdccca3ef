/*
 * Sends caught exceptions to Bugly when the user allows automatic reporting. init stores the
 * application context and sets up Bugly at once outside the game process. Each report method logs
 * the throwable, sets up Bugly through initBuglyReal if that has not happened yet, tags the scene
 * with a fixed number and posts the exception. The isInit flag skips setup on later calls, and the
 * crash callback attaches the ids of the selected mods to each report.
 */
package io.solrerix.ui.utils.report

import android.content.Context
import android.os.Build
import com.tencent.bugly.crashreport.CrashReport
import io.solrerix.core.game.ModBean
import io.solrerix.core.game.SpireManager
import io.solrerix.ui.ProcessUtils
import io.solrerix.ui.utils.prefs.Prefs
import me.lwb.logger.Logger

object ReportManager {
    private val logger = Logger.get("ReportManager")

    /**
     * Backed by Prefs under the key autoReportEnable, defaulting to true.
     */
    var autoReportEnable by Prefs.boolean("autoReportEnable", true)
    val isAutoReportEnable get() = autoReportEnable

    private var isInit = false

    /**
     * Set by init and read by every report method, so init must run before any report or this
     * lateinit field throws.
     */
    private lateinit var context: Context

    /**
     * Returns whether automatic reporting is on, even in the game process, where Bugly setup waits
     * for the first report.
     */
    fun init(context: Context): Boolean {
        this.context = context.applicationContext
        val isGameProcess = ProcessUtils.isGameProcess

        // 非游戏进程，初始化上报组件
        if (isAutoReportEnable && !isGameProcess) {
            initBuglyReal()
        }

        return isAutoReportEnable
    }

    fun reportCompileError(e: Throwable, manual: Boolean) {
        // A manual report is sent even when automatic reporting is off; only automatic reports are
        // dropped.
        if (!manual && !isAutoReportEnable) return

        logger.warnf(e) { "Compile error" }

        // Set up here too, because init skips setup in the game process or when automatic
        // reporting is off.
        initBuglyReal()
        // Scene tag 1000 marks compile errors; game start errors use 1001 and game crashes use
        // 1002.
        CrashReport.setUserSceneTag(context, 1000)
        CrashReport.postCatchedException(e)
    }

    fun reportGameStartError(e: Throwable, manual: Boolean) {
        if (!manual && !isAutoReportEnable) return

        logger.warnf(e) { "Game error" }

        initBuglyReal()
        CrashReport.setUserSceneTag(context, 1001)
        CrashReport.postCatchedException(e)
    }

    fun reportGameCrashError(e: Throwable, manual: Boolean) {
        if (!manual && !isAutoReportEnable) return

        logger.warnf(e) { "Game crash" }

        initBuglyReal()
        CrashReport.setUserSceneTag(context, 1002)
        CrashReport.postCatchedException(e)
    }

    private fun initBuglyReal() {
        if (isInit) return
        // The flag is set before any setup work, so later calls return at once.
        isInit = true

        logger.debug { "initBugly" }

        // Bugly 的配置类
        val strategy = CrashReport.UserStrategy(context).apply {
            // 设置是否开启 ANR 捕获
            setEnableANRCrashMonitor(false)
            // 设置是否开启 Native 异常捕获
            setEnableNativeCrashMonitor(false)
            // 设置设备型号
            setDeviceModel(Build.MODEL)
            // 上传 Bugly 日志
            setBuglyLogUpload(true)
            // 延迟上报 单位 ms
            setAppReportDelay(5000)
            // 设置上报时的回调类
            setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {
                override fun onCrashHandleStart(
                    crashType: Int,
                    errorType: String,
                    errorMessage: String,
                    errorStack: String
                ): MutableMap<String, String> {
                    val map = LinkedHashMap<String, String>()
                    // A fixed 2000-character value, made of ten digits repeated 200 times.
                    map["TesKey"] = "0123456789".repeat(200)
                    try {
                        // Produces a list string such as [a, null], where null stands for a mod
                        // whose bean could not be read; if this throws, the map is still returned
                        // with only TesKey.
                        map["Mods"] =
                            SpireManager.instance.modsManager.getSelectedMods().map { ModBean.readModBean(it, -1, true) }.map { it?.modid }.toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return map
                }

                override fun onCrashHandleStart2GetExtraDatas(
                    crashType: Int,
                    errorType: String,
                    errorMessage: String,
                    errorStack: String
                ): ByteArray? {
                    return try {
                        "0123456789".repeat(200).toByteArray()
                    } catch (e: Exception) {
                        null
                    }
                }
            })
        }
        CrashReport.initCrashReport(
            context,
            "YOUR_BUGLY_APP_ID",
            false,
            strategy
        )
    }

    fun testCrash() {
    }

    enum class Scene {
        LOADER,
        COMPILE,
        GAME,
    }
}
