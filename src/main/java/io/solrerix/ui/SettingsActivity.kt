/*
 * A Compose settings screen in which each switch or list row reads and writes one mutable state
 * taken from the view model's prefs holder, so a change in the UI goes straight back to that
 * holder. Export and import go through system document pickers registered during composition, and
 * only a non-null Uri is passed on to the view model. Clear actions call the view model directly.
 * The view model's uiState is shown above the list, so progress and errors from these actions
 * appear there.
 */
package io.solrerix.ui

import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.tooling.preview.Preview
import io.solrerix.core.game.HelperKeyAction
import io.solrerix.ui.data.DisplayMode
import io.solrerix.ui.data.GameLanguage
import io.solrerix.ui.screens.SlayTheSpireContainer
import io.solrerix.ui.screens.UiStateLayout
import io.solrerix.ui.utils.collectAsMutableState
import io.solrerix.ui.viewmodel.SettingsViewModel
import me.lwb.logger.Logger
import me.zhanghai.compose.preference.ListPreferenceType
import me.zhanghai.compose.preference.ProvidePreferenceLocals
import me.zhanghai.compose.preference.listPreference
import me.zhanghai.compose.preference.preference
import me.zhanghai.compose.preference.preferenceCategory
import me.zhanghai.compose.preference.switchPreference

class SettingsActivity : ComponentActivity() {
    private val logger = Logger.get("SettingsActivity")

    /**
     * MimeTypeMap returns null for an unknown extension, so the literal is a fallback. The same
     * string is the type for the created document, the filter for the picker and the text shown in
     * the list.
     */
    private val zip = MimeTypeMap.getSingleton().getMimeTypeFromExtension("zip") ?: "application/zip"
    /**
     * viewModels() creates the view model lazily on first access and scopes it to this activity,
     * so it survives configuration changes.
     */
    internal val vm: SettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the layout is drawn edge to edge from the first frame.
        enableEdgeToEdge()
        setContent {
            SlayTheSpireContainer(title = "设置") {
                Column {
                    // The state of the last export, import or clear: its progress, result or error.
                    UiStateLayout(vm.uiState.collectAsState().value)
                    // Supplies the composition locals that the preference library's rows read, so
                    // every row in Content must stay inside it.
                    ProvidePreferenceLocals {
                        Content()
                    }
                }
            }
        }
    }

    @Preview
    @Composable
    private fun ContentPreview() {
        ProvidePreferenceLocals {
            Content()
        }
    }

    @Composable
    internal fun Content() {
        // CreateDocument opens a save dialog for a new file of the zip type. The callback gets
        // null when the user cancels, and that case is ignored.
        val exportSettingsLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.CreateDocument(zip)
        ) { uri ->
            if (uri != null) {
                vm.exportSettings(uri)
            }
        }
        // GetContent lets the user pick an existing file. The MIME string passed to launch limits
        // what the picker offers.
        val importSettingsLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.GetContent()
        ) { uri ->
            if (uri != null) {
                vm.importSettings(uri)
            }
        }
        // prefsState holds an object whose fields are flows in turn. Collecting the outer state
        // means a newly emitted holder makes every row below bind to the new flows.
        val prefs by vm.prefsState.collectAsState()
        // This is collected at this level, not inside a row, so the release_hover row can read it
        // as a plain value.
        val floatingWindowEnable by prefs.floatingWindowEnable.collectAsState()
        LazyColumn(
            modifier = Modifier.fillMaxSize()
        ) {
            preferenceCategory(
                key = "game",
                title = { Text(text = "游戏") },
            )
            // Because rememberState is given, the row shows and sets prefs.language. valueToText
            // labels each enum entry with its desc.
            listPreference(
                key = "game_language",
                defaultValue = GameLanguage.ZHS,
                values = GameLanguage.entries,
                title = { Text(text = "游戏语言") },
                rememberState = { prefs.language.collectAsMutableState() },
                type = ListPreferenceType.ALERT_DIALOG,
                valueToText = { AnnotatedString(it.desc) },
            )
            // The display mode list labels entries with their title property, not desc.
            listPreference(
                key = "display",
                defaultValue = DisplayMode.MAX,
                values = DisplayMode.entries,
                title = { Text(text = "显示模式") },
                rememberState = { prefs.displayMode.collectAsMutableState() },
                type = ListPreferenceType.ALERT_DIALOG,
                valueToText = { AnnotatedString(it.title) },
            )

            switchPreference(
                key = "touchscreen",
                defaultValue = false,
                title = { Text(text = "触屏模式") },
                rememberState = { prefs.touchscreen.collectAsMutableState() },
            )
            switchPreference(
                key = "fast_mode",
                defaultValue = false,
                title = { Text(text = "快速模式") },
                rememberState = { prefs.fastMode.collectAsMutableState() },
            )
            switchPreference(
                key = "summed_damage",
                defaultValue = false,
                title = { Text(text = "显示总伤害") },
                rememberState = { prefs.summedDamage.collectAsMutableState() },
            )

            preferenceCategory(
                key = "helper",
                title = { Text(text = "助手") },
            )
            switchPreference(
                key = "mouse_window",
                defaultValue = false,
                title = { Text(text = "鼠标窗口") },
                rememberState = { prefs.floatingWindowEnable.collectAsMutableState() },
            )
            // This is only editable while the mouse window switch is on. The enabled lambda reads
            // that switch's Compose state, so toggling it updates this row.
            switchPreference(
                key = "release_hover",
                defaultValue = false,
                title = { Text(text = "松开时悬停") },
                rememberState = { prefs.releaseHoverCardEnable.collectAsMutableState() },
                enabled = { floatingWindowEnable },
            )
            switchPreference(
                key = "mobile_ui_optimization",
                defaultValue = false,
                title = { Text(text = "移动端界面优化") },
                rememberState = { prefs.mobileUiOptimization.collectAsMutableState() },
            )
            // Both volume key rows offer the same HelperKeyAction entries but write separate
            // flows, so both keys can be set to the same action.
            listPreference(
                key = "volume_up",
                defaultValue = HelperKeyAction.NONE,
                values = HelperKeyAction.entries,
                title = { Text(text = "音量加键") },
                rememberState = { prefs.volumeUpAction.collectAsMutableState() },
                type = ListPreferenceType.ALERT_DIALOG,
                valueToText = { AnnotatedString(it.desc) },
            )
            listPreference(
                key = "volume_down",
                defaultValue = HelperKeyAction.NONE,
                values = HelperKeyAction.entries,
                title = { Text(text = "音量减键") },
                rememberState = { prefs.volumeDownAction.collectAsMutableState() },
                type = ListPreferenceType.ALERT_DIALOG,
                valueToText = { AnnotatedString(it.desc) },
            )

            preferenceCategory(
                key = "preference",
                title = { Text(text = "偏好设置") },
            )
            // This is a plain lazy item, not a preference row, so it has no key and does nothing
            // when clicked.
            item {
                Text(text = "设置文件格式：$zip")
            }
            // "preferences" is only the suggested file name in the save dialog; the user can
            // change it before the Uri comes back.
            preference(
                key = "export_preference",
                title = { Text(text = "导出设置") },
                onClick = {
                    exportSettingsLauncher.launch("preferences")
                },
            )
            // Passing the MIME string filters the picker to zip files, with the fallback type used
            // when no mapping exists.
            preference(
                key = "import_preference",
                title = { Text(text = "导入设置") },
                onClick = {
                    importSettingsLauncher.launch(zip)
                },
            )
            // Runs at once on click with no confirmation. The summary says game saves are kept,
            // and the outcome appears in the uiState area at the top.
            preference(
                key = "clear_preference",
                title = { Text(text = "清除设置") },
                summary = { Text(text = "清除所有助手的设置项，不包括游戏存档") },
                onClick = {
                    vm.clearSettings()
                },
            )

            preferenceCategory(
                key = "report",
                title = { Text(text = "错误报告") },
            )
            // Unlike the other switches, this state comes from vm.report rather than the prefs
            // holder, so it is not rebound when prefsState emits.
            switchPreference(
                key = "auto_report",
                defaultValue = false,
                title = { Text(text = "自动报告错误") },
                rememberState = { vm.report.collectAsMutableState() },
            )

            preferenceCategory(
                key = "advance",
                title = { Text(text = "进阶") },
            )
            switchPreference(
                key = "oat_enable",
                defaultValue = false,
                title = { Text(text = "启用预编译") },
                rememberState = { prefs.oatEnable.collectAsMutableState() },
            )
            // Like clear settings, this runs straight away on click, and no result is shown in
            // this list.
            preference(
                key = "clear_cache",
                title = { Text(text = "清除预编译缓存") },
                summary = { Text(text = "可在问题排查时清理缓存") },
                onClick = {
                    vm.clearCompileCache()
                },
            )
        }
    }
}
