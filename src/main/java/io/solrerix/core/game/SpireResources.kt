/*
 * Serves game files and class-path resources to the engine through the given class loader. For
 * asset descriptors, each FileHandle's contents are copied once into the resource cache directory
 * and that copy is opened read-only, so later requests for the same path reuse the cached file.
 */
package io.solrerix.core.game

import android.content.res.AssetFileDescriptor
import android.os.ParcelFileDescriptor
import com.badlogic.gdx.files.FileHandle
import io.solrerix.core.exception.ResourceNotFoundException
import me.lwb.logger.Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import kotlin.io.use
import kotlin.sequences.Sequence

class SpireResources(private val classLoader: ClassLoader, val spire: SpireManager) {
    private val logger = Logger.get(SpireResources::class.simpleName!!)

    @Throws(FileNotFoundException::class)
    fun getAssetFileDescriptor(file: FileHandle): AssetFileDescriptor {
        // Slashes become underscores so the whole path maps to one flat file name; for example,
        // data/img/a.png becomes data_img_a.png.
        val cache = File(spire.resCache, (file.path() ?: "").replace("/", "_"))
        if (!cache.exists()) {
            file.read().use { input ->
                cache.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            logger.verbose { "Caching file $file ${file.length()}" }
        }
        val parcelFD = ParcelFileDescriptor.open(cache, ParcelFileDescriptor.MODE_READ_ONLY)
        return AssetFileDescriptor(parcelFD, 0, parcelFD.statSize)
    }

    @Throws(ResourceNotFoundException::class)
    fun getResourceAsStream(path: String): InputStream {
        // Keeps only the part after a jar-style !/ separator, so x.jar!/img/a.png becomes
        // img/a.png. A path without the separator is used whole.
        val resourcePath = path.substringAfter("!/")
        return classLoader.getResourceAsStream(resourcePath)
                ?: throw ResourceNotFoundException("Fail to get stream $path ($resourcePath)")
    }

    fun exists(path: String) = classLoader.getResource(path) != null

    fun list(file: FileHandle): Sequence<String> {
        val enumeration = classLoader.getResources(file.path())
        // Yields the path of each URL the class loader finds for that name, one entry per matching
        // resource.
        return enumeration.iterator().asSequence().map { it.path }
    }

}
