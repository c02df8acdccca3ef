package io.solrerix.core.utils

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.io.PrintStream
import kotlin.concurrent.thread
import me.lwb.logger.Logger

@Suppress("TooGenericExceptionCaught")
class SystemOutputRedirector(private val logger: Logger) : AutoCloseable {
  /**
   * Captured at construction, before the init block replaces the streams, so forwarded lines go to
   * the real console rather than back into the pipes.
   */
  private val originOut: PrintStream = System.out
  private val originErr: PrintStream = System.err

  private var threadOut: Thread
  private var threadErr: Thread

  init {
    val inOut = PipedInputStream()
    val outOut = PipedOutputStream(inOut)
    val outStreamOut = PrintStream(outOut)
    // Text written to stderr is read from inOut by threadErr, sent to the original stderr and
    // logged at WARNING.
    System.setErr(outStreamOut)

    val inErr = PipedInputStream()
    val outErr = PipedOutputStream(inErr)
    val outStreamErr = PrintStream(outErr)
    // Text written to stdout is read from inErr by threadOut, sent to the original stdout and
    // logged at DEBUG.
    System.setOut(outStreamErr)

    threadOut =
      thread {
        try {
          val bufferedReader = BufferedReader(InputStreamReader(inErr, Charsets.UTF_8), DEFAULT_BUFFER_SIZE)
          for (line in bufferedReader.lineSequence()) {
            originOut.println(line)
            logger.debug { line }
          }
        } catch (e: Exception) {
          // Pipe closed or thread interrupted: stop forwarding.
        }
      }

    threadErr =
      thread {
        try {
          val bufferedReader = BufferedReader(InputStreamReader(inOut, Charsets.UTF_8), DEFAULT_BUFFER_SIZE)
          for (line in bufferedReader.lineSequence()) {
            originErr.println(line)
            logger.warn { line }
          }
        } catch (e: Exception) {
          // Pipe closed or thread interrupted: stop forwarding.
        }
      }
  }

  override fun close() {
    try {
      threadErr.interrupt()
      threadOut.interrupt()

      // Put the captured streams back so later output stops going into the pipes.
      System.setErr(originErr)
      System.setOut(originOut)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
