/*
 * Supplies view model creation extras, using the given producer when present and otherwise falling
 * back to the activity's default extras.
 */
package io.solrerix.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?:
        activity.defaultViewModelCreationExtras
    }
}
