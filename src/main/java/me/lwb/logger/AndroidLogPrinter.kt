/*
 * Writes each log call to Android's logcat, adding the throwable's stack trace after a newline
 * when one is given.
 */
package me.lwb.logger

import android.util.Log

class AndroidLogPrinter : Logger.LogPrinter {
    override fun log(
        level: Logger.LogLevel,
        tag: String,
        messageAny: Any?,
        throwable: Throwable?
    ) {
        val msg = messageAny.toString()
        // Priority is ordinal plus Log.VERBOSE, so the level at ordinal 0 prints as VERBOSE.
        Log.println(
            level.ordinal + Log.VERBOSE,
            tag,
            if (throwable != null) {
                msg + "\n" + Log.getStackTraceString(throwable)
            } else {
                msg
            }
        )
    }
}
