/*
 * Runs reflection against classes loaded through a given ClassLoader. reflect and reflectSafe
 * create a scope and run a block in it; each call resolves the class by name, initializing it, and
 * makes the member accessible. Field helpers log and swallow failures, while constructor and
 * method lookups throw.
 */
package io.solrerix.core.utils

import me.lwb.logger.Logger
import java.lang.reflect.Constructor
import java.lang.reflect.Method

class ReflectScope(private val classLoader: ClassLoader) {

    private val logger = Logger.get("ReflectScope")


    /**
     * Failures are only logged, so the caller cannot tell whether the value was set.
     */
    fun setStatic(className: String, fieldName: String, value: Any?) {
        try {
            val clz = Class.forName(className, true, classLoader)
            val field = clz.getDeclaredField(fieldName)
            field.isAccessible = true
            field.set(null, value)
            logger.i("setValue: $className.$fieldName = $value")
        } catch (e: Exception) {
            logger.w("setValue fail: $className.$fieldName = $value", e)
        }
    }

    fun getStatic(className: String, fieldName: String): Any? {
        try {
            val clz = Class.forName(className, true, classLoader)
            val field = clz.getDeclaredField(fieldName)
            field.isAccessible = true
            // A null return means either that the field holds null or that the lookup failed.
            return field.get(null)
        } catch (e: Exception) {
            logger.e("getValue fail: $className.$fieldName", e)
            return null
        }
    }

    /**
     * The receiver is the instance to read from; a null receiver reads only static fields.
     */
    fun Any?.getMember(className: String, fieldName: String): Any? {
        try {
            val clz = Class.forName(className, true, classLoader)
            val field = clz.getDeclaredField(fieldName)
            field.isAccessible = true
            return field.get(this@getMember)
        } catch (e: Exception) {
            logger.e("getValue fail: $className.$fieldName", e)
            return null
        }
    }

    fun getConstructor(className: String, vararg clzs: Class<*>): Constructor<*> {
        val clz = Class.forName(className, true, classLoader)
        // Finds only public constructors, whereas getMethod's getDeclaredMethod also finds
        // non-public methods but not inherited ones.
        val constructor = clz.getConstructor(*clzs)
        constructor.isAccessible = true
        return constructor
    }

    @Throws(ClassNotFoundException::class, NoSuchMethodException::class)
    fun getMethod(className: String, methodName: String, vararg clzs: Class<*>): Method {
        val clz = Class.forName(className, true, classLoader)
        val method = clz.getDeclaredMethod(methodName, *clzs)
        method.isAccessible = true
        return method
    }
}

fun <T> ClassLoader.reflect(build: ReflectScope.() -> T): T {
    return build.invoke(ReflectScope(this))
}
/**
 * Unlike reflect, this discards the block's result and logs any failure instead of throwing it.
 */
fun <T> ClassLoader.reflectSafe(build: ReflectScope.() -> T) {
    kotlin.runCatching {
        build.invoke(ReflectScope(this))
    }.onFailure {
        Logger.w("reflectSafe fail",it)
    }

}
