package io.solrerix.ui.screens

import io.solrerix.core.game.ModBean

// Local mod list items carry no content type.
internal fun localModListContentType(items: List<ModBean>): (Int) -> Any? = { index ->
    items[index]
    null
}
