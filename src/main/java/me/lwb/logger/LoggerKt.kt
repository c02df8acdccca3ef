@file:JvmName("LoggerKt")

package me.lwb.logger

fun Logger.defaultLoggerFactory(subTag: String): Logger {
    // Child tag joins parent and sub tag with '-', e.g. "App" + "Net" gives "App-Net".
    return Logger(buildString {
        append(tag)
        append('-')
        append(subTag)
    }, level, logPrinter)
}

fun Logger.copy(
    tag: String = this.tag,
    level: Logger.LogLevel = this.level,
    logPrinter: Logger.LogPrinter = this.logPrinter,
    loggerFactory: ((subTag: String) -> Logger)? = null
): Logger {
    // Without a factory the copy keeps its own default, which builds sub-loggers from the copy.
    return Logger(tag, level, logPrinter).also {
        if (loggerFactory != null) it.loggerFactory = loggerFactory
    }
}

/**
 * The tag comes from the runtime class, so subclasses get their own tag.
 */
fun Any.loggerForClass(): Logger = Logger.get(this::class.java.simpleName)

/**
 * A printer that prints through this one and also hands every message to [also].
 */
fun Logger.LogPrinter.logAlso(
    also: (level: Logger.LogLevel, tag: String, message: Any?, throwable: Throwable?) -> Unit,
): Logger.LogPrinter {
    val printer = this
    return Logger.LogPrinter { level, tag, message, throwable ->
        printer.log(level, tag, message, throwable)
        also(level, tag, message, throwable)
    }
}
