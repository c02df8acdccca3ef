/*
 * Creates the mouse window at construction when the settings enable it, and wires its double tap
 * to a caller-set action and its long press to the floating keyboard. The keyboard window is
 * created on first use and then reused. Characters typed into its text field are passed to
 * whatever input processor the game has at that moment.
 */
package io.solrerix.ui.floating

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputAdapter
import io.solrerix.core.game.SpireManager
import io.solrerix.core.gdx.AndroidEditTextDelegate

/**
 * The game's floating helpers: the mouse window (when enabled in the settings) and the floating
 * keyboard, whose typed text goes to the game's current input processor.
 */
class FloatingManager(private val activity: Activity, spire: SpireManager) {
    /**
     * The mouse window's lambda reads this field at call time, so an action set after construction
     * still takes effect.
     */
    private var mouseButtonDoubleClick: (() -> Unit)? = null
    private var keyboard: FloatingKeyboardWindow? = null

    /**
     * This is null when the setting is off; showFloatingKeyboard can still be called directly
     * then.
     */
    private val mouseWindow: FloatingMouseWindow? =
        if (!spire.settings.preferences.value.floatingWindowEnable.value) null
        else FloatingMouseWindow(activity).also {
            it.mouseButtonDoubleClick = { mouseButtonDoubleClick?.invoke() }
            it.mouseButtonLongClick = { showFloatingKeyboard(true) }
            it.show()
        }

    fun setMouseButtonDoubleClick(action: () -> Unit) {
        mouseButtonDoubleClick = action
    }

    fun showFloatingKeyboard(show: Boolean) {
        if (show) {
            (keyboard ?: FloatingKeyboardWindow(activity).also { keyboard = it }).open()
        } else {
            keyboard?.close()
        }
    }

    private class FloatingKeyboardWindow(activity: Activity) : BaseFloatingWindow(activity) {
        private val editText = AndroidEditTextDelegate(activity, object : InputAdapter() {
            // When there is no Gdx.input or no processor, the character is reported as not
            // handled.
            override fun keyTyped(character: Char) = Gdx.input?.inputProcessor?.keyTyped(character) ?: false
        })
        override val floatingRoot: ViewGroup = FrameLayout(activity).apply { addView(editText) }
        private val imm get() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        /**
         * editText and floatingRoot are declared above, so they are already built when this init
         * block runs.
         */
        init {
            addDraggable(floatingRoot)
            updatePosition(displayWidth / 4, 0)
        }

        fun open() {
            show()
            // The soft keyboard attaches to the focused view, so focus comes first.
            editText.requestFocus()
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }

        fun close() {
            // The keyboard is hidden while editText is still attached and its window token is
            // valid, then the view is removed.
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
            hide()
        }
    }
}
