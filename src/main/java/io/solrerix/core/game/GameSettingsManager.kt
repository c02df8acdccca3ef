/*
 * Exposes game and loader settings as observable values backed by two saved preference stores.
 * Callers read the current SpirePreferences from preferences. After settings change on disk,
 * notifyPreferencesChange swaps in a fresh instance so collectors rebuild every value from
 * storage. Enum settings go through PrefFlow, which reads a stored name with parseEnum and writes
 * it back with name. Boolean settings use pref with a default.
 */
package io.solrerix.core.game

import android.os.Build
import io.solrerix.core.prefs.PrefFlow
import io.solrerix.core.prefs.SaveHelper
import io.solrerix.core.prefs.logger
import io.solrerix.core.prefs.pref
import io.solrerix.ui.data.DisplayMode
import io.solrerix.ui.data.GameLanguage
import kotlinx.coroutines.flow.MutableStateFlow

class GameSettingsManager(private val spire: SpireManager) {
    val preferences = MutableStateFlow(SpirePreferences())

    public val isMouseRightMode = MutableStateFlow(false)

    /**
     * A new instance is required because StateFlow emits only when the value is unequal;
     * SpirePreferences has no equals override, so each new object counts as different.
     */
    internal fun notifyPreferencesChange() {
        preferences.value = SpirePreferences()
    }

    public class SpirePreferences {
        /**
         * Although lazy, this store is opened during construction, because language reads it at
         * once.
         */
        private val gameplaySettings by lazy {
            SaveHelper.getPrefs("STSGameplaySettings")
        }

        /**
         * A stored name that matches no constant, such as lowercase "zhs", reads as ZHS.
         */
        val language = PrefFlow(
            gameplaySettings,
            "LANGUAGE",
            GameLanguage.ZHS,
            { parseEnum(this, GameLanguage.ZHS) },
            { name }
        )
        val touchscreen = gameplaySettings.pref(
            key = "Touchscreen Enabled",
            defaultValue = true,
        )
        val fastMode = gameplaySettings.pref(
            key = "Fast Mode",
            defaultValue = false,
        )
        val summedDamage = gameplaySettings.pref(
            key = "Summed Damage",
            defaultValue = false,
        )


        /**
         * Unlike gameplaySettings, this store is public, so code outside the class can reach the
         * loader preferences directly.
         */
        val loaderSettings by lazy {
            SaveHelper.getPrefs("MTSSettings")
        }

        val displayMode = PrefFlow(
            loaderSettings,
            "DisplayMode",
            DisplayMode.MAX,
            { parseEnum(this, DisplayMode.MAX) },
            { name }
        )
        /**
         * Defaults to on only for API 31 and later. SDK_INT > R leaves API 30 itself off.
         */
        val oatEnable = loaderSettings.pref(
            key = "OatEnable",
            defaultValue = Build.VERSION.SDK_INT > Build.VERSION_CODES.R,
        )
        val modsSortType = PrefFlow(
            loaderSettings,
            "ModsSortType",
            ModBean.SortType.NAME,
            { parseEnum(this, ModBean.SortType.NAME) },
            { name }
        )
        val floatingWindowEnable = loaderSettings.pref(
            key = "FloatingWindowEnable",
            defaultValue = true,
        )
        val releaseHoverCardEnable = loaderSettings.pref(
            key = "ReleaseHoverCardEnable",
            defaultValue = true,
        )

        /**
         * Both volume keys default to NONE, and fall back to it when the stored name is unknown.
         */
        val volumeDownAction = PrefFlow(
            loaderSettings,
            "VolumeDownAction",
            HelperKeyAction.NONE,
            { parseEnum(this, HelperKeyAction.NONE) },
            { name }
        )
        val volumeUpAction = PrefFlow(
            loaderSettings,
            "VolumeUpAction",
            HelperKeyAction.NONE,
            { parseEnum(this, HelperKeyAction.NONE) },
            { name }
        )
        val mobileUiOptimization = loaderSettings.pref(
            key = "MobileUiOptimization",
            defaultValue = true,
        )
    }
}

// Looks up an enum constant by name; falls back to the default and logs a warning when none matches.
private inline fun <reified T : Enum<T>> parseEnum(str: String, default: T): T {
    // Matching is exact and case-sensitive; on a miss, control reaches the warning below.
    T::class.java.enumConstants?.firstOrNull { it.name == str }?.let { return it }
    logger.warn { "Parse enum fail $str in ${T::class.java.name}" }
    return default
}
