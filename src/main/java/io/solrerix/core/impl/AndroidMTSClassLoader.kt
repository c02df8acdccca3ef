/*
 * Loads game and patch classes by asking the parent loader first and falling back to
 * MTSClassLoader only when the parent fails. It also refuses one log4j class and logs each custom
 * class definition.
 */
package io.solrerix.core.impl

import com.evacipated.cardcrawl.modthespire.MTSClassLoader
import me.lwb.logger.Logger
import java.net.URL
import java.security.ProtectionDomain
import javassist.CtClass

class AndroidMTSClassLoader(
    corePatchesUrl: URL,
    modUrls: Array<URL>?,
        parent: ClassLoader) : MTSClassLoader(
    corePatchesUrl,
    modUrls,
    parent
) {
    private val logger: Logger = Logger.get("AndroidMTSClassLoader")
    private val gameLoader = parent
    private val urls = modUrls
    init {
        logger.debug { "AndroidMTSClassLoader modUrls=${modUrls.contentToString()}" }
    }
    override fun loadClass(name: String): Class<*> {
        // This class is refused outright, so anything that needs the log4j JNDI lookup gets
        // ClassNotFoundException.
        if (name == "org.apache.logging.log4j.core.lookup.JndiLookup") {
            throw ClassNotFoundException()
        }

        // For these names a failure in the parent propagates instead of falling back to
        // MTSClassLoader.
        if (name.startsWith("com.codedisaster.steamworks")
            || name.startsWith("com.google.gson")
            || name == "com.megacrit.cardcrawl.desktop.DesktopLauncher") {
            return gameLoader.loadClass(name)
        }

        try {
            return gameLoader.loadClass(name);
        }catch (e: Exception) {
            logger.w("Load class[$name] in ${gameLoader} fail:\n $e")
        }

        return super.loadClass(name)
    }

    override fun loadToClass(modifiedClazz: CtClass?) {
    }

    override fun defineClassCustom(
        name: String,
        classBytes: ByteArray?,
        off: Int,
        length: Int,
        protectionDomain: ProtectionDomain?
    ): Class<*> {
        logger.w("defineClassCustom $name")
        return super.defineClassCustom(name, classBytes, off, length, protectionDomain)
    }

    override fun toString() =
        "AndroidMTSClassLoader(modUrls=${urls.contentToString()})"
}
