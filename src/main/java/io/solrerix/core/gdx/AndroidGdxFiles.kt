/*
 * An Android libGDX Files that serves Internal and Classpath handles from game resources instead
 * of the APK assets. Both kinds go through internal, which wraps the path in a
 * SpireAndroidFileHandle sharing one SpireResources instance. Other file types keep the
 * AndroidFiles behavior.
 */
package io.solrerix.core.gdx

import android.content.res.AssetManager
import com.badlogic.gdx.Files
import com.badlogic.gdx.backends.android.AndroidFiles
import com.badlogic.gdx.backends.android.SpireAndroidFileHandle
import com.badlogic.gdx.files.FileHandle
import io.solrerix.core.game.SpireManager
import io.solrerix.core.game.SpireResources
import me.lwb.logger.Logger

class AndroidGdxFiles(
    assets: AssetManager,
    localpath: String
) : AndroidFiles(assets, localpath) {

    private val logger = Logger.get("AndroidGdxFiles")

    /**
     * Lazy, so the game runtime's class loader is first read on the first internal or classpath
     * file request.
     */
    private val resources by lazy {
        SpireResources(
            SpireManager.instance.gameRuntime.classLoader,
            SpireManager.instance
        )
    }

    override fun getFileHandle(path: String, type: Files.FileType?): FileHandle {
        logger.debug { "getFileHandle $path $type" }
        // A null type falls to the else branch and gets the AndroidFiles handling.
        return when (type) {
            Files.FileType.Internal,
            Files.FileType.Classpath -> {
                internal(path)
            }
            else -> {
                super.getFileHandle(path, type)
            }
        }
    }

    override fun internal(path: String): FileHandle {
        return SpireAndroidFileHandle(resources, path)
    }

    override fun classpath(path: String): FileHandle {
        return internal(path)
    }

    override fun external(path: String?): FileHandle {
        return super.external(path)
    }
}
