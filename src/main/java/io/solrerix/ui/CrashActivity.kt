/*
 * Shows a crash report after the app fails, built as plain text from the app version, the ids of
 * the selected mods and the stack trace carried in the launching intent. onCreate assembles that
 * text once and passes it to CrashScreen, which shows it in a scrolling area above a row with two
 * buttons: one ends the process, the other copies the report to the clipboard. The preview renders
 * the same screen with a new exception's trace.
 */
package io.solrerix.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import io.solrerix.core.game.ModBean
import io.solrerix.core.game.SpireManager
import io.solrerix.ui.screens.SlayTheSpireContainer
import io.solrerix.ui.utils.VersionUtils
import kotlin.system.exitProcess
import me.lwb.logger.Logger

class CrashActivity : ComponentActivity() {

    private val logger = Logger.get("CrashActivity")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.d("onCreate: $savedInstanceState")
        enableEdgeToEdge()
        // When the intent carries no stack trace, an empty string stands in so the report still
        // renders.
        val error = CustomActivityOnCrash.getStackTraceFromIntent(intent) ?: ""
        // Each selected mod is read through ModBean.readModBean, and a mod whose bean cannot be
        // read shows up as null, so the list keeps one entry per selected mod.
        val modids =
            SpireManager.instance.modsManager.getSelectedMods().map { ModBean.readModBean(it)?.modid }
        // Builds three lines: "version:" plus the version name, "mods:" plus the list in Kotlin's
        // toString form, e.g. "[a, null]", and "error:" plus the trace.
        val message = buildString {
            append("version:").append(VersionUtils.getVerName(this@CrashActivity)).append("\n")
            append("mods:").append(modids.toString()).append("\n")
            append("error:").append(error).append("\n")
        }
        setContent {
            SlayTheSpireContainer("崩溃报告") {
                CrashScreen(message)
            }
        }
    }

    @Composable
    fun CrashScreen(message: String) {
        Column(
            modifier = Modifier
                .padding(4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives the text all the height the divider and buttons leave free, so the
            // buttons stay at the bottom while long traces scroll.
            Text(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                text = message,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 10.sp
            )
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outline
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // finish() alone would only close this screen; exitProcess(0) then ends the whole
                // process.
                Button(
                    onClick = {
                        finish()
                        exitProcess(0)
                    },
                ) {
                    Text("退出应用")
                }
                // Pushes the copy button to the far end of the row.
                Spacer(Modifier.weight(2f))
                // Copies the same text shown above; if no clipboard service is returned, the tap
                // does nothing.
                Button(
                    onClick = {
                        ContextCompat.getSystemService(
                            this@CrashActivity,
                            ClipboardManager::class.java
                        )?.setPrimaryClip(ClipData.newPlainText("crash", message))
                    },
                ) {
                    Text("复制报错日志")
                }
            }
        }
    }

    @Preview
    @Composable
    fun CrashScreenPreview() {
        SlayTheSpireContainer("崩溃报告") {
            CrashScreen(Exception().stackTraceToString())
        }
    }
}
