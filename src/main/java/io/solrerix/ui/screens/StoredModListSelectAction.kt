package io.solrerix.ui.screens

import androidx.compose.runtime.MutableIntState

// Selects the stored mod at index, or clears the selection if it is already selected.
internal fun storedModListSelectAction(index: Int, selectedIndex: MutableIntState): () -> Unit = {
    selectedIndex.intValue = if (index == selectedIndex.intValue) -1 else index
}
