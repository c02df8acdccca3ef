/*
 * Hosts the game as a libGDX Android application whose graphics, input and file objects are lazily
 * built delegates returned by the overridden getters, with screen scaling chosen from the stored
 * display mode. onCreate sets up an immersive, always-on full-screen window, stores a weak static
 * reference, then initializes the game taken from SpireManager's runtime, or closes if there is
 * none. On exit a crash recorded inside the game's class loader is reported and rethrown once, and
 * destroying the activity kills the whole process.
 */
package io.solrerix.ui

import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.badlogic.gdx.Files
import com.badlogic.gdx.Graphics
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidGraphicsDelegate
import com.badlogic.gdx.backends.android.AndroidInput
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy
import com.badlogic.gdx.backends.android.surfaceview.RatioResolutionStrategy
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy
import io.solrerix.core.game.SpireManager
import io.solrerix.core.game.fix.GameFix
import io.solrerix.core.gdx.AndroidGdxFiles
import io.solrerix.core.gdx.AndroidInputDelegate
import io.solrerix.core.gdx.DefaultGameResolutionStrategy
import io.solrerix.core.prefs.PrefFlow
import io.solrerix.core.utils.reflect
import io.solrerix.ui.data.DisplayMode
import io.solrerix.ui.floating.FloatingManager
import io.solrerix.ui.theme.enableDisplayCutoutContent
import io.solrerix.ui.theme.hideNavigationBar
import io.solrerix.ui.utils.report.ReportManager
import java.lang.ref.WeakReference
import me.lwb.logger.Logger

class GameActivity : AndroidApplication() {
    private val logger = Logger["GameActivity"]

    private val config = AndroidApplicationConfiguration().apply {
        useImmersiveMode = true
        hideStatusBar = true
    }

    private val androidFiles by lazy {
        AndroidGdxFiles(assets, filesDir.absolutePath)
    }

    override fun getInput(): AndroidInput {
        return androidInput
    }

    override fun getFiles(): Files {
        return androidFiles
    }

    private val androidInput by lazy {
        // Building input reads androidGraphics.view, so the first call to getInput() also creates
        // the graphics delegate if getGraphics() has not run yet.
        AndroidInputDelegate(this, this, androidGraphics.view, config, floatingManager)
    }

    /**
     * Graphics is a getter for AndroidGraphics delegate!
     */
    private val androidGraphics by lazy {
        // Copied once because every read of the resolutionStrategy getter rereads the preference
        // and builds a new strategy; being inside lazy, the mode is fixed for this activity
        // instance.
        val resolutionStrategy = resolutionStrategy
        logger.debug { "resolutionStrategy=${resolutionStrategy}" }
        // Also stores the delegate in the inherited graphics field, so that field and
        // getGraphics() hand out the same object.
        AndroidGraphicsDelegate(this, config, resolutionStrategy).also {
            graphics = it
        }
    }

    private val floatingManager: FloatingManager by lazy {
        FloatingManager(this, SpireManager.instance)
    }

    override fun getGraphics(): Graphics {
        return androidGraphics
    }

    private val displayMode: PrefFlow<DisplayMode>
        get() {
            return SpireManager.instance.settings.preferences.value.displayMode
        }

    private val resolutionStrategy
        get(): ResolutionStrategy {
            val mode = displayMode.value
            logger.debug { "getResolutionStrategy $mode" }
            // DEFAULT and FULLSCREEN scale the same way; FULLSCREEN differs only in onCreate
            // enabling drawing into the display cutout.
            return when (mode) {
                DisplayMode.DEFAULT -> DefaultGameResolutionStrategy()
                DisplayMode.FULLSCREEN -> DefaultGameResolutionStrategy()
                DisplayMode.MAX -> FillResolutionStrategy()
                DisplayMode.RATIO_4_3 -> RatioResolutionStrategy(4f, 3f)
                DisplayMode.RATIO_16_9 -> RatioResolutionStrategy(16f, 9f)
            }
        }

    /**
     * Set on the first crash seen, so a later checkCrash with a recorded crash only logs it,
     * without reporting or throwing again.
     */
    private var isCrash = false;

    override fun exit() {
        super.exit()
        logger.info { "Game exiting" }
        // Runs after super.exit(), so the backend's exit handling is done before a crash may be
        // thrown out of this method.
        checkCrash()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ending the process also ends the game runtime and its class loader, which live in this
        // process.
        ProcessUtils.killMyProcess()
    }

    private fun checkCrash() {
        // Reads the static crash field through the game runtime's own class loader; any result
        // that is not a Throwable, including null, counts as a normal exit.
        val throwable =
            SpireManager.instance.gameRuntime.classLoader.reflect {
                getStatic(
                    "com.evacipated.cardcrawl.modthespire.patches.HandleCrash",
                    "crash"
                )
            }
        if (throwable is Throwable) {
            logger.error(throwable) { "Crash happened!!" }
            if (!isCrash) {
                isCrash = true
                ReportManager.reportGameCrashError(throwable, false)
                throw throwable //转接
            }
            return
        }
        logger.info { "Game exit" }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The display mode is read again here, so cutout use follows the current preference, not
        // the value the graphics delegate captured.
        if (displayMode.value == DisplayMode.FULLSCREEN) {
            enableDisplayCutoutContent(this)
        }
        setInstanceRef(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        hideNavigationBar(this)
        val controller: WindowInsetsControllerCompat =
            WindowCompat.getInsetsController(window, window.decorView)
        // 设置行为，支持手势呼出系统栏，调用 show() 后会自动一段时间后自动隐藏
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // 隐藏系统栏（状态栏和导航栏）
        controller.hide(WindowInsetsCompat.Type.systemBars())
        val game = SpireManager.instance.gameRuntime.gameApplication
        // Without a game application, libGDX is never initialized; the activity shows a short
        // message and finishes.
        if (game == null) {
            Toast.makeText(this, "Game init error", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        initialize(game, config)
        // Called only after initialize, so pending fixes run once the game application is set up.
        GameFix.flushPendingActions()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        //屏蔽返回
    }

    companion object {
        /**
         * Held weakly so this static field does not keep a destroyed activity alive; getInstance()
         * returns null before onCreate and after collection.
         */
        private var instanceRef: WeakReference<GameActivity>? = null
        fun getInstance(): GameActivity? {
            return instanceRef?.get()
        }

        private fun setInstanceRef(ref: GameActivity) {
            instanceRef = WeakReference(ref)
        }
    }
}
