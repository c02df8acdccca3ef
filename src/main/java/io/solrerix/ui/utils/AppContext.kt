package io.solrerix.ui.utils

import android.annotation.SuppressLint
import android.content.Context

/**
 * The application context, set in App.attachBaseContext before anything else runs.
 */
@SuppressLint("StaticFieldLeak")
object AppContext {
    lateinit var context: Context
}
