/*
 * Lets implementers give a progress step's weight and message as properties.
 */
package io.solrerix.core.utils

import com.evacipated.cardcrawl.modthespire.ex.ProgressPublish

interface ProgressStepAdapter : ProgressPublish.Step {
    val message: String
    val weight: Float

    override fun weight(): Float = weight
    override fun message(): String = message
}
