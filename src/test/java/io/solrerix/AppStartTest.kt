/*
 * Launches the app's launcher activity under Robolectric with native graphics and checks that the
 * setup screen appears. The test confirms the application object is App and that the package
 * manager lists SetupActivity among the package's MAIN/LAUNCHER activities. It then starts
 * SetupActivity with that same intent, waits for Compose to settle and requires the file-picking
 * label among the visible texts. Finally it draws the window's root view into a bitmap and saves
 * it as a PNG.
 */
package io.solrerix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.solrerix.ui.SetupActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as the launcher does, prints the screen's text and writes a screenshot
 * (target/screenshots/start.png). The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * The empty rule starts no activity itself; it only reaches the Compose content of the
     * activity that ActivityScenario launches below.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launcherShowsSetupScreen() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertTrue(context is App)
        // The manifest's launcher is SetupActivity; the settings have a launcher entry of their own.
        val launchers = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val names = context.packageManager.queryIntentActivities(launchers, 0).map { it.activityInfo.name }
        // The list of found names is the failure message, so a missing entry shows what was
        // registered instead.
        assertTrue(names.toString(), SetupActivity::class.java.name in names)
        val intent = Intent(launchers).setClassName(context, SetupActivity::class.java.name)
        ActivityScenario.launch<Activity>(intent).onActivity { activity ->
            compose.waitForIdle()
            val texts = visibleTexts(compose)
            println("Screen of ${activity.javaClass.simpleName}:\n  " + texts.joinToString("\n  "))
            assertTrue(texts.toString(), "选择文件" in texts)
            val root = activity.window.decorView.rootView
            // Bitmap.createBitmap throws for a zero width or height, so this relies on the window
            // being laid out by the time onActivity runs.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path is relative to the test JVM's working directory; mkdirs creates the folder
            // if absent, and an existing PNG is overwritten.
            val out = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${out.absolutePath}")
        }
    }
}
