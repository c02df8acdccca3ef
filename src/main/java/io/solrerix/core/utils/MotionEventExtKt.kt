package io.solrerix.core.utils

import android.view.MotionEvent

/**
 * Returns a new event with newButtonState copied from this one. With no pointers or on any failure
 * it returns this unchanged.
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
