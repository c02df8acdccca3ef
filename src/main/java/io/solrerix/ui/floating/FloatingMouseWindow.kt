/*
 * Shows a draggable floating mouse button over an activity. A tap flips the shared
 * right-button-mode setting, and long presses and double taps go to optional callbacks. The
 * toggle's selected state is driven only by a collector of that setting, which runs while the
 * window is attached.
 */
package io.solrerix.ui.floating

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import io.solrerix.R
import io.solrerix.core.game.SpireManager
import io.solrerix.ui.utils.requireViewByIdCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class FloatingMouseWindow(activity: Activity): BaseFloatingWindow(activity) {

    override val floatingRoot = LayoutInflater.from(context)
        .inflate(R.layout.layout_floating_mouse, null, false) as ViewGroup
    internal val mouseToggle = floatingRoot.requireViewByIdCompat<View>(R.id.mouse_toggle)

    var mouseButtonDoubleClick: (() -> Unit)? = null
    var mouseButtonLongClick: (() -> Unit)? = null

    init {
        // Initial position uses the full display width as x and half the display height as y.
        updatePosition(displayWidth, displayHeight / 2)
        addDraggable(floatingRoot)
        // The toggle is registered as draggable too, so it can arrive as the view in
        // onDraggableViewDoubleClick.
        addDraggable(mouseToggle)
        mouseToggle.apply {
            setOnClickListener {
                // Only the setting is flipped here; the collector below then updates the toggle's
                // selected state.
                SpireManager.instance.settings.isMouseRightMode.value =
                    !SpireManager.instance.settings.isMouseRightMode.value
            }
            setOnLongClickListener {
                mouseButtonLongClick?.invoke()
                // Returning true consumes the long press, so the same gesture does not also fire
                // the click toggle.
                true
            }
        }
        // Keep the toggle's selected state in sync with the right-button mode setting while the
        // window is shown; hiding it or destroying the activity detaches it and ends the collector.
        floatingRoot.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Holds the collector for the current attachment; each attach replaces it, and detach
            // cancels it.
            private var job: Job? = null
            override fun onViewAttachedToWindow(v: View) {
                job = GlobalScope.launch(Dispatchers.Main) {
                    // Runs on the main dispatcher because it writes to a view.
                    SpireManager.instance.settings.isMouseRightMode.collectLatest {
                        logger.debug { "isMouseRightMode = $it" }
                        mouseToggle.isSelected = it
                    }
                }
            }
            override fun onViewDetachedFromWindow(v: View) {
                job?.cancel()
            }
        })
    }

    override fun onDraggableViewDoubleClick(view: View, event: MotionEvent): Boolean {
        // A toggle double tap reports handled even when no callback is set; other views fall back
        // to the base behaviour.
        return if (view == mouseToggle) {
            mouseButtonDoubleClick?.invoke()
            true
        } else {
            super.onDraggableViewDoubleClick(view, event)
        }
    }
}
