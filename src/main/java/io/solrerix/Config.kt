/*
 * Compile-time flags, where floating test mode is switched on whenever debug mode is.
 */
package io.solrerix

object Config {
    val IS_DEBUG = false

    @Suppress("SimplifyBooleanWithConstants")
    val IS_FLOATING_TEST = false || IS_DEBUG
}
