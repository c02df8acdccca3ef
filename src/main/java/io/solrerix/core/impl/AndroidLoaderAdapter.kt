/*
 * Supplies ModTheSpire with an Android-specific class pool and class loaders. The pool gets the
 * JRE, Kotlin and ModTheSpire jars, and both the game loader and the patch loader delegate to the
 * given parent first.
 */
package io.solrerix.core.impl

import com.evacipated.cardcrawl.modthespire.MTSClassLoader
import com.evacipated.cardcrawl.modthespire.MTSClassPool
import com.evacipated.cardcrawl.modthespire.ex.ExLoaderAdapter
import io.solrerix.core.game.SpireManager
import io.solrerix.core.utils.checkFileExist
import java.net.URL

class AndroidLoaderAdapter(
    val spire: SpireManager,
    val parent: ClassLoader
) : ExLoaderAdapter(), AutoCloseable {
    override fun close() {
    }

    override fun createClassPool(classLoader: MTSClassLoader): MTSClassPool {
        val pool = AndroidMTSClassPool(classLoader)

        // Add JRE, Kotlin and ModTheSpire jars to class path
        pool.internalInsertClassPath(JarClassPath(spire.work.jreJar.checkFileExist().path))
        pool.internalInsertClassPath(JarClassPath(spire.work.kotlinJar.checkFileExist().path))
        // Javassist insertClassPath puts each path at the head of the search list, so the lookup
        // order ends up as the ModTheSpire jar, then Kotlin, then the JRE.
        pool.internalInsertClassPath(JarClassPath(spire.work.modTheSpireJar.checkFileExist().path))

        return pool
    }

    override fun createGameLoader(
        corePatchesJarUrl: URL,
        urls: Array<URL>?,
        extraModUrls: List<URL>?
    ): MTSClassLoader {
        return AndroidMTSClassLoader(
            corePatchesJarUrl,
            urls,
            parent
        )
    }

    /**
     * Built the same way as the game loader, with the same parent.
     */
    override fun createPatchesLoader(corePatchesJarUrl: URL, urls: Array<URL>?): MTSClassLoader {
        return AndroidMTSClassLoader(
            corePatchesJarUrl,
            urls,
            parent
        )
    }
}
