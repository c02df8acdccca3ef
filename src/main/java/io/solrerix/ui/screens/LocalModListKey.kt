/*
 * Adapts an (index, mod) key function into an index-only lazy-list key.
 */
package io.solrerix.ui.screens

import io.solrerix.core.game.ModBean

internal fun localModListKey(key: (Int, ModBean) -> Any, items: List<ModBean>): (Int) -> Any = { index ->
    key(index, items[index])
}
