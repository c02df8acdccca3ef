/*
 * Checks the crash screen and the rule for posting compile errors. The first test selects every
 * installed mod, resolves the error activity through the crash library's action and launches it
 * with a generated stack trace. The screen must show one text block combining version, mods and
 * trace, and its copy button must put exactly that text on the clipboard. The second test toggles
 * ReportManager's automatic-report flag and counts the entries in CrashReport.POSTS.
 */
package io.solrerix

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.tencent.bugly.crashreport.CrashReport
import io.solrerix.core.game.SpireManager
import io.solrerix.ui.CrashActivity
import io.solrerix.ui.utils.report.ReportManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun crashScreenShowsVersionModsAndTraceAndCopiesThem() {
        val app = RuntimeEnvironment.getApplication()
        val mods = SpireManager.instance.modsManager
        mods.setSelectedMods(mods.getAllMods().map { it.file })

        // CustomActivityOnCrash finds the error activity by its action and hands it the trace.
        val intent = Intent("cat.ereza.customactivityoncrash.ERROR").setPackage(app.packageName)
        // single() fails if zero or several activities answer the action, so exactly one must be
        // declared for it.
        val found = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo.name
        assertEquals(CrashActivity::class.java.name, found)
        val trace = IllegalStateException("boom").stackTraceToString()
        intent.setClassName(app, found).putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", trace)

        ActivityScenario.launch<CrashActivity>(intent).use {
            // Expects version 1.0.0 and basemod as the only mod, since every installed mod was
            // selected above.
            val report = "version:1.0.0\nmods:[basemod]\nerror:$trace\n"
            compose.onNodeWithText(report).assertExists()
            compose.onNodeWithText("复制报错日志").performClick()
            val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
            assertEquals(report, clip.getItemAt(0).text)
        }
    }

    @Test
    fun compileErrorsArePostedOnlyWhileAutomaticReportsAreOn() {
        val error = IllegalStateException("compile failed")
        // POSTS is shared across tests, so it is cleared first so that the counts below start from
        // zero.
        CrashReport.POSTS.clear()
        ReportManager.autoReportEnable = false
        ReportManager.reportCompileError(error, false)
        assertEquals(0, CrashReport.POSTS.size)
        // A manual report always goes.
        ReportManager.reportCompileError(error, true)
        ReportManager.autoReportEnable = true
        ReportManager.reportCompileError(error, false)
        // Two posts, the manual one and the automatic one; the first call, made with auto reports
        // off, added nothing.
        assertEquals(listOf(1000, 1000), CrashReport.POSTS.map { it.sceneTag })
        assertEquals(error, CrashReport.POSTS.last().throwable)
    }
}
