/*
 * An EditText whose input connection forwards text committed by the soft keyboard to a libGDX
 * InputProcessor, one character at a time. The EditText still receives the same text as usual.
 */
package io.solrerix.core.gdx

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.widget.EditText
import com.badlogic.gdx.InputProcessor
import me.lwb.logger.Logger

class AndroidEditTextDelegate(
    context: Context,
    val processor: InputProcessor
) : EditText(context) {

    private val logger = Logger.get("AndroidEditTextDelegate")

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        val connection = super.onCreateInputConnection(outAttrs)
        // Passing false means the wrapped target cannot later be swapped with setTarget.
        return DelegateInputConnection(connection, false)
    }

    inner class DelegateInputConnection(
        target: InputConnection,
        mutable: Boolean
    ) : InputConnectionWrapper(target, mutable) {

        override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
            logger.debug { "commitText $text" }
            // Null text is skipped. For "ab", keyTyped('a') then keyTyped('b') run before super
            // commits the text.
            text?.let {
                repeat(it.length) { index ->
                    processor.keyTyped(text[index])
                }
            }
            return super.commitText(text, newCursorPosition)
        }

        override fun sendKeyEvent(event: KeyEvent): Boolean {
            return super.sendKeyEvent(event)
        }

    }
}
