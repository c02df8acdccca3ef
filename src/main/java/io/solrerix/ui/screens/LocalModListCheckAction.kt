/*
 * Builds a no-argument click handler that reports index to onCheck.
 */
package io.solrerix.ui.screens

internal fun localModListCheckAction(onCheck: (Int) -> Unit, index: Int): () -> Unit = {
    onCheck(index)
}
