/*
 * Checks that loadSelectedModInfos orders mods with basemod first and each dependency ahead of the
 * mods that need it. It also checks that a missing dependency and two jars with one ID are
 * rejected with their exceptions.
 */
package com.evacipated.cardcrawl.modthespire.ex

import com.evacipated.cardcrawl.modthespire.DuplicateModIDException
import com.evacipated.cardcrawl.modthespire.MissingDependencyException
import io.solrerix.writeModJar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ModInfoUtilsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun ids(vararg jars: java.io.File) = ModInfoUtils.loadSelectedModInfos(arrayOf(*jars)).map { it.ID }

    @Test
    fun putsBasemodFirstKeepsEveryModAndOrdersDependencies() {
        val x = writeModJar(tmp.root, "x", deps = listOf("y"))
        val base = writeModJar(tmp.root, "basemod")
        val y = writeModJar(tmp.root, "y")
        val z = writeModJar(tmp.root, "z")
        // x names y as a dependency, so y comes before x even though it is passed later; z has no
        // links and stays last.
        assertEquals(listOf("basemod", "y", "x", "z"), ids(x, base, y, z))
        assertEquals(listOf("y", "x"), ids(x, y))
    }

    @Test
    fun refusesMissingDependenciesAndDuplicateIds() {
        val x = writeModJar(tmp.root, "x", deps = listOf("y"))
        assertThrows(MissingDependencyException::class.java) { ids(x) }
        val z = writeModJar(tmp.root, "z")
        // A fresh folder lets the second jar reuse the name z without overwriting the first, so
        // the two jars clash only on their ID.
        val z2 = writeModJar(tmp.newFolder(), "z")
        assertThrows(DuplicateModIDException::class.java) { ids(z, z2) }
    }
}
