/*
 * Existence checks that throw IllegalStateException or return the receiver, and a never-null child
 * listing.
 */
package io.solrerix.core.utils

import java.io.File

fun File.checkFileExist() = apply {
    check(exists()) { "File is not exist $this" }
}

fun String.checkFileExist() = apply {
    check(File(this).exists()) { "File is not exist $this" }
}

fun File.children() = listFiles()?.asList() ?: emptyList()
