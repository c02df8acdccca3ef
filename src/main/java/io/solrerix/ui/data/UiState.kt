/*
 * Progress states for the UI, each with a title, a percentage and a message. Idle uses -1 as its
 * percentage, Succeed defaults to 100, and Error also keeps the throwable that caused it.
 */
package io.solrerix.ui.data

sealed interface UiState {
    val title: String
    val percentage: Int
    val message: String

    companion object

    data object Idle : UiState {
        override val title: String = ""
        override val percentage: Int = -1
        override val message: String = ""
    }

    data class Running(
        override val title: String = "",
        override val percentage: Int,
        override val message: String = "",
    ) : UiState

    data class Succeed(
        override val title: String = "",
        override val message: String = "",
        override val percentage: Int = 100,
    ) : UiState

    /**
     * message defaults to originalError.toString(), so an Error built without a message still
     * shows the exception's class and text.
     */
    data class Error(
        override val title: String = "",
        override val percentage: Int,
        val originalError: Throwable,
        override val message: String = originalError.toString(),
    ) : UiState {
        /**
         * The first line of the message, at most 120 characters, for places with little room.
         */
        val shortenMessage: String? get() = message.lineSequence().firstOrNull()?.take(120)

        /**
         * Appends the full stack trace after the fields, so logging this state shows where the
         * error arose.
         */
        override fun toString(): String {
            return "Error(title='${title}', percentage=${percentage}, error=${originalError}, message='${message}') \n${originalError.stackTraceToString()}"
        }
    }
}
