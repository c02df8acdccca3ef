/*
 * Drives the mod manager screen through import, rename, delete and export. It checks both the jar
 * files in the work mods directory and what the screen lists. Each menu step waits for the
 * ViewModel to be idle and then opens a row's action menu, found by the index of its name among
 * the shown mod names. File choices are answered through answerPicker with document or file URIs.
 * The final import of a jar with only a text entry must fail and leave the directory unchanged.
 */
package io.solrerix

import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import io.solrerix.core.game.SpireManager
import io.solrerix.ui.ModManagerActivity
import io.solrerix.ui.data.UiState
import io.solrerix.ui.viewmodel.ModManagerViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h1400dp")
class ModManagerTest {
    @get:Rule(order = 0)
    val tmp = TemporaryFolder()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ModManagerActivity>()

    private val names = setOf("Alpha", "BaseMod", "Bravo")

    // Both panes list the installed mods; the left one comes first.
    private fun shownNames() = visibleTexts(compose).filter { it in names }

    /**
     * Sorted file names of the mods directory; list() returns null for a missing directory, and
     * the !! turns that into a failure.
     */
    private fun jars() = SpireManager.instance.work.modsDir.list()!!.sorted()

    /**
     * A getter, so each use asks the provider again; ViewModelProvider hands back the same
     * instance for the same activity.
     */
    private val vm get() = ViewModelProvider(compose.activity)[ModManagerViewModel::class.java]

    // A change's reload is dropped while another load runs, so each step starts once loads are done.
    private fun menu(name: String, item: String) {
        compose.waitUntil(30_000) { vm.uiState.value == UiState.Idle }
        // indexOf finds the first occurrence, which is the left pane's row, and the 操作 buttons are
        // indexed the same way, one per row in list order.
        compose.onAllNodesWithText("操作")[shownNames().indexOf(name)].performClick()
        compose.onNodeWithText(item).performClick()
    }

    private fun import(vararg uris: Uri) {
        // Index 0 takes the first button when the label appears more than once.
        compose.onAllNodesWithText("导入mod")[0].performClick()
        answerPicker(compose.activity, *uris)
    }

    @Test
    fun importsRenamesDeletesAndExportsMods() {
        import(docUri(writeModJar(tmp.root, "a", "Alpha")), docUri(writeModJar(tmp.root, "b", "Bravo")))
        compose.waitForText("导入完成，2 个成功 0 个失败")
        compose.onNodeWithText("Close").performClick()
        // BaseMod.jar is present from the start, next to the two imported jars.
        assertEquals(listOf("Alpha.jar", "BaseMod.jar", "Bravo.jar"), jars())
        compose.waitUntil(30_000) { vm.uiState.value == UiState.Idle }
        // Pulling the first scrollable list down refreshes it until all three names show.
        compose.onAllNodes(hasScrollAction())[0].performTouchInput { swipeDown() }
        compose.waitUntil(30_000) { shownNames().toSet() == names }

        // Rename asks for the new name and renames the jar; the list and the selection follow.
        val modsManager = SpireManager.instance.modsManager
        // Alpha is selected before the rename so the test can check that the selection moves to
        // Gamma.jar.
        modsManager.setSelectedMods(listOf(java.io.File(SpireManager.instance.work.modsDir, "Alpha.jar")))
        menu("Alpha", "重命名")
        compose.onNode(hasSetTextAction()).performTextInput("Gamma")
        compose.onNodeWithText("确定").performClick()
        compose.waitUntil(30_000) { jars() == listOf("BaseMod.jar", "Bravo.jar", "Gamma.jar") }
        // The ViewModel's list must also catch up with the directory, not only the files.
        compose.waitUntil(30_000) { vm.installedModsState.value.mods.map { it.file.name }.sorted() == jars() }
        assertEquals(listOf("Gamma.jar"), modsManager.getSelectedMods().map { it.name })

        // Delete removes the jar, but basemod stays.
        menu("Bravo", "删除")
        compose.waitUntil(30_000) { shownNames().toSet() == setOf("Alpha", "BaseMod") }
        menu("BaseMod", "删除")
        compose.waitForIdle()
        assertEquals(listOf("BaseMod.jar", "Gamma.jar"), jars())

        // Export writes the jar to the document the save dialog gives, each time the mod is picked.
        for (name in listOf("export.jar", "again.jar")) {
            val out = tmp.newFile(name)
            menu("Alpha", "导出")
            compose.waitForIdle()
            answerPicker(compose.activity, Uri.fromFile(out))
            // newFile creates the file empty, so a nonzero length means the export has written to
            // it.
            compose.waitUntil(30_000) { out.length() > 0 }
            // Alpha is the name shown for the jar renamed to Gamma.jar, so that jar's bytes are
            // the reference.
            assertArrayEquals(java.io.File(SpireManager.instance.work.modsDir, "Gamma.jar").readBytes(), out.readBytes())
        }

        // A jar that isn't a mod is refused and not kept.
        import(docUri(writeJar(tmp.newFile("notes.jar"), mapOf("notes.txt" to "x".toByteArray()))))
        compose.waitForText("导入Mod失败")
        assertEquals(listOf("BaseMod.jar", "Gamma.jar"), jars())
    }
}
