/*
 * Adapts SettingsActivity's Content composable into a plain lambda for ProvidePreferenceLocals.
 */
package io.solrerix.ui

import androidx.compose.runtime.Composable

internal class ProvidedContent(
    private val activity: SettingsActivity
): @Composable () -> Unit {
    @Composable
    override fun invoke() {
        activity.Content()
    }
}
