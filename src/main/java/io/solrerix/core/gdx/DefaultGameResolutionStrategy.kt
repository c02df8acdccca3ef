/*
 * Measures the game surface once and keeps that size. The first calcMeasures call stores the width
 * and height from the measure specs. Every later call returns the stored dimension.
 */
package io.solrerix.core.gdx

import android.view.View
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy.MeasuredDimension
import me.lwb.logger.Logger

class DefaultGameResolutionStrategy : ResolutionStrategy {

    private var size: MeasuredDimension? = null
    private val logger = Logger.get("GameResolutionStrategy")

    override fun calcMeasures(widthMeasureSpec: Int, heightMeasureSpec: Int): MeasuredDimension {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        val exist = this.size?.let { "${it.width} x ${it.height}" }.toString()
        logger.debug { "calcMeasures $width x $height exist=$exist" }
        // Example: a first call with 1920 x 1080, then a call with 1080 x 1920, both return 1920 x
        // 1080.
        return this.size ?: MeasuredDimension(
            width,
            height
        ).also { this.size = it }
    }
}
