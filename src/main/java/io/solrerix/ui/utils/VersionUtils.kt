/*
 * Returns the app's version name, or an empty string if it is missing or lookup fails.
 */
package io.solrerix.ui.utils

import android.content.Context

object VersionUtils {
    fun getVerName(context: Context) = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }.getOrDefault("")
}
