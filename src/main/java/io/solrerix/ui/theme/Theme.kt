/*
 * Supplies the app's fixed dark colour scheme to Compose and sets up full-screen window behaviour
 * for game activities.
 */
package io.solrerix.ui.theme

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * The dark scheme is always used, whatever the system theme is.
 */
private val SpireColors = darkColorScheme(
    primary = Color(0xFFE0B45A),
    onPrimary = Color(0xFF2A1C00),
    primaryContainer = Color(0xFF5C4100),
    secondary = Color(0xFFC9C5B8),
    secondaryContainer = Color(0xFF3E3A30),
    onSecondaryContainer = Color(0xFFEDE6D6),
    background = Color(0xFF1B1B1F),
    surface = Color(0xFF1B1B1F),
    surfaceContainer = Color(0xFF26262B),
    onSurface = Color(0xFFE6E1E5),
    outline = Color(0xFF9A968C),
    error = Color(0xFFFF8A80),
)

@Composable
fun SpireTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = SpireColors, content = content)
}

/**
 * Lets the window draw under the display cutout (FULLSCREEN display mode).
 */
fun enableDisplayCutoutContent(activity: Activity) {
    // The cutout mode exists only from Android P on; older versions are left unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val params = activity.window.attributes
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        // The copy is assigned back, because editing the attributes object alone does not update
        // the window.
        activity.window.attributes = params
    }
}

fun hideNavigationBar(activity: Activity) {
    val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
    // With this behaviour, a swipe shows the bars for a moment and they then hide again.
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    controller.hide(WindowInsetsCompat.Type.navigationBars())
}
