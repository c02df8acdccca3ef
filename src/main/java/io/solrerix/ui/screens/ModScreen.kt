/*
 * Draws lists of mods as bordered cards in Compose. The expandable lists (InstalledModList,
 * StoredModList) keep the index of the expanded row in local state and read one UiState flow per
 * row, then hand each row to ManagedModItem. ManagedModItem shows the row's action slot only while
 * that state is Idle. LocalModsListLayout stacks LocalModList above a divider and a
 * caller-supplied button bar, and LocalModItem is the checkbox form of the same card. ModContent
 * draws the shared card body, which grows to show more detail when its row is selected.
 */
package io.solrerix.ui.screens

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.MarqueeAnimationMode
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.solrerix.R
import io.solrerix.core.game.ModBean
import io.solrerix.ui.data.UiState

import kotlinx.coroutines.flow.StateFlow

@Preview
@Composable
fun LocalModListPreview() {
    // Preview of the bare list with ModBean.testData(), leaving onSelect at its no-op default.
    LocalModList(ModBean.testData(), Modifier, content = {})
}

@Preview
@Composable
fun LocalModsScreenPreview() {
    // Preview of the whole screen with three icon buttons in the bottom bar, each with a no-op
    // click and an empty content description.
    LocalModsListLayout(mods = ModBean.testData(), buttons = {
        IconButton(onClick = { }) { Icon(painter = painterResource(R.drawable.ic_arrow_up_in_box), "") }
        IconButton(onClick = { }) { Icon(painter = painterResource(R.drawable.ic_advetisement), "") }
        IconButton(onClick = { }) { Icon(painter = painterResource(R.drawable.ic_checking), "") }
    })
}

/**
 * The mods list takes the free height and the bar of buttons sits below it. buttons runs in
 * RowScope, so callers can use weight or align inside the bar. onSelect and content are passed
 * unchanged to LocalModList.
 */
@Composable
fun LocalModsListLayout(
    mods: List<ModBean>,
    onSelect: (Int) -> Unit = {},
    content: @Composable () -> Unit = {
        FloatingActionButton(onClick = { }) {
            Icon(painter = painterResource(R.drawable.ic_plus), contentDescription = "add local mod")
        }
    },
    buttons: @Composable RowScope.() -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        LocalModList(
            list = mods,
            modifier = Modifier.weight(1f),
            onSelect = onSelect,
            content = content
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            buttons()
        }
    }
}

/**
 * states is read at the same index as list, so it needs at least list.size entries or
 * states[index] throws. onRename, onExport and action go only to InstalledModItemContent, while
 * onRemove is also wired to the Remove button.
 */
@Composable
fun InstalledModList(
    list: List<ModBean>,
    states: List<StateFlow<UiState>>,
    modifier: Modifier = Modifier,
    action: String,
    onRemove: (Int) -> Unit = {},
    onRename: (Int, String) -> Unit = { _, _ -> },
    onExport: (Int) -> Unit = {},
) {
    // Index of the expanded item, -1 when none is selected
    var selected by remember { mutableIntStateOf(-1) }
    // Each row collects its own flow through collectAsState. A change in one row's state
    // recomposes that row only, and a row scrolled out of the LazyColumn stops collecting.
    LazyColumn(modifier = modifier) {
        itemsIndexed(list) { index, bean ->
            val state by states[index].collectAsState()
            // Tapping the open item closes it (back to -1) and tapping another moves the selection
            // there. Selection follows the position, not the mod, so it stays on the same index if
            // the list changes order.
            // The action button opens the row's menu: delete, rename, export. The content is called
            // from a lambda: a class with a composable supertype can't be invoked as the function.
            val content = InstalledModItemContent(onRename, index, onRemove, onExport, action)
            // ManagedModItem draws action only while state is Idle, so any other state hides the
            // row's menu.
            ManagedModItem(bean, selected == index, state,
                action = { content() },
                onSelect = {
                    selected = if (selected == index) -1 else index
                })
            // A row shows a Remove button whenever its state is not Idle, and that button calls
            // onRemove with the row index.
            if (state != UiState.Idle) {
                Button(onClick = { onRemove(index) }) { Text("Remove") }
            }
        }
    }
}

/**
 * Uses the same toggle rule as InstalledModList: tapping index 3 twice goes 3 and then back to -1.
 * The only action is a text button labelled with action that calls onAction(index), and there is
 * no Remove button. states must be indexed in parallel with list.
 */
@Composable
fun StoredModList(
    list: List<ModBean>,
    states: List<StateFlow<UiState>>,
    modifier: Modifier = Modifier,
    action: String,
    onAction: (Int) -> Unit,
) {
    // Index of the expanded item, -1 when none is selected
    var selected by remember { mutableIntStateOf(-1) }
    LazyColumn(modifier = modifier) {
        itemsIndexed(list) { index, bean ->
            val state by states[index].collectAsState()
            ManagedModItem(bean, selected == index, state,
                action = {
                    TextButton(onClick = { onAction(index) }) { Text(action) }
                },
                onSelect = { selected = if (selected == index) -1 else index })
        }
    }
}

@Composable
fun LocalModList(
    list: List<ModBean>,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit = {
        FloatingActionButton(onClick = {}, containerColor = MaterialTheme.colorScheme.primary,
            content = { Icon(painterResource(R.drawable.ic_plus), contentDescription = "add mod") })
    },
    onSelect: (Int) -> Unit = {}
) {
    // The state object itself goes to every LocalModListItem, so rows can read and set the shared
    // selection. It starts at -1, and remember has no key, so the index survives a new list and
    // may then point at a different mod or past the end.
    val selected = remember { mutableStateOf(-1) }
    LazyColumn(modifier = modifier) {
        // A row shows and toggles its mod's selection through the check box; a tap opens the row.
        items(list.size, contentType = localModListContentType(list)) { index ->
            LocalModListItem(list, index, onSelect, selected)
        }
    }
}

/**
 * selected switches the border from outline at 1dp to primary at 2dp and expands ModContent. A tap
 * anywhere on the card calls onSelect. Any state other than Idle hides action and draws
 * UiStateLayout below the row.
 */
@Composable
fun ManagedModItem(
    modBean: ModBean,
    selected: Boolean,
    itemState: UiState,
    onSelect: () -> Unit,
    action: @Composable () -> Unit
) {
    val borderColor = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
    val borderDp = if (selected) 2.dp else 1.dp
    // Order matters here. The outer padding is applied first, so the border, background and touch
    // area sit inside the 12dp/4dp margin. clickable comes before the 8dp inner padding, so that
    // padding is still part of the tappable area.
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 12.dp, vertical = 4.dp)
        .border(borderDp, borderColor, RoundedCornerShape(2.dp))
        .background(MaterialTheme.colorScheme.surfaceContainer, RoundedCornerShape(2.dp))
        .clickable { onSelect() }
        .padding(8.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // weight(1f) measures the spacer and action first and gives ModContent the width that
            // remains, so the action is never pushed off the card.
            ModContent(modBean, selected, modifier = Modifier.weight(1f))
            Spacer(Modifier.width(2.dp))
            if (itemState == UiState.Idle) action()
        }
        if (itemState != UiState.Idle) UiStateLayout(itemState)
    }
}


/**
 * Uses the same card as ManagedModItem with a checkbox in place of the action. The checkbox
 * ignores the new boolean and only calls onCheck, so the caller must flip checked. A tap on the
 * card calls onSelect independently of the checkbox.
 */
@Composable
fun LocalModItem(
    modBean: ModBean,
    selected: Boolean,
    checked: Boolean,
    onSelect: () -> Unit,
    onCheck: () -> Unit
) {
    val borderColor = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
    val borderDp = if (selected) 2.dp else 1.dp
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 12.dp, vertical = 4.dp)
        .border(borderDp, borderColor, RoundedCornerShape(2.dp))
        .background(MaterialTheme.colorScheme.surfaceContainer, RoundedCornerShape(2.dp))
        .clickable { onSelect() }
        .padding(8.dp)
        ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            ModContent(modBean, selected, modifier = Modifier.weight(1f))
            Spacer(Modifier.width(2.dp))
            Checkbox(checked = checked, onCheckedChange = { onCheck() })
        }
    }
}

@Composable
private fun ModContent(
    bean: ModBean,
    selected: Boolean,
    modifier: Modifier = Modifier
) {
    // animateContentSize animates the height change when selected toggles, because the modid line,
    // the full detail and the dependency chips appear and disappear.
    Row(modifier = modifier.animateContentSize(), verticalAlignment = Alignment.Top) {
        Image(painterResource(R.drawable.ic_image_mod), contentDescription = "mod",
            modifier = Modifier
                .size(48.dp)
                .background(MaterialTheme.colorScheme.primaryContainer,RoundedCornerShape(4.dp))
                .padding(2.dp)
        )
        Spacer(Modifier.width(8.dp))
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(text = bean.label, fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary, fontSize = 16.sp)
            if (selected) {
                Spacer(Modifier.height(2.dp))
                // The modid is shown only on the selected card, prefixed with "#".
                Text(text = "#" + bean.modid, fontWeight = FontWeight.Normal,
                    color = MaterialTheme.colorScheme.outline, fontSize = 11.sp)
            }
            Spacer(Modifier.height(4.dp))
            // Collapsed items show only the first line of the detail
            Text(text = bean.detail, fontWeight = FontWeight.Normal,
                color = MaterialTheme.colorScheme.secondary, fontSize = 14.sp,
                modifier = Modifier.fillMaxWidth(), maxLines = if (selected) Int.MAX_VALUE else 1)
            Spacer(Modifier.height(4.dp))
            if (selected) {
                // Each dependency becomes one chip in a single Row that neither wraps nor scrolls,
                // so a long list is cut off at the card edge. An empty list leaves an empty row.
                Row(verticalAlignment = Alignment.Top) {
                    bean.dependencies.forEach {
                        Text(text = it, modifier = Modifier.padding(2.dp)
                            .background(MaterialTheme.colorScheme.secondaryContainer,
                                RoundedCornerShape(4.dp))
                            .padding(horizontal = 4.dp),
                            color = MaterialTheme.colorScheme.secondary,
                            fontSize = 12.sp)
                    }
                }
            }
            Spacer(Modifier.height(2.dp))
            // Footer with two icon-and-text groups, version then authors, separated by 12dp.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(painterResource(R.drawable.ic_mod_version), contentDescription = "",
                        modifier = Modifier.size(12.dp), tint = MaterialTheme.colorScheme.outline)
                    Spacer(Modifier.width(6.dp))
                    // The version is prefixed with "v", so a version of 1.2 reads "v1.2".
                    Text(text = "v" + bean.version, fontWeight = FontWeight.Normal,
                        color = MaterialTheme.colorScheme.outline, fontSize = 11.sp)
                }
                Spacer(Modifier.width(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(painterResource(R.drawable.ic_mod_authors), contentDescription = "",
                        modifier = Modifier.size(12.dp), tint = MaterialTheme.colorScheme.outline)
                    Spacer(Modifier.width(6.dp))
                    // Authors stay on one line. The marquee scrolls at once on a selected card and
                    // otherwise only while the text has focus, and it moves only when the text is
                    // wider than its space.
                    Text(text = bean.authors, fontWeight = FontWeight.Normal,
                        color = MaterialTheme.colorScheme.outline, fontSize = 11.sp,
                        maxLines = 1, modifier = Modifier.basicMarquee(
                            animationMode = if (selected) MarqueeAnimationMode.Immediately else MarqueeAnimationMode.WhileFocused))
                }
            }
        }
    }
}
