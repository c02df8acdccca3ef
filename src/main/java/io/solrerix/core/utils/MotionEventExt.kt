package io.solrerix.core.utils

import android.os.SystemClock
import android.view.MotionEvent
import me.lwb.logger.Logger

object MotionEventExt {
    internal val logger = Logger.get("MotionEventExt")
    /**
     * These are shared single-pointer arrays. setButtonStateCompat overwrites their contents on
     * every call.
     */
    internal val pointerProperties = arrayOf(MotionEvent.PointerProperties())
    internal val pointerCoords = arrayOf(MotionEvent.PointerCoords())

    /**
     * Builds a one-pointer event with the secondary button pressed. It stamps the current time and
     * uses the shared arrays as they currently stand.
     */
    fun getRightClickDownEvent(action: Int): MotionEvent {
        return MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis(),
            action,
            1,
            pointerProperties,
            pointerCoords,
            0,
            MotionEvent.BUTTON_SECONDARY,
            1f,
            1f,
            0,
            0,
            0,
            0
        )
    }
}
