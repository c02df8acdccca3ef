/*
 * Copies a jar entry by entry and passes every .class file through ASM. Calls to
 * Class.getProtectionDomain, ProtectionDomain.getCodeSource and CodeSource.getLocation become
 * static calls into ExClassUtils, each taking the former receiver as its one argument. processJar
 * drives the copy, ClassAdapter wraps each method's visitor in MethodCallAdapter, and
 * MethodCallAdapter rewrites one call instruction at a time. All other entries are copied byte for
 * byte.
 */
package io.solrerix.core.game

import java.io.File
import java.io.FileOutputStream
import java.util.jar.JarEntry
import java.util.jar.JarFile
import java.util.jar.JarOutputStream
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes

/**
 * 将 jar 中所有方法里对 Class.getProtectionDomain、ProtectionDomain.getCodeSource、
 * CodeSource.getLocation 的调用替换为 ExClassUtils 中对应静态方法的调用
 */
object ClassTransformUtils {
    /**
     * Writes a new jar at outputJarPath and truncates any file already there; entries keep their
     * names and order, but only the name is carried over to each new JarEntry.
     */
    @JvmStatic
    fun processJar(
        inputJarPath: String,
        outputJarPath: String,
    ) {
        val jarFile = JarFile(inputJarPath)
        // Both files are closed whether or not the transformation succeeds.
        jarFile.use { JarOutputStream(FileOutputStream(File(outputJarPath))).use { jarOut ->
            jarFile.entries().asSequence().forEach { entry ->
                jarFile.getInputStream(entry).use { input ->
                    jarOut.putNextEntry(JarEntry(entry.name))

                    // Entries are chosen by the .class suffix alone, wherever they sit in the jar.
                    if (entry.name.endsWith(".class")) {
                        val bytes = input.readBytes()
                        val cr = ClassReader(bytes)
                        // Each swap consumes the same single operand and pushes the same result
                        // type, so stack depth is unchanged; COMPUTE_MAXS still recomputes max
                        // stack and locals for every method written.
                        val cw = ClassWriter(cr, ClassWriter.COMPUTE_MAXS)
                        val cv = ClassAdapter(Opcodes.ASM9, cw)
                        // EXPAND_FRAMES hands existing stack map frames to the writer
                        // uncompressed; frames are not recomputed, because COMPUTE_FRAMES is not
                        // set.
                        cr.accept(cv, ClassReader.EXPAND_FRAMES)

                        jarOut.write(cw.toByteArray())
                    } else {
                        // Copy non-class files as is
                        input.copyTo(jarOut)
                    }

                    jarOut.closeEntry()
                }
            }
        } }
    }

    /**
     * Leaves the class structure untouched and only interposes MethodCallAdapter on every method,
     * including constructors and static initialisers.
     */
    private class ClassAdapter(
        api: Int,
        cv: ClassVisitor?,
    ) : ClassVisitor(api, cv) {
        override fun visitMethod(
            access: Int,
            name: String,
            descriptor: String,
            signature: String?,
            exceptions: Array<out String>?,
        ): MethodVisitor {
            // Calling super first yields the downstream writer's visitor, and the adapter forwards
            // every instruction into it.
            val mv = super.visitMethod(access, name, descriptor, signature, exceptions)
            return MethodCallAdapter(Opcodes.ASM9, mv)
        }
    }

    private class MethodCallAdapter(
        api: Int,
        mtd: MethodVisitor?,
    ) : MethodVisitor(api, mtd) {
        /**
         * Each rewrite drops virtual dispatch: the receiver already on the stack becomes the
         * static method's sole argument, so no surrounding instruction needs changing. Only
         * INVOKEVIRTUAL with an exact owner, name and descriptor match is replaced, so a call
         * compiled against a subclass owner is left as it is.
         */
        override fun visitMethodInsn(
            opcode: Int,
            owner: String,
            name: String,
            descriptor: String,
            isInterface: Boolean,
        ) {
            if (opcode == Opcodes.INVOKEVIRTUAL &&
                owner == "java/lang/Class" &&
                name == "getProtectionDomain" &&
                descriptor == "()Ljava/security/ProtectionDomain;"
            ) {
                // 替换为调用静态方法
                super.visitMethodInsn(
                    Opcodes.INVOKESTATIC,
                    "com/evacipated/cardcrawl/modthespire/ex/ExClassUtils",
                    "getProtectionDomain",
                    "(Ljava/lang/Class;)Ljava/security/ProtectionDomain;",
                    false,
                )
            } else if (opcode == Opcodes.INVOKEVIRTUAL &&
                owner == "java/security/ProtectionDomain" &&
                name == "getCodeSource" &&
                descriptor == "()Ljava/security/CodeSource;"
            ) {
                // 替换为调用静态方法
                super.visitMethodInsn(
                    Opcodes.INVOKESTATIC,
                    "com/evacipated/cardcrawl/modthespire/ex/ExClassUtils",
                    "getCodeSource",
                    "(Ljava/security/ProtectionDomain;)Ljava/security/CodeSource;",
                    false,
                )
            } else if (opcode == Opcodes.INVOKEVIRTUAL &&
                owner == "java/security/CodeSource" &&
                name == "getLocation" &&
                descriptor == "()Ljava/net/URL;"
            ) {
                // 替换为调用静态方法
                super.visitMethodInsn(
                    Opcodes.INVOKESTATIC,
                    "com/evacipated/cardcrawl/modthespire/ex/ExClassUtils",
                    "getLocation",
                    "(Ljava/security/CodeSource;)Ljava/net/URL;",
                    false,
                )
            } else {
                // 保持原样
                super.visitMethodInsn(opcode, owner, name, descriptor, isInterface)
            }
        }
    }
}
