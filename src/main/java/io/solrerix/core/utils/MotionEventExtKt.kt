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
        // Pointer 0 is copied into the shared arrays, which the new event then reads.
        getPointerProperties(0, MotionEventExt.pointerProperties[0])
        getPointerCoords(0, MotionEventExt.pointerCoords[0])
        return MotionEvent.obtain(
            downTime,
            eventTime,
            action,
            pointerCount,
            MotionEventExt.pointerProperties,
            MotionEventExt.pointerCoords,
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
