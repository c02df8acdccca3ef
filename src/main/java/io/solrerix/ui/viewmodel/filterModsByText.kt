/*
 * Keeps the mods whose name or detail contains the query, ignoring case.
 */
package io.solrerix.ui.viewmodel

import io.solrerix.core.game.ModBean

fun filterModsByText(list: List<ModBean>, query: String): List<ModBean> {
    // An empty query returns the input list object itself.
    if (query.isEmpty())
        return list
    return list.filter {
        it.name.contains(query, true) || it.detail.contains(query, true)
    }
}
