/*
 * Lets javassist load class bytes and resource URLs from a single jar file, which is opened once
 * when the path is constructed.
 */
package io.solrerix.core.impl

import java.io.File
import java.io.InputStream
import java.net.URL
import java.util.jar.JarFile
import javassist.ClassPath

/**
 * Class path of javassist over one jar (javassist's own JarClassPath is not public).
 */
class JarClassPath(path: String) : ClassPath {
    private val jar = JarFile(path)
    private val jarUrl = File(path).toURI().toURL()

    /**
     * Maps a binary class name to its jar entry, for example a.b.C to a/b/C.class.
     */
    private fun entryName(classname: String) = classname.replace('.', '/') + ".class"

    /**
     * Returns null when the jar has no such entry, so the pool can try its other paths.
     */
    override fun openClassfile(classname: String): InputStream? =
        jar.getJarEntry(entryName(classname))?.let { jar.getInputStream(it) }

    /**
     * Builds a jar: URL that points at the entry inside this jar's file URL.
     */
    override fun find(classname: String): URL? =
        jar.getJarEntry(entryName(classname))?.let { URL("jar:$jarUrl!/${it.name}") }

    override fun toString() = "JarClassPath(${jar.name})"
}
