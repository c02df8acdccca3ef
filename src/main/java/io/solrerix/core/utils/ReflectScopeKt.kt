package io.solrerix.core.utils

import me.lwb.logger.Logger

/**
 * Exceptions from build propagate to the caller.
 */
fun <T> ClassLoader.reflect(build: ReflectScope.() -> T): T {
    return build.invoke(ReflectScope(this))
}
/**
 * Any failure is logged and swallowed. The result of build is discarded.
 */
fun <T> ClassLoader.reflectSafe(build: ReflectScope.() -> T) {
    kotlin.runCatching {
        build.invoke(ReflectScope(this))
    }.onFailure {
        Logger.w("reflectSafe fail",it)
    }

}
