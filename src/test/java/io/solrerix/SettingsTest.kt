/*
 * Walks the settings screen through its saved options. The language choice is checked in the
 * game's STSGameplaySettings file and again after reloadPreferences. Fast mode goes through an
 * export to a zip, a clear that resets the values to off and ZHS, and an import that restores
 * both. A zip whose STSPlayer has no alias must be refused without touching the gameplay file. The
 * last steps tie the report switch to ReportManager in both directions and check which compiled
 * files the cache clear removes.
 */
package io.solrerix

import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import io.solrerix.core.game.SpireManager
import io.solrerix.ui.SettingsActivity
import io.solrerix.ui.data.GameLanguage
import io.solrerix.ui.data.UiState
import io.solrerix.ui.utils.report.ReportManager
import io.solrerix.ui.viewmodel.SettingsViewModel
import java.io.File
import kotlinx.coroutines.flow.update
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2600dp")
class SettingsTest {
    @get:Rule(order = 0)
    val tmp = TemporaryFolder()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<SettingsActivity>()

    /**
     * These are getters, so each read reaches the current state; after reloadPreferences, prefs
     * returns the reloaded object.
     */
    private val spire get() = SpireManager.instance
    private val prefs get() = spire.settings.preferences.value
    private val gameplay get() = File(spire.preferencesDir, "STSGameplaySettings")

    /**
     * waitForIdle lets the click's file request reach the activity before answerPicker answers it
     * with the file's URI.
     */
    private fun pick(item: String, file: File) {
        compose.onNodeWithText(item).performClick()
        compose.waitForIdle()
        answerPicker(compose.activity, Uri.fromFile(file))
    }

    @Test
    fun savesExportsImportsAndClearsSettings() {
        installResourcesProvider()
        val vm = ViewModelProvider(compose.activity)[SettingsViewModel::class.java]

        // The language goes to the game's own settings file and is read from it after a restart.
        compose.onNodeWithText("游戏语言").performClick()
        compose.onNodeWithText("ENG").performClick()
        compose.waitUntil(30_000) { gameplay.readText().contains("\"LANGUAGE\":\"ENG\"") }
        spire.reloadPreferences()
        assertEquals(GameLanguage.ENG, prefs.language.value)

        // 松开时悬停 follows 鼠标窗口 on the open screen.
        compose.onNodeWithText("松开时悬停").assertIsEnabled()
        compose.onNodeWithText("鼠标窗口").performClick()
        compose.onNodeWithText("松开时悬停").assertIsNotEnabled()

        // Export, clear, import: the changed value comes back with the player's profile.
        File(spire.preferencesDir, "STSPlayer").writeText("""{"alias":"A","name":"Tester"}""")
        compose.onNodeWithText("快速模式").performClick()
        compose.waitUntil(30_000) { prefs.fastMode.value }
        val zip = File(tmp.root, "preferences.zip")
        pick("导出设置", zip)
        // ZipFile throws while the zip is absent or incomplete; runCatching turns that into false
        // until the STSPlayer entry can be read.
        compose.waitUntil(30_000) { runCatching { ZipFile(zip).use { it.getEntry("STSPlayer") != null } }.getOrDefault(false) }
        compose.onNodeWithText("清除设置").performClick()
        // The clear counts as done once fast mode is off and the language is back to ZHS.
        compose.waitUntil(30_000) { !prefs.fastMode.value && prefs.language.value == GameLanguage.ZHS }
        pick("导入设置", zip)
        compose.waitUntil(30_000) { prefs.fastMode.value && prefs.language.value == GameLanguage.ENG }

        // A zip whose player profile has no alias is refused; the settings stay.
        val saved = gameplay.readText()
        // writeJar writes a plain zip here, with an alias-less profile and a gameplay entry that
        // would turn fast mode off.
        val bad = writeJar(File(tmp.root, "bad.zip"), mapOf(
            "STSPlayer" to """{"name":"Tester"}""".toByteArray(),
            "STSGameplaySettings" to """{"Fast Mode":"false"}""".toByteArray(),
        ))
        pick("导入设置", bad)
        compose.waitUntil(30_000) { vm.uiState.value is UiState.Error }
        assertEquals(saved, gameplay.readText())
        // Fast mode is still on, so nothing from the bad zip's gameplay entry was applied.
        assertTrue(prefs.fastMode.value)
        compose.onNodeWithText("无效存档", substring = true).assertIsDisplayed()

        // Automatic reports follow their switch.
        compose.onNodeWithText("自动报告错误").performClick()
        compose.waitForIdle()
        assertFalse(ReportManager.isAutoReportEnable)
        // Setting the ViewModel's flow directly, without the switch, must also turn automatic
        // reports on.
        vm.report.update { true }
        assertTrue(ReportManager.isAutoReportEnable)

        // Clearing the precompile cache removes the compiled mods and the patch.
        val runtime = spire.runtime
        // Writes dummy files for a compiled mod and the patch so the clear has something to
        // delete.
        val modDex = File(runtime.runtimeDir, "mods/a.dex").apply { parentFile!!.mkdirs(); writeText("x") }
        runtime.modPatchesDex.writeText("x")
        compose.onNodeWithText("清除预编译缓存").performClick()
        // The work hops through the main looper, which only runs here when asked to.
        compose.waitUntil(30_000) { ShadowLooper.idleMainLooper(); ShadowToast.getTextOfLatestToast() == "清除成功" }
        assertFalse(modDex.exists() || runtime.modPatchesDex.exists())
        // baseModDex must still exist, so the clear removes only mod dexes and the patch.
        assertTrue(runtime.baseModDex.exists())
    }
}
