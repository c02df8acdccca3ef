/*
 * Renders one local mod row by passing LocalModItem the mod, whether index matches selectedIndex,
 * the mod's own selected flag, and the select and check handlers.
 */
package io.solrerix.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import io.solrerix.core.game.ModBean

@Composable
internal fun LazyItemScope.LocalModListItem(
    items: List<ModBean>,
    index: Int,
    onCheck: (Int) -> Unit,
    selectedIndex: MutableState<Int>,
) {
    val bean = items[index]
    // The handlers are remembered per index, so recompositions reuse them.
    LocalModItem(
        bean,
        index == selectedIndex.value,
        bean.selected,
        remember(index) { localModListSelectAction(index, selectedIndex) },
        remember(onCheck, index) { localModListCheckAction(onCheck, index) },
    )
}
