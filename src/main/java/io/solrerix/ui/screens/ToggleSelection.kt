package io.solrerix.ui.screens

import androidx.compose.runtime.MutableIntState

// Selecting the already selected item clears the selection (-1).
internal class ToggleSelection(
    private val index: Int,
    private val selectedIndex: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Example: with index 2, a selection of 2 becomes -1, and any other selection becomes 2.
        selectedIndex.intValue = if (index == selectedIndex.intValue) -1 else index
    }
}
