/*
 * Builds MotionEvents carrying mouse button states. getRightClickDownEvent makes a one-pointer
 * event at the default pointer position with the secondary button pressed, and
 * setButtonStateCompat copies an event with a different button state.
 */
package io.solrerix.core.utils

import android.os.SystemClock
import android.view.MotionEvent
import me.lwb.logger.Logger

object MotionEventExt {
    internal val logger = Logger.get("MotionEventExt")
    /**
     * Shared single-pointer arrays for getRightClickDownEvent, left at their defaults.
     */
    internal val pointerProperties = arrayOf(MotionEvent.PointerProperties())
    internal val pointerCoords = arrayOf(MotionEvent.PointerCoords())

    /**
     * Both timestamps are the current uptime and the action comes from the caller; precision is 1,
     * and device id, edge flags, source and flags are zero.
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

/**
 * Returns a new event from MotionEvent.obtain, or this same event unchanged when it has no
 * pointers or copying throws, so callers cannot assume they got a separate object.
 */
fun MotionEvent.setButtonStateCompat(newButtonState: Int): MotionEvent {
    try {
        if (pointerCount < 1) {
            return this
        }
        // Every pointer is copied, so the new event has as many as this one.
        val pointerProperties = Array(pointerCount) { MotionEvent.PointerProperties().also { p -> getPointerProperties(it, p) } }
        val pointerCoords = Array(pointerCount) { MotionEvent.PointerCoords().also { c -> getPointerCoords(it, c) } }
        return MotionEvent.obtain(
            downTime,
            eventTime,
            action,
            pointerCount,
            pointerProperties,
            pointerCoords,
            metaState,
            newButtonState,
            xPrecision,
            yPrecision,
            deviceId,
            edgeFlags,
            source,
            flags
        )
    } catch (e: Throwable) {
        MotionEventExt.logger.w("Modify button fail $e")
        return this
    }
}
