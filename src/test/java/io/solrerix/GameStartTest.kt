/*
 * Covers starting the game and the floating mouse toggle. The first test builds the chain outside
 * the UI: it imports the game jar, adds two mods where Alpha needs Bravo, compiles them, saves the
 * selection and invalidates the mods cache. It then checks that the start button leads to
 * GameStartingActivity and that this activity finishes after starting GameActivity. The game
 * object must be CardCrawlGame, loaded by the runtime's class loader. The second test taps the
 * FloatingManager toggle with raw touch events and checks both the setting and the view's selected
 * state.
 */
package io.solrerix

import android.app.Activity
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.badlogic.gdx.backends.android.SpireAndroidFileHandle
import io.solrerix.core.game.ModBean
import io.solrerix.core.game.SpireManager
import io.solrerix.core.game.SpireResources
import io.solrerix.ui.GameActivity
import io.solrerix.ui.GameStartingActivity
import io.solrerix.ui.ModsActivity
import io.solrerix.ui.floating.FloatingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GameStartTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startsTheImportedGameWithTheCompiledMods() {
        val spire = SpireManager.instance
        spire.newGameImporter().import(Uri.fromFile(stubFile("desktop-1.0.jar")))
        val jars = listOf(writeModJar(tmp.root, "a", "Alpha", deps = listOf("b")), writeModJar(tmp.root, "b", "Bravo"))
        val mods = jars.map { jar -> jar.inputStream().use { spire.modsManager.addMod(jar.name, it) {} } }
        // Copies with selected = true are passed to the compiler; setSelectedMods then saves the
        // same files as the selection.
        spire.newGameCompiler().startCompile(mods.map { it.copy(selected = true) })
        spire.modsManager.setSelectedMods(mods.map(ModBean::file))
        spire.modsManager.invalidateAllModsCache()

        ActivityScenario.launch(ModsActivity::class.java).onActivity { activity ->
            compose.waitUntil(30_000) { runCatching { compose.onNodeWithText("开始游戏").assertIsEnabled() }.isSuccess }
            compose.onNodeWithText("开始游戏").performClick()
            // The click only records the started intent; the loading activity is launched
            // separately below.
            assertEquals(listOf(GameStartingActivity::class.java.name), startedActivities(activity))
        }

        var starting: Activity? = null
        ActivityScenario.launch(GameStartingActivity::class.java).onActivity { starting = it }
        // Robolectric runs main-looper tasks only when idled, so each poll idles it until the
        // loading activity finishes, within two minutes.
        compose.waitUntil(120_000) { ShadowLooper.idleMainLooper(); starting!!.isFinishing }
        assertEquals(listOf(GameActivity::class.java.name), startedActivities(starting!!))
        val game = spire.gameRuntime.gameApplication!!
        assertEquals("com.megacrit.cardcrawl.core.CardCrawlGame", game.javaClass.name)
        // assertSame shows that the game class came from the runtime's class loader, not from the
        // test's.
        assertSame(spire.gameRuntime.classLoader, game.javaClass.classLoader)

        // The game's files are read through the game's class loader.
        val file = SpireAndroidFileHandle(SpireResources(spire.gameRuntime.classLoader, spire), "build.properties")
        assertTrue(file.exists())
        assertTrue(file.readString().isNotBlank())
    }

    @Test
    fun tapOnTheFloatingMouseToggleFlipsRightMouseMode() {
        // A plain Activity is enough, because the toggle is found by id in this activity's window
        // once FloatingManager is constructed.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val rightMode = SpireManager.instance.settings.isMouseRightMode
        val before = rightMode.value
        FloatingManager(activity, SpireManager.instance)
        val toggle = activity.window.decorView.findViewById<View>(R.id.mouse_toggle)!!
        fun touch(action: Int) {
            val now = SystemClock.uptimeMillis()
            // Each event uses the current uptime for both down and event time and a point at 10,10
            // inside the view.
            toggle.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0))
        }
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        // Idling for a second lets main-looper work queued by the tap run before the checks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(!before, rightMode.value)
        assertEquals(!before, toggle.isSelected)
        // Once the activity is gone, the toggle no longer follows the setting.
        controller.destroy()
        rightMode.value = before
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        // The view keeps !before although the setting went back to before, which shows it stopped
        // following the setting once the activity was destroyed.
        assertEquals(!before, toggle.isSelected)
    }
}
