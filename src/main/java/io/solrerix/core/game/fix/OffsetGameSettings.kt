/*
 * Runs only when the mobile UI optimization preference is on. It then widens the top panel's right
 * padding and moves the settings, deck and map buttons left by editing static float fields of the
 * game's TopPanel through reflection. The work runs on the libGDX thread. Afterwards the static
 * action method of a same-named class in the game's class loader is invoked.
 */
package io.solrerix.core.game.fix

import io.solrerix.core.game.SpireManager

object OffsetGameSettings : GameFix() {

    override fun onApply() {
        if (SpireManager.instance.settings.preferences.value.mobileUiOptimization.value) {
            postRunnable {
                val topPanelClass = getClass("com.megacrit.cardcrawl.ui.panels.TopPanel")
                handleOnClassLoad(topPanelClass)
            }
        }
    }

    // Triples the top-right padding and shifts the top panel buttons left by the new padding
    private fun handleOnClassLoad(clazz: Class<*>) {
        var f = clazz.getDeclaredField("TOP_RIGHT_PAD_X")
            .apply { isAccessible = true }
            .getFloat(null) * 3f
        clazz.getDeclaredField("TOP_RIGHT_PAD_X")
            .apply { isAccessible = true }
            .setFloat(null, f)

        // Example: a pad of 10 becomes 30, so each button's X moves by -30.
        f = -f

        clazz.offsetTopPanelItemX("SETTINGS_X", f)
        clazz.offsetTopPanelItemX("DECK_X", f)
        clazz.offsetTopPanelItemX("MAP_X", f)

        getClass("io.solrerix.game.OffsetGameSettings")
            .getDeclaredMethod("action")
            .invoke(null)
    }

    private fun Class<*>.offsetTopPanelItemX(
        fieldName: String,
        offset: Float,
    ) {
        getDeclaredField(fieldName)
            .apply { isAccessible = true }
            .run {
                val pos = getFloat(null)
                setFloat(null, pos + offset)
            }
    }
}
