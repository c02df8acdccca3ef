/*
 * Prepares the application process: AppContext receives the application as soon as the base
 * context attaches, before onCreate initialises SpireManager, logs the version, starts
 * ReportManager and installs the crash screen, in that order.
 */
package io.solrerix

import android.app.Application
import android.content.Context
import android.os.Build
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import io.solrerix.core.game.SpireManager
import io.solrerix.ui.utils.AppContext
import io.solrerix.ui.utils.VersionUtils
import io.solrerix.ui.utils.report.ReportManager
import me.lwb.logger.Logger

class App : Application(){
    private val logger = Logger.get("App")
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        AppContext.context = this
    }
    override fun onCreate() {
        super.onCreate()
        SpireManager.init(this)
        // Application.getProcessName exists only from API 28, so older devices log an empty name.
        val name =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else ""
        logger.debug { "App create v${VersionUtils.getVerName(this)} $name" }
        ReportManager.init(this)
        CustomActivityOnCrash.install(this)
    }
}
