/*
 * Draws the two tabs of the mod manager and reports the tapped index.
 */
package io.solrerix.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The mod manager's tabs: 0 installed mods, 1 the store.
 */
@Composable
fun SliderTabs(tab: Int, onTabChange: (Int) -> Unit) {
    PrimaryTabRow(selectedTabIndex = tab) {
        // Each title's list position is the tab number passed to onTabChange.
        listOf("已安装", "模组商店").forEachIndexed { index, title ->
            Tab(selected = tab == index, onClick = { onTabChange(index) }, text = { Text(title) })
        }
    }
}
