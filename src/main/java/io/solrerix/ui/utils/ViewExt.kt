/*
 * Generic helpers that look up a required view by id through the compat libraries, which throw
 * instead of returning null when no view matches.
 */
package io.solrerix.ui.utils

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat

fun <T : View> View.requireViewByIdCompat(@IdRes id: Int): T {
    return ViewCompat.requireViewById(this, id)
}

fun <T : View> Activity.requireViewByIdCompat(@IdRes id: Int): T {
    return ActivityCompat.requireViewById(this, id)
}
