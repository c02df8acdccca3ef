/*
 * Copies a tree of bundled assets to disk. extractAssetsDir walks the asset listing recursively
 * and passes each leaf to extractAssetsFile, which creates the target directory, skips or replaces
 * existing files depending on force, streams the bytes and marks copied .dex files read-only.
 */
package io.solrerix.core.utils

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

fun Context.extractAssetsDir(assetsPath: String, destDir: File, force: Boolean): Int {
    val files = assets.list(assetsPath) ?: arrayOf()
    for (fileName in files) {
        val path = "$assetsPath/$fileName"
        val childCount = extractAssetsDir(path, File(destDir, fileName), force)
        // An empty listing means the asset path is a file, not a directory
        if (childCount == 0) {
            extractAssetsFile(path, destDir, force)
        }
    }
    // Returns the entry count, and a null listing counts as zero, so a zero tells the caller this
    // path is a leaf.
    return files.size
}

@Throws(IOException::class)
fun Context.extractAssetsFile(assetsPath: String, destDir: File, force: Boolean) {
    if (!destDir.exists()) {
        destDir.mkdirs()
    }
    val fileName = assetsPath.substringAfterLast("/")
    val destFile = File(destDir, fileName)
    if (destFile.exists()) {
        if (!force) {
            return
        }
        destFile.delete()
    }
    println("Extracting $assetsPath -> $destFile")

    assets.open(assetsPath).use { input ->
        FileOutputStream(destFile).use { output ->
            input.copyTo(output)
        }
    }

    if (destFile.name.endsWith(".dex")) {
        destFile.setWritable(false)
    }
}
