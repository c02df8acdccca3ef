package io.solrerix.ui.screens

import io.solrerix.core.game.ModBean

// Installed mod list items carry no content type.
internal fun installedModListContentType(items: List<ModBean>): (Int) -> Any? = { index ->
    items[index]
    null
}
