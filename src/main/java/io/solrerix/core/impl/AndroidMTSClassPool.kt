package io.solrerix.core.impl

import com.evacipated.cardcrawl.modthespire.MTSClassLoader
import com.evacipated.cardcrawl.modthespire.MTSClassPool
import javassist.ClassPath

class AndroidMTSClassPool(classLoader: MTSClassLoader): MTSClassPool(classLoader) {
    /**
     * Returning null without calling super keeps the host system path out of the search path.
     */
    override fun appendSystemPath(): ClassPath? {
        return null // We don't use system class path for android.
    }

    override fun insertClassPath(cp: ClassPath): ClassPath {
        return super.insertClassPath(cp)
    }

    /**
     * Puts a class path first in the search order; used for the jars the adapter adds.
     */
    fun internalInsertClassPath(cp: ClassPath): ClassPath = insertClassPath(cp)
}
