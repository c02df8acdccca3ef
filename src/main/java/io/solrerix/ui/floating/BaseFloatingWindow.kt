/*
 * Puts a view on top of an activity's decor view and lets the user move it by touch. show and hide
 * add and remove the root once each. updatePosition clamps the root's x and y to the display.
 * addDraggable sends each drag to updatePosition and passes the same events to a gesture detector
 * for taps, double taps and long presses.
 */
package io.solrerix.ui.floating

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import me.lwb.logger.Logger

/**
 * A small view floating over the activity's window (added to its decor view), which the user can
 * drag around. Views made draggable also get taps, double taps and long presses.
 */
abstract class BaseFloatingWindow(private val activity: Activity) {
    val context: Context get() = activity
    protected val logger = Logger.get(javaClass.simpleName)
    /**
     * Subclasses must initialize this before they call addDraggable or show.
     */
    abstract val floatingRoot: ViewGroup
    val displayWidth: Int get() = context.resources.displayMetrics.widthPixels
    val displayHeight: Int get() = context.resources.displayMetrics.heightPixels
    /**
     * The flag keeps show from adding a root that already has a parent, which addView would refuse
     * with an exception.
     */
    var isShowing = false
        private set

    fun show() {
        if (isShowing) return
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        (activity.window.decorView as ViewGroup).addView(floatingRoot, lp)
        isShowing = true
    }

    fun hide() {
        if (!isShowing) return
        (activity.window.decorView as ViewGroup).removeView(floatingRoot)
        isShowing = false
    }

    /**
     * Moves the window, kept whole inside the display.
     */
    fun updatePosition(x: Int, y: Int) {
        // Before the first layout the width is still 0, so the root is measured to get its natural
        // size.
        if (floatingRoot.width == 0) floatingRoot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val w = maxOf(floatingRoot.width, floatingRoot.measuredWidth)
        val h = maxOf(floatingRoot.height, floatingRoot.measuredHeight)
        // With a display 1080 wide and w 200, x 1000 becomes 880 and x -5 becomes 0. When w is
        // wider than the display, the upper bound is held at 0, so coerceIn still gets max >= min.
        floatingRoot.x = x.coerceIn(0, maxOf(0, displayWidth - w)).toFloat()
        floatingRoot.y = y.coerceIn(0, maxOf(0, displayHeight - h)).toFloat()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun addDraggable(view: View) {
        val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent) = true
            // The confirmed tap waits until a double tap is ruled out, so a double tap never also
            // clicks.
            override fun onSingleTapConfirmed(e: MotionEvent) = view.performClick()
            override fun onDoubleTap(e: MotionEvent) = onDraggableViewDoubleClick(view, e)
            override fun onLongPress(e: MotionEvent) {
                view.performLongClick()
            }
        })
        // These are updated on every event, including the down, so the first move is measured from
        // the touch-down point.
        var lastX = 0f
        var lastY = 0f
        view.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_MOVE) {
                // The move adds the finger's raw delta: with root x 100, a previous rawX of 300
                // and a rawX of 340 now, the new x is 140.
                updatePosition((floatingRoot.x + event.rawX - lastX).toInt(), (floatingRoot.y + event.rawY - lastY).toInt())
            }
            lastX = event.rawX
            lastY = event.rawY
            detector.onTouchEvent(event)
            // Every touch is consumed here, so the view gets clicks only through the detector's
            // performClick calls.
            true
        }
    }

    /**
     * Subclasses override this to handle double taps; the default reports them as not handled.
     */
    open fun onDraggableViewDoubleClick(view: View, event: MotionEvent): Boolean = false
}
