/*
 * Exercises the mods list. Four generated jars join BaseMod, and the test checks the count line,
 * the expanded row details, text filtering, sorting by mod id and ticking that respects
 * dependencies. Rows and checkboxes are matched by the position of a name among the visible mod
 * names. The sort choice is checked in the MTSSettings file in the preferences directory, and
 * messages about refused ticks are read from Robolectric's latest toast. The last step checks that
 * the manage button starts ModManagerActivity.
 */
package io.solrerix

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.hasSetTextAction
import io.solrerix.core.game.SpireManager
import io.solrerix.ui.ModManagerActivity
import io.solrerix.ui.ModsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class ModsListTest {
    @get:Rule(order = 0)
    val tmp = TemporaryFolder()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ModsActivity>()

    private val names = listOf("Alpha", "BaseMod", "Bravo", "Charlie", "Delta")

    private fun shownNames() = visibleTexts(compose).filter { it in names }

    private fun checkBox(name: String) = compose.onAllNodes(isToggleable())[shownNames().indexOf(name)]

    @Test
    fun listsFiltersSortsAndSelectsWithDependencies() {
        val mods = SpireManager.instance.modsManager
        val dir = tmp.root
        listOf(
            writeModJar(dir, "a", "Alpha", deps = listOf("b")),
            writeModJar(dir, "b", "Bravo"),
            writeModJar(dir, "c", "Charlie", description = "plays cards"),
            writeModJar(dir, "d", "Delta", deps = listOf("zzz")),
        ).forEach { jar -> jar.inputStream().use { mods.addMod(jar.name, it) {} } }

        compose.waitForText("共 5 个模组")
        // The starting order puts BaseMod between Alpha and Bravo, as in the names list.
        assertEquals(names, shownNames())

        // Opening a row shows its id and dependencies.
        compose.onNodeWithText("Alpha").performClick()
        compose.onNodeWithText("#a").assertExists()

        // The filter matches name or description, once typing stops.
        compose.onNodeWithText("筛选").performClick()
        // Upper-case CARDS still finds Charlie through its description "plays cards", so the match
        // ignores case.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("CARDS")
        compose.waitForText("共 1 个模组")
        assertEquals(listOf("Charlie"), shownNames())
        compose.onNodeWithText("收起").performClick()
        // After 收起 the filter field is gone from the semantics tree, not just hidden.
        compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
        compose.onNodeWithText("筛选").performClick()
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.waitForText("共 5 个模组")

        // Sorting by id puts "basemod" after "b"; the choice is kept in the loader settings.
        compose.onNodeWithText("NAME").performClick()
        compose.onNodeWithText("MODID").performClick()
        // The ids a, b, basemod, c and d sort with b before basemod, so Bravo now comes ahead of
        // BaseMod.
        compose.waitUntil(30_000) { shownNames() == listOf("Alpha", "Bravo", "BaseMod", "Charlie", "Delta") }
        // The check looks for the key and value as they are written in the settings file's JSON
        // text.
        assertTrue(java.io.File(SpireManager.instance.preferencesDir, "MTSSettings").readText().contains("\"ModsSortType\":\"MODID\""))

        // Ticking Alpha ticks Bravo, which it needs; Bravo can't be unticked while Alpha is ticked.
        checkBox("Alpha").performClick()
        compose.waitForIdle()
        checkBox("Alpha").assertIsOn()
        checkBox("Bravo").assertIsOn()
        checkBox("Bravo").performClick()
        compose.waitForIdle()
        // Still on: the untick was refused, and the toast names the mod that depends on Bravo.
        checkBox("Bravo").assertIsOn()
        assertEquals("该Mod 被[Alpha]依赖，请先取消其依赖mod", ShadowToast.getTextOfLatestToast())
        // Charlie has no link to Alpha or Bravo, so it stays off.
        checkBox("Charlie").assertIsOff()

        // A mod whose dependency isn't installed says so.
        checkBox("Delta").performClick()
        compose.waitUntil(30_000) { ShadowToast.getTextOfLatestToast() == "该Mod 缺少依赖，请先下载依赖mod [zzz]" }

        compose.onNodeWithText("模组管理").performClick()
        assertEquals(listOf(ModManagerActivity::class.java.name), startedActivities(compose.activity))
    }
}
