/*
 * Checks the setup screen's game import. A jar without build.properties is refused with an error,
 * no desktop jar is kept and the picker stays on screen. The real game jar must then produce a
 * non-empty desktop dex, start ModsActivity and finish setup. A SetupActivity created afterwards
 * finishes at once and goes straight to the mods screen.
 */
package io.solrerix

import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.solrerix.core.game.SpireManager
import io.solrerix.ui.ModsActivity
import io.solrerix.ui.SetupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SetupImportTest {
    @get:Rule
    val compose = createAndroidComposeRule<SetupActivity>()

    @get:Rule
    val tmp = TemporaryFolder()

    private fun pick(file: java.io.File) {
        compose.onNodeWithText("选择文件").performClick()
        answerPicker(compose.activity, Uri.fromFile(file))
    }

    @Test
    fun refusesAJarWithoutBuildPropertiesThenImportsTheGame() {
        val work = SpireManager.instance.work
        val runtime = SpireManager.instance.runtime

        // The jar holds only one unrelated entry, so it has no build.properties.
        pick(writeJar(tmp.newFile("other.jar"), mapOf("twitchconfig.txt.example" to "x".toByteArray())))
        compose.waitForText("Invalid desktop.jar")
        assertFalse(work.desktopJar.exists())
        compose.onNodeWithText("选择文件").assertExists()

        pick(stubFile("desktop-1.0.jar"))
        // Importing and converting the jar may take up to two minutes; the activity finishing
        // marks the end.
        compose.waitUntil(120_000) { compose.activity.isFinishing }
        assertEquals(listOf(ModsActivity::class.java.name), startedActivities(compose.activity))
        assertTrue(runtime.desktopDex.length() > 0)
        assertTrue(compose.activity.isFinishing)

        // A later start finds the game imported and goes straight to the mods.
        val again = Robolectric.buildActivity(SetupActivity::class.java).create().get()
        assertTrue(again.isFinishing)
        assertEquals(listOf(ModsActivity::class.java.name), startedActivities(again))
    }
}
