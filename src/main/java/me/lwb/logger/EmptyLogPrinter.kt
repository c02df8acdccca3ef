/*
 * Discards every log call; the class is open, so it can be subclassed.
 */
package me.lwb.logger

@Suppress("MemberVisibilityCanBePrivate")
open class EmptyLogPrinter : Logger.LogPrinter {
    override fun log(
        level: Logger.LogLevel,
        tag: String,
        messageAny: Any?,
        throwable: Throwable?
    ) {
        // use empty body
    }
}
