/*
 * Serves libGDX file reads and directory queries from a SpireResources object rather than from
 * Android assets. Each handle is Internal, and backslashes in its path become forward slashes when
 * it is built. child, sibling, parent and list wrap the resulting paths in new handles that share
 * the same resources. readString, readBytes and length each open and close a fresh stream through
 * read(), which retries a failed localization path under another language folder.
 */
package com.badlogic.gdx.backends.android

import android.content.res.AssetFileDescriptor
import com.badlogic.gdx.Files
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.utils.GdxRuntimeException
import io.solrerix.core.game.SpireResources
import io.solrerix.core.utils.ShaderUtils
import me.lwb.logger.Logger
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FilenameFilter
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

/**
 * The parent is given null for its asset manager, and lookups here go through resources instead.
 */
class SpireAndroidFileHandle(
    private val resources: SpireResources,
    fileName: String,
) : AndroidFileHandle(null, fileName.replace('\\', '/'), Files.FileType.Internal) {
    companion object {
        private val logger = Logger.get("SpireAndroidFileHandle")
    }

    override fun read(): InputStream {
        var path = file.path ?: ""
        return try {
            resources.getResourceAsStream(path)
        } catch (e: Exception) {
            if (path.startsWith("localization")) {
                logger.warnf { "Load with fallback $path" }
                // Retry localization files with the other language's path
                if (path.contains("zhs") || path.contains("zht")) {
                    // Example: localization/zhs/ui.json is retried as localization/eng/ui.json,
                    // while a path containing eng is retried with zht.
                    path = path.replace("zhs", "eng").replace("zht", "eng")
                } else if (path.contains("eng")) {
                    path = path.replace("eng", "zht")
                }
                try {
                    return resources.getResourceAsStream(path)
                } catch (fallbackError: Exception) {
                    // Fall through and report the original error
                }
            }
            logger.warnf(e) { "Error reading file: $file ($type) resources=$resources" }
            throw GdxRuntimeException("Error reading file: $file ($type) ", e)
        }
    }

    /**
     * A null charset decodes as UTF-8, and use closes the stream once the whole text has been
     * read.
     */
    override fun readString(charset: String?): String = read().use { stream ->
        val preProcessed = if (charset == null) {
            BufferedReader(InputStreamReader(stream, Charsets.UTF_8))
        } else {
            BufferedReader(InputStreamReader(stream, Charset.forName(charset)))
        }.readText()

        // Files ending in .fs count as fragment shaders; if inserting the precision throws, the
        // stack trace is printed and the unmodified text is returned.
        try {
            if (file().name.endsWith(".fs")) {
                ShaderUtils.insertPrecisionInFragmentShader(preProcessed)
            } else {
                preProcessed
            }
        } catch (e: Exception) {
            e.printStackTrace()
            preProcessed
        }
    }

    override fun readBytes(): ByteArray = read().use { stream -> stream.readBytes() }

    @Throws(FileNotFoundException::class)
    override fun getAssetFileDescriptor(): AssetFileDescriptor = resources.getAssetFileDescriptor(this)

    /**
     * The length comes from available() on a fresh stream, so it matches the file size only when
     * the stream reports all remaining bytes at once.
     */
    override fun length(): Long = read().use { stream -> stream.available().toLong() }

    /**
     * A handle counts as a directory when resources lists at least one entry under it, so an empty
     * directory reports false.
     */
    override fun isDirectory(): Boolean = resources.list(this).firstOrNull() != null

    override fun exists(): Boolean = resources.exists(file.path)

    override fun child(name: String): FileHandle {
        // At the root, with an empty path, the child path is just name, which avoids the leading
        // slash that File("") as a parent would add.
        return if (file.path.isEmpty()) {
            SpireAndroidFileHandle(resources, File(name).path)
        } else {
            SpireAndroidFileHandle(resources, File(file, name).path)
        }
    }

    override fun sibling(name: String): FileHandle {
        if (file.path.isEmpty()) throw GdxRuntimeException("Cannot get the sibling of the root.");
        // Example: for a/b.txt, sibling("c.txt") gives a/c.txt.
        return SpireAndroidFileHandle(resources, File(file.parent, name).path);
    }

    override fun parent(): FileHandle {
        // A top-level path such as a.txt has no parent file, so it falls back to the empty root
        // for Internal handles.
        val parent = file.parentFile ?: if (type == Files.FileType.Absolute) File("/") else File("")
        return SpireAndroidFileHandle(resources, parent.path)
    }

    override fun list(): Array<FileHandle> {
        // Each listed entry becomes a handle's full path as given; it is not joined to this
        // handle's path.
        return resources.list(this).map { SpireAndroidFileHandle(resources, it) }.toList().toTypedArray()
    }

    override fun list(filter: java.io.FileFilter): Array<FileHandle> {
        return resources.list(this)
            .filter { filter.accept(File(it)) }
            .map { SpireAndroidFileHandle(resources, it) }
            .toList()
            .toTypedArray()
    }

    override fun list(filter: FilenameFilter): Array<FileHandle> {
        return resources.list(this)
            .filter { filter.accept(file(), it.substringAfterLast('/')) }
            .map { SpireAndroidFileHandle(resources, it) }
            .toList()
            .toTypedArray()
    }

    override fun list(suffix: String): Array<FileHandle> {
        return resources.list(this)
            .filter { it.endsWith(suffix) }
            .map { SpireAndroidFileHandle(resources, it) }
            .toList()
            .toTypedArray()
    }
}
