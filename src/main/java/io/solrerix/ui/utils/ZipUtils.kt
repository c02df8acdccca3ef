/*
 * Packs a directory tree into a ZIP written to a caller's stream, and unpacks a ZIP stream into a
 * directory, using the java.util.zip streams. compress walks the tree top-down and names each
 * entry by its path relative to the root, with forward slashes. decompress maps each entry name
 * back onto the target directory. Both close the stream they are given, so callers must not reuse
 * it.
 */
package io.solrerix.ui.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

import me.lwb.logger.Logger

/**
 * 目录压缩与解压工具
 *
 * 特性：
 * 1. 目录压缩为 ZIP。
 * 2. ZIP 解压到目标目录，自动创建目录结构。
 * 3. 支持输入/输出流方式。
 */
object ZipUtils {

    private const val BUFFER_SIZE = 8192
    private val logger = Logger.get("ZipUtils")

    /**
     * 将目录压缩为 ZIP，写入输出流out
     *
     * @param out 目标输出流（例如：ByteArrayOutputStream、FileOutputStream 或 ContentResolver 输出流）
     * @param dir 待压缩的目录路径
     */
    @Throws(FileNotFoundException::class)
    fun compress(out: OutputStream, dir: String) {
        val root = File(dir)
        // Fails with IllegalArgumentException before anything is written if the path is missing or
        // is a plain file.
        require(root.exists() && root.isDirectory) { "目录不存在或不是有效的目录: $dir" }

        ZipOutputStream(out).use { zipOut ->
            root.walkTopDown().forEach { file ->
                val entryName = root.toPath().relativize(file.toPath()).toString().replace(File.separator, "/")
                try {
                    if (file.isDirectory) {
                        // Skips the root's empty name; other directories get an entry ending in /
                        // so empty folders are kept.
                        if (entryName.isNotEmpty()) {
                            zipOut.putNextEntry(ZipEntry("$entryName/"))
                            zipOut.closeEntry()
                        }
                    } else {
                        zipOut.putNextEntry(ZipEntry(entryName))
                        FileInputStream(file).use { fis -> fis.copyTo(zipOut, BUFFER_SIZE) }
                        zipOut.closeEntry()
                        logger.d("压缩文件: $entryName")
                    }
                } catch (e: Exception) {
                    // Logs and rethrows, so the first failing file stops the walk and leaves a
                    // partial archive in the stream.
                    logger.e("压缩${file.absolutePath}失败", e)
                    throw e
                }
            }

            logger.i("目录压缩完成: ${root.absolutePath}")
        }
    }

    /**
     * 将 ZIP 文件解压至目标目录
     *
     * @param src 输入流
     * @param outDir 解压目录路径
     */
    @Throws(FileNotFoundException::class)
    fun decompress(src: InputStream, outDir: String) {
        val targetDir = File(outDir)
        if (!targetDir.exists()) targetDir.mkdirs()

        ZipInputStream(src).use { zipIn ->
            val rootPath = targetDir.canonicalPath
            var entry = zipIn.nextEntry
            while (entry != null) {
                val entryPath = entry.name.replace("/", File.separator)
                val outFile = File(outDir, entryPath)
                // canonicalPath resolves .. segments, so an entry ../x under /out becomes /x.
                val outPath = outFile.canonicalPath

                // 跳过指向解压目录之外的条目
                if (outPath == rootPath || outPath.startsWith(rootPath + File.separator)) {
                    // Entries whose resolved path lies outside the target directory are passed
                    // over without an error; the equality case admits entries that resolve to the
                    // target itself.
                    if (entry.isDirectory) {
                        outFile.mkdirs()
                    } else {
                        outFile.parentFile?.mkdirs()
                        FileOutputStream(outFile).use { fos ->
                            val buffer = ByteArray(BUFFER_SIZE)
                            var len: Int
                            // read returns -1 at the end of the current entry, which ends the
                            // loop.
                            while (zipIn.read(buffer).also { len = it } > 0) {
                                fos.write(buffer, 0, len)
                            }
                        }
                    }
                }

                // Skipped entries also reach this point, so the stream always moves on to the next
                // entry.
                zipIn.closeEntry()
                entry = zipIn.nextEntry
            }
        }
    }

}
