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
    val errIn = PipedInputStream()
    val errPipe = PipedOutputStream(errIn)
    val errStream = PrintStream(errPipe)
    // Text written to stderr is read from errIn by threadErr, sent to the original stderr and
    // logged at WARNING.
    System.setErr(errStream)

    val outIn = PipedInputStream()
    val outPipe = PipedOutputStream(outIn)
    val outStream = PrintStream(outPipe)
    // Text written to stdout is read from outIn by threadOut, sent to the original stdout and
    // logged at DEBUG.
    System.setOut(outStream)

    threadOut =
      thread {
        try {
          val bufferedReader = BufferedReader(InputStreamReader(outIn, Charsets.UTF_8), DEFAULT_BUFFER_SIZE)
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
          val bufferedReader = BufferedReader(InputStreamReader(errIn, Charsets.UTF_8), DEFAULT_BUFFER_SIZE)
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
