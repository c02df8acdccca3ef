/*
 * Extends the libGDX Android input handler with game-specific controls. Volume key presses run the
 * helper action chosen in preferences. A shared isMouseRightMode flag rewrites touches as
 * secondary-button presses. Several paths release a hovered card through reflection on the libGDX
 * thread. The floating keyboard is shown or hidden depending on which input processor the game
 * installs.
 */
package io.solrerix.core.gdx

import android.app.Activity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidInputThreePlus
import io.solrerix.core.game.HelperKeyAction
import io.solrerix.core.game.SpireManager
import io.solrerix.core.utils.reflectSafe
import io.solrerix.core.utils.setButtonStateCompat
import io.solrerix.ui.floating.FloatingManager
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import me.lwb.logger.Logger

@OptIn(DelicateCoroutinesApi::class)
class AndroidInputDelegate(
    activity: Application,
    val context: Activity,
    val view: View,
    config: AndroidApplicationConfiguration,
    private val floatingManager: FloatingManager
) : AndroidInputThreePlus(
    activity, context, view, config
) {

    private val logger = Logger.get("AndroidInputDelegate")

    /**
     * Read from settings on every access, so key actions and the init collector share one flow.
     */
    private val isMouseRightMode: MutableStateFlow<Boolean> get() = SpireManager.instance.settings.isMouseRightMode

    override fun onKey(v: View, keyCode: Int, e: KeyEvent): Boolean {
        logger.debug { "onKey keyCode=$keyCode e.action=${e.action} ${KeyEvent.keyCodeToString(e.keyCode)}" }
        // Only ACTION_DOWN is intercepted; volume ACTION_UP and all other keys reach the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && e.action == KeyEvent.ACTION_DOWN) {
            return executeHelperKeyAction(
                SpireManager.instance.settings.preferences
                    .value.volumeUpAction.value
            )
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && e.action == KeyEvent.ACTION_DOWN) {
            return executeHelperKeyAction(
                SpireManager.instance.settings.preferences
                    .value.volumeDownAction.value
            )
        }
        return super.onKey(v, keyCode, e)
    }

    private fun executeHelperKeyAction(action: HelperKeyAction): Boolean {
        logger.debug { "executeHelperKeyAction $action" }

        // NONE returns false, so the volume key is not consumed; every other action consumes it.
        when (action) {
            HelperKeyAction.NONE -> return false
            HelperKeyAction.SHOW_FLOATING_KEYBOARD -> floatingManager.showFloatingKeyboard(true)
            // Passes false, so the release runs even when releaseHoverCardEnable is off.
            HelperKeyAction.RELEASE_HOVER_CARD -> tryReleaseHoveredMonster(false)
            HelperKeyAction.TOGGLE_MOUSE_MODE -> isMouseRightMode.value = !isMouseRightMode.value
            HelperKeyAction.TOGGLE_MOUSE_LEFT_MODE -> isMouseRightMode.value = false
            HelperKeyAction.TOGGLE_MOUSE_RIGHT_MODE -> isMouseRightMode.value = true
        }
        return true
    }

    override fun onTouch(view: View, originEvent: MotionEvent): Boolean {
        // In right mode, each touch reaches the base class with BUTTON_SECONDARY as its button
        // state.
        val event = if (isMouseRightMode.value) {
            originEvent.setButtonStateCompat(MotionEvent.BUTTON_SECONDARY)
        } else {
            originEvent
        }
        return super.onTouch(view, event)
    }

    /**
     * Calls with fromWindow true are dropped when releaseHoverCardEnable is off. The volume-key
     * path passes false and always goes ahead.
     */
    fun tryReleaseHoveredMonster(fromWindow: Boolean) {
        if (fromWindow) {
            if (!SpireManager.instance.settings.preferences
                    .value.releaseHoverCardEnable.value
            ) {
                return
            }
        }

        // Posted so the reflection runs on the libGDX thread, not on the caller's coroutine or UI
        // thread.
        Gdx.app.postRunnable {
            tryReleaseHoveredMonsterInner()
        }
    }

    private fun tryReleaseHoveredMonsterInner() {
        SpireManager.instance.gameRuntime.classLoader.reflectSafe {
            // A null player ends the block without any release.
            val player = getStatic("com.megacrit.cardcrawl.dungeons.AbstractDungeon", "player") ?: return@reflectSafe
            val isHoveringCard = player.getMember("com.megacrit.cardcrawl.characters.AbstractPlayer", "isHoveringCard")
            val isDraggingCard = player.getMember("com.megacrit.cardcrawl.characters.AbstractPlayer", "isDraggingCard")
            logger.debug {
                "tryReleaseHoveredMonster isHoveringCard=$isHoveringCard isDraggingCard=$isDraggingCard "
            }
            // Compared with true because getMember can return null; isDraggingCard is only logged.
            if (isHoveringCard == true) {
                getMethod("com.megacrit.cardcrawl.characters.AbstractPlayer", "releaseCard")
                    .invoke(player)
            }
        }
    }

    override fun setInputProcessor(processor: InputProcessor?) {
        logger.debug { "setInputProcessor $processor" }
        super.setInputProcessor(processor)
        // A null processor still reaches the base class but leaves the floating keyboard
        // unchanged.
        if (processor == null) return
        context.runOnUiThread {
            // The scroll input processor hides the floating keyboard; any other processor shows
            // it.
            if (processor.javaClass.name == "com.megacrit.cardcrawl.helpers.input.ScrollInputProcessor") {
                floatingManager.showFloatingKeyboard(false)
            } else {
                floatingManager.showFloatingKeyboard(true)
            }
        }
    }

    init {
        // Switching to right mouse mode releases any card currently hovered
        GlobalScope.launch {
            isMouseRightMode.collect {
                if (it) {
                    tryReleaseHoveredMonster(true)
                }
            }
        }
        // A floating mouse double click also asks for a release, subject to
        // releaseHoverCardEnable.
        floatingManager.setMouseButtonDoubleClick {
            tryReleaseHoveredMonster(true)
        }
    }
}
