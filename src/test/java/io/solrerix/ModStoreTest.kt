package io.solrerix

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import io.solrerix.core.game.SpireManager
import io.solrerix.stubs.StoreServer
import io.solrerix.ui.ModManagerActivity
import io.solrerix.ui.data.UiState
import io.solrerix.ui.utils.GithubDns
import io.solrerix.ui.viewmodel.ModManagerViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h1400dp")
class ModStoreTest {
    @get:Rule
    val compose = createAndroidComposeRule<ModManagerActivity>()

    private fun count(text: String) = visibleTexts(compose).count { it == text }

    @Test
    fun listsTheStoreInstallsAModAndFailsWithoutTheStore() {
        val server = StoreServer.start(0, stubFile("store"))
        val base = "http://127.0.0.1:${server.address.port}/"
        System.setProperty("io.solrerix.store", base)
        System.setProperty("io.solrerix.hosts", base + "hosts.json")
        val vm = ViewModelProvider(compose.activity)[ModManagerViewModel::class.java]
        // One load runs at a time: the installed list's first.
        val loaded = { vm.installedModsState.value.mods.isNotEmpty() && vm.uiState.value == UiState.Idle }
        compose.waitUntil(30_000, loaded)

        // The store's mods, less BaseMod, installed in the same version (left pane: store; right: installed).
        compose.onNodeWithText("模组商店").performClick()
        compose.waitForText("Store Mod B")
        assertEquals(listOf(1, 1, 1), listOf(count("Store Mod A"), count("Store Mod B"), count("BaseMod")))

        // An install's reload of the installed list is dropped while the store's load still runs.
        compose.waitUntil(30_000, loaded)
        compose.onAllNodesWithText("添加")[0].performClick()
        compose.waitUntil(30_000) { count("Store Mod A") == 2 }
        assertEquals(stubFile("store/mods/StoreModA.jar").length(), File(SpireManager.instance.work.modsDir, "Store Mod A.jar").length())

        // Without the store, pulling its list to refresh ends in the error state.
        server.stop(0)
        compose.waitUntil(30_000, loaded)
        compose.onAllNodes(hasScrollAction())[0].performTouchInput { swipeDown() }
        compose.waitForText("ConnectException", 30_000)
        assertTrue(vm.uiState.value is UiState.Error)
        // Without the hosts list, names are looked up by the system.
        assertTrue(GithubDns().lookup("localhost").isNotEmpty())
    }
}
