/*
 * Prints non-null messages to standard output for levels up to INFO and to standard error above
 * it; the throwable is not printed.
 */
package me.lwb.logger

import java.io.PrintStream

class ConsoleLogPrinter(lineBreak: Boolean = true) : Logger.LogPrinter {

    /**
     * Chosen once at construction, so each call on one printer uses the same line-break mode.
     */
    val appendLog: PrintStream.(String) -> Unit = if (lineBreak) {
        { this.println(it) }
    } else {
        { this.print(it) }
    }

    override fun log(
        level: Logger.LogLevel,
        tag: String,
        messageAny: Any?,
        throwable: Throwable?
    ) {
        // A null message prints nothing.
        messageAny?.let {
            val out = if (level <= Logger.LogLevel.INFO) System.out else System.err
            out.appendLog(messageAny.toString())
        }
    }

}
