/*
 * Collects dex paths and resource paths, then builds a class loader that takes classes from the
 * dex paths and answers every resource lookup from a separate URLClassLoader over the resource
 * paths. Paths keep call order: insert puts entries at the front, where they are searched first,
 * and append adds them to the end. build applies the OAT preference to all collected paths and
 * drops dex files that are empty. The resulting loader asks the app's class loader first, except
 * for two commons package prefixes that it looks up locally first.
 */
package io.solrerix.core.game

import dalvik.system.BaseDexClassLoader
import dalvik.system.DexClassLoader

import io.solrerix.core.game.fix.OffsetGameSettings
import io.solrerix.core.prefs.PrefFlow
import io.solrerix.core.prefs.logger
import io.solrerix.core.utils.DexUtils

import java.io.File
import java.io.InputStream
import java.net.URL
import java.net.URLClassLoader
import java.util.Enumeration


class MtsClassLoaderBuilder(private val spire: SpireManager) {

    private val oatEnable: PrefFlow<Boolean> get() = spire.settings.preferences.value.oatEnable

    /**
     * Ordered dex search path. It stays filled after build, so a later build reuses everything
     * added so far.
     */
    private val paths = ArrayList<String>()
    private val resources = ArrayList<String>()

    fun addResource(path: String): MtsClassLoaderBuilder {
        this.resources.add(path)
        return this
    }

    fun insert(file: File): MtsClassLoaderBuilder {
        // Goes to index 0, so the path inserted last is searched first.
        this.paths.add(0, file.absolutePath)
        return this
    }

    fun insert(path: String): MtsClassLoaderBuilder {
        this.paths.add(0, path)
        return this
    }

    fun append(file: File): MtsClassLoaderBuilder {
        this.paths.add(file.absolutePath)
        return this
    }

    fun append(path: String): MtsClassLoaderBuilder {
        this.paths.add(path)
        return this
    }

    fun append(files: Iterable<File>?): MtsClassLoaderBuilder {
        if (files != null) {
            this.paths.addAll(files.map { it.path })
        }
        return this
    }

    fun insert(files: Iterable<File>?): MtsClassLoaderBuilder {
        if (files != null) {
            // The group goes to the front in its given order, ahead of earlier inserted paths, and
            // null adds nothing. These group methods store it.path as given, while the single-file
            // methods store absolutePath.
            this.paths.addAll(0, files.map { it.path })
        }
        return this
    }

    fun build(): MtsClassLoader {
        DexUtils.setOatEnable(paths, oatEnable.value)

        // Paths for which checkDexNotEmpty is false are dropped, and the rest are joined with ':'
        // as DexClassLoader expects.
        val dexPath = paths.filter { DexUtils.checkDexNotEmpty(File(it)) }.joinToString(":")
        println("Create classLoader $dexPath resources=$resources")
        BaseDexClassLoader::class.java.declaredConstructors.forEach {
            logger.debug { "declaredConstructor=$it" }
        }
        return MtsClassLoader(
            dexPath,
            spire.context.classLoader,
            URLClassLoader(resources.map {
                File(it).toURI().toURL()
            }.toTypedArray())
        )
    }

    class MtsClassLoader(
        dexPath:String,
        parent: ClassLoader,
        val resource: ClassLoader,
    ) : DexClassLoader(dexPath, null, null, parent)
    {
        override fun loadClass(name: String): Class<*> {
            // Normal parent-first loading would take these classes from the app's class loader.
            // Here the local dex path wins whenever it has them.
            if(name.startsWith("org.apache.commons.codec") || name.startsWith("org.apache.commons.net")){
                // These packages are looked up in this loader's own dex path before the parent
                findLoadedClass(name)?.let { return it }
                try {
                    // findClass throws ClassNotFoundException when the dex path lacks the class,
                    // and the code then falls through to parent-first loading.
                    val clazz = findClass(name)
                    println("Try loading class '$name' from sts.jar --> succeed")
                    return clazz!!
                }catch (e:ClassNotFoundException){
                    println("Try loading class '$name' from sts.jar --> fail,load by default")
                }
            }

            // applyFix is called on every request for this name, before the class is resolved; only the
            // first call does the work.
            if(name == "com.megacrit.cardcrawl.ui.panels.TopPanel"){
                OffsetGameSettings.applyFix()
            }
            return super.loadClass(name)
        }

        /**
         * Resources come only from the resource loader, not from the dex path or the parent.
         */
        override fun getResource(name: String): URL? {
            return resource.getResource(name)
        }

        override fun getResourceAsStream(name: String): InputStream? {
            return resource.getResourceAsStream(name)
        }

        override fun getResources(name: String): Enumeration<URL> {
            return resource.getResources(name)
        }

        override fun toString(): String {
            return super.toString() + " res=$resource"
        }
    }

}
