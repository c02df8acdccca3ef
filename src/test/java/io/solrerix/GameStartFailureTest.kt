/*
 * Opens the loading screen with no game imported and follows the failure path. The error text must
 * appear and a post with scene tag 1001 must be recorded. Closing the dialog must then start
 * ModsActivity and finish the loading screen.
 */
package io.solrerix

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tencent.bugly.crashreport.CrashReport
import io.solrerix.ui.GameStartingActivity
import io.solrerix.ui.ModsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameStartFailureTest {
    @get:Rule
    val compose = createAndroidComposeRule<GameStartingActivity>()

    @Test
    fun aFailingLoadShowsAndReportsTheError() {
        // No game was imported: loading the mods can't find desktop-1.0.jar.
        compose.waitForText("File is not exist")
        assertTrue(CrashReport.POSTS.any { it.sceneTag == 1001 })
        compose.onNodeWithText("Close").performClick()
        // A list holding only ModsActivity also shows that GameActivity was never started.
        assertEquals(listOf(ModsActivity::class.java.name), startedActivities(compose.activity))
        assertTrue(compose.activity.isFinishing)
    }
}
