/*
 * Kills app processes whose names contain a given text and reports the current process name. Names
 * are matched by substring, and the current name is read from /proc, so isGameProcess is decided
 * once from that first read and is false if the read fails.
 */
package io.solrerix.ui

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import androidx.core.content.ContextCompat
import me.lwb.logger.Logger
import java.io.File
import kotlin.system.exitProcess

object ProcessUtils {

  private val logger = Logger.get("ProcessUtils")

  fun killMyProcess() {
    Process.killProcess(Process.myPid())
    exitProcess(0)
  }

  fun killGameProcess(context: Context) = killProcess(context, "game")

  fun killModProcess(context: Context) = killProcess(context, "mod")

  private fun killProcess(context: Context, processName: String) {
    val activityManager = ContextCompat.getSystemService(context, ActivityManager::class.java)
    if (activityManager == null) return
    // A process is killed if its name contains the text anywhere, and a null name counts as empty,
    // so it never matches.
    for (processInfo in activityManager.runningAppProcesses.filter {
      (it.processName ?: "").contains(processName)
    }) {
      logger.d {
        "Killing ${processInfo.processName} ${processInfo.pid}"
      }
      Process.killProcess(processInfo.pid)
    }
  }

  val isGameProcess: Boolean by lazy { getProcessName().contains("game") }

  fun getProcessName(pid: Int = Process.myPid()): String {
    try {
      return File("/proc/$pid/cmdline").readText().trim()
    } catch (t: Throwable) {
      t.printStackTrace()
      return ""
    }
  }
}
