/*
 * Status of a titled action: idle, running, succeeded, or failed with its error.
 */
package io.solrerix.ui.data

sealed interface ActionState {
    data object Idle : ActionState
    data class Running(val title: String) : ActionState
    data class Succeed(val title: String) : ActionState
    data class Error(val title: String, val error: Throwable) : ActionState
}
