/*
 * Base for one-shot patches to game classes loaded by the runtime's DexClassLoader. postRunnable
 * sends work to the libGDX thread, or into a queue shared by every fix while Gdx.app is null.
 * flushPendingActions must then be called to post that queue.
 */
package io.solrerix.core.game.fix

import com.badlogic.gdx.Gdx
import dalvik.system.DexClassLoader
import io.solrerix.core.game.SpireManager
import me.lwb.logger.Logger

abstract class GameFix {

    companion object {
        private val logger = Logger.get("GameFix")
        /**
         * Filled only while Gdx.app is null and emptied by flushPendingActions.
         */
        private val pendingActions = mutableListOf<Runnable>()


        fun flushPendingActions() {
            for (action in pendingActions) {
                Gdx.app.postRunnable(action)
            }
            pendingActions.clear()
        }
    }

    val classLoader: DexClassLoader
        get() = SpireManager.instance.gameRuntime.classLoader

    fun getClass(name: String): Class<*> = classLoader.loadClass(name)

    private var isApply = false

    fun applyFix() {
        if (isApply) return
        // Set before onApply runs, so a fix that throws is logged once and never retried.
        isApply = true
        try {
            logger.debug { "Applying fix $this" }
            onApply()
        } catch (e: Throwable) {
            logger.error(e) { "Apply fix $this error" }
        }
    }

    fun postRunnable(runnable: Runnable) {
        if (Gdx.app != null) {
            Gdx.app.postRunnable(runnable)
        } else {
            pendingActions.add(runnable)
        }
    }

    protected abstract fun onApply()
}
