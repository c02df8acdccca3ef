/*
 * Subclasses the Android graphics backend so that display mode queries and surface size changes
 * are written to the debug log, with the parent doing the actual work.
 */
package com.badlogic.gdx.backends.android

import android.util.Log
import com.badlogic.gdx.Graphics.DisplayMode
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy
import javax.microedition.khronos.opengles.GL10

class AndroidGraphicsDelegate(
    application: AndroidApplicationBase?,
    config: AndroidApplicationConfiguration?,
    resolutionStrategy: ResolutionStrategy?
) : AndroidGraphics(application, config, resolutionStrategy) {

    val TAG = "AndroidGraphicsDelegate"

    override fun getDisplayMode(): DisplayMode {
        val mode = super.getDisplayMode();

        Log.d(TAG, "getDisplayMode: $mode")
        // The parent's mode is asserted non-null here, so a null from super throws instead of
        // reaching callers.
        return mode!!
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        // The parent handles the resize first, so the log line is written only if that call
        // returns without throwing.
        super.onSurfaceChanged(gl, width, height)
        Log.d(TAG, "onSurfaceChanged: $width x $height")
    }

    private class MyDisplayMode(
        width: Int,
        height: Int,
        refreshRate: Int,
        bitsPerPixel: Int
    ) : DisplayMode(width, height, refreshRate, bitsPerPixel)
}
