/*
 * Wraps onAction into a no-argument handler bound to one row index.
 */
package io.solrerix.ui.screens

internal fun storedModListActionClick(onAction: (Int) -> Unit, index: Int): () -> Unit = {
    onAction(index)
}
