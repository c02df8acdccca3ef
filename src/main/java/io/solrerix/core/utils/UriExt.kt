/*
 * Reads a URI's display name from its first query row, or an empty string if there is none.
 */
package io.solrerix.core.utils

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

fun Uri.resolveName(contentResolver: ContentResolver): String {
  return contentResolver.query(this, null, null, null, null)?.use { cursor ->
    if (cursor.moveToFirst()) {
      val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
      // Because use is inline, this return exits resolveName directly, closing the cursor first.
      return cursor.getString(nameIndex) ?: ""
    }
    return ""
  } ?: ""
}
