package io.solrerix.ui.viewmodel

import io.solrerix.core.game.ModBean

fun filterModsByText(list: List<ModBean>, name: String): List<ModBean> {
    if (name.isEmpty())
        return list
    return list.filter {
        // Matches the query case-insensitively against name or detail; an empty query returns the
        // input list unchanged.
        it.name.contains(name, true) || it.detail.contains(name, true)
    }
}
