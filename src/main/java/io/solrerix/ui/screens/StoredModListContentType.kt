package io.solrerix.ui.screens

import io.solrerix.core.game.ModBean

// Stored mod list items carry no content type.
internal fun storedModListContentType(items: List<ModBean>): (Int) -> Any? = { index ->
    items[index]
    null
}
