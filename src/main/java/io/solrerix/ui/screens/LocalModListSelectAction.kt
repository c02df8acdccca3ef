package io.solrerix.ui.screens

import androidx.compose.runtime.MutableState

// Selects the local mod at index, or clears the selection if it is already selected.
internal fun localModListSelectAction(index: Int, selectedIndex: MutableState<Int>): () -> Unit = {
    selectedIndex.value = if (index == selectedIndex.value) -1 else index
}
