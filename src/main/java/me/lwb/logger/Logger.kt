/*
 * Filters messages by level and hands the survivors to a printer with the logger's tag. Each
 * instance takes the companion's default level and printer when it is created. The lambda-taking
 * overloads are inline and check the level before they build the message.
 */
package me.lwb.logger

/**
 * A tagged logger: messages at or above [level] go to [logPrinter].
 */
class Logger(
    val tag: String,
    var level: LogLevel = defaultLevel,
    var logPrinter: LogPrinter = defaultPrinter,
) {
    /**
     * AndroidLogPrinter maps ordinal 0 to Log.VERBOSE, so this order must stay.
     */
    enum class LogLevel { VERBOSE, DEBUG, INFO, WARNING, ERROR }

    /**
     * A printer receives the message object unformatted, together with any throwable.
     */
    fun interface LogPrinter {
        fun log(level: LogLevel, tag: String, messageAny: Any?, throwable: Throwable?)
    }

    var loggerFactory: (subTag: String) -> Logger = { defaultLoggerFactory(it) }

    fun log(level: LogLevel, message: Any?, throwable: Throwable?) {
        // Levels compare by enum order: a logger at WARNING drops VERBOSE, DEBUG and INFO and
        // passes WARNING and ERROR.
        if (level >= this.level) logPrinter.log(level, tag, message, throwable)
    }

    fun v(message: Any?, throwable: Throwable? = null) = log(LogLevel.VERBOSE, message, throwable)
    fun d(message: Any?, throwable: Throwable? = null) = log(LogLevel.DEBUG, message, throwable)
    fun i(message: Any?, throwable: Throwable? = null) = log(LogLevel.INFO, message, throwable)
    fun w(message: Any?, throwable: Throwable? = null) = log(LogLevel.WARNING, message, throwable)
    fun e(message: Any?, throwable: Throwable? = null) = log(LogLevel.ERROR, message, throwable)
    /**
     * This overload takes the message value itself. The lambda overloads below skip building the
     * message when it is filtered.
     */
    fun debug(message: Any?) = d(message)
    fun warn(message: Any?) = w(message)

    inline fun logLazy(level: LogLevel, throwable: Throwable? = null, message: () -> Any?) {
        // The message lambda is called only after this check, so a filtered call costs no string
        // building. log then repeats the same comparison.
        if (level >= this.level) log(level, message(), throwable)
    }

    inline fun v(message: () -> Any?) = logLazy(LogLevel.VERBOSE, null, message)
    inline fun d(message: () -> Any?) = logLazy(LogLevel.DEBUG, null, message)
    inline fun verbose(message: () -> Any?) = logLazy(LogLevel.VERBOSE, null, message)
    inline fun debug(message: () -> Any?) = logLazy(LogLevel.DEBUG, null, message)
    inline fun info(message: () -> Any?) = logLazy(LogLevel.INFO, null, message)
    inline fun warn(message: () -> Any?) = logLazy(LogLevel.WARNING, null, message)
    inline fun warning(message: () -> Any?) = logLazy(LogLevel.WARNING, null, message)
    inline fun warnf(throwable: Throwable? = null, message: () -> Any?) = logLazy(LogLevel.WARNING, throwable, message)
    inline fun error(throwable: Throwable? = null, message: () -> Any?) = logLazy(LogLevel.ERROR, throwable, message)

    companion object {
        // Changing these defaults affects only loggers created afterwards, because the constructor
        // reads them.
        var defaultLevel = LogLevel.VERBOSE
        var defaultPrinter: LogPrinter = AndroidLogPrinter()
        // root is created on the first companion w call, using the defaults in effect at that
        // moment.
        private val root by lazy { Logger("Logger") }

        /**
         * Each call gives a new logger, so a caller that wraps its printer changes only its own.
         */
        operator fun get(tag: String): Logger = Logger(tag)

        fun w(message: Any?, throwable: Throwable? = null) = root.w(message, throwable)
    }
}
