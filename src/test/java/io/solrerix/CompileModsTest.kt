/*
 * Drives the mods screen through a failing compile and then a successful one. The test imports the
 * game jar and three generated mod jars into the shared SpireManager, ticks rows by name, presses
 * the compile button and waits for the dialog's Close button. A missing dependency must show an
 * exception text and add a crash post with scene tag 1000. A valid selection must write the patch
 * dex and one dex per compiled mod, and it must enable the start button. A fresh ModsActivity then
 * has to report the saved patch as valid.
 */
package io.solrerix

import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tencent.bugly.crashreport.CrashReport
import io.solrerix.core.game.SpireManager
import io.solrerix.ui.ModsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class CompileModsTest {
    /**
     * Order 0 makes the temporary folder exist before the order-1 rule starts ModsActivity.
     */
    @get:Rule(order = 0)
    val tmp = TemporaryFolder()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ModsActivity>()

    private val names = listOf("Alpha", "BaseMod", "Bravo", "Delta")

    /**
     * Picks a checkbox by the name's position among the listed mod names, so the toggleable nodes
     * must come one per row, in the same order as the names.
     */
    private fun checkBox(name: String) = compose.onAllNodes(isToggleable())[visibleTexts(compose).filter { it in names }.indexOf(name)]

    private fun compile() {
        compose.onNodeWithText("编译").performClick()
        // Close ends the dialog after both success and failure, so waiting for it covers either
        // outcome; compiling may take up to two minutes.
        compose.waitUntil(120_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Close")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun compilesTheTickedModsAndFailsOnAMissingDependency() {
        val spire = SpireManager.instance
        spire.newGameImporter().import(Uri.fromFile(stubFile("desktop-1.0.jar")))
        listOf(
            writeModJar(tmp.root, "a", "Alpha", deps = listOf("b")),
            writeModJar(tmp.root, "b", "Bravo"),
            writeModJar(tmp.root, "d", "Delta", deps = listOf("zzz")),
        ).forEach { jar -> jar.inputStream().use { spire.modsManager.addMod(jar.name, it) {} } }
        // Four mods: the three jars added above plus BaseMod, which is already in the list.
        compose.waitForText("共 4 个模组")
        compose.onNodeWithText("开始游戏").assertIsNotEnabled()

        // A mod whose dependency is missing: the error is shown and reported (scene 1000).
        checkBox("Delta").performClick()
        compile()
        compose.waitForText("MissingDependencyException")
        assertTrue(CrashReport.POSTS.any { it.sceneTag == 1000 && it.throwable.toString().contains("zzz") })
        compose.onNodeWithText("Close").performClick()
        // Unticking Delta keeps its missing dependency out of the next compile.
        checkBox("Delta").performClick()

        // Alpha depends on Bravo, so ticking Alpha alone produces dexes for both Alpha and Bravo,
        // as checked below.
        checkBox("Alpha").performClick()
        compile()
        compose.waitForText("100%")
        compose.onNodeWithText("Close").performClick()
        assertTrue(spire.runtime.modPatchesDex.exists())
        assertEquals(listOf("Alpha.dex", "Bravo.dex"), spire.runtime.modDexes().map { it.name }.sorted())
        compose.waitUntil(30_000) { runCatching { compose.onNodeWithText("开始游戏").assertIsEnabled() }.isSuccess }

        // Reopened, the saved selection still matches the compiled patch.
        compose.activity.finish()
        // This second activity is driven by Robolectric directly, so the wait idles the main
        // looper on each poll until the ViewModel's flag turns true.
        val again = Robolectric.buildActivity(ModsActivity::class.java).setup().get()
        val vm = androidx.lifecycle.ViewModelProvider(again)[io.solrerix.ui.viewmodel.ModsViewModel::class.java]
        compose.waitUntil(30_000) { ShadowLooper.idleMainLooper(); vm.isPatchValid.value }
    }
}
