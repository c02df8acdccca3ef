/*
 * Composes the settings activity's content inside ProvidePreferenceLocals, so the preference
 * composables within receive the library's composition locals.
 */
package io.solrerix.ui

import androidx.compose.runtime.Composable

import me.zhanghai.compose.preference.ProvidePreferenceLocals

internal class PreferenceLocalsContent(
    private val activity: SettingsActivity,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        ProvidePreferenceLocals(content = ProvidedContent(activity))
    }
}
