/*
 * Converts mod jars to dex with D8. The list overload reports progress, skips jars the mods
 * manager marks as prebuilt and converts the rest to the dex path it supplies. The single overload
 * compiles into an intermediate archive, renames it to the target and validates it with DexUtils.
 */
package io.solrerix.core.utils

import android.os.Build
import com.android.tools.r8.CompilationMode
import com.android.tools.r8.D8
import com.android.tools.r8.D8Command
import com.android.tools.r8.OutputMode
import io.solrerix.core.game.SpireManager
import me.lwb.logger.Logger
import java.io.File
import kotlin.system.measureTimeMillis

class Jar2Dex(
    private val spire: SpireManager,
    private val logger: Logger
) {

    /**
     * Selects D8 RELEASE compilation when true and DEBUG otherwise.
     */
    var releaseMode: Boolean = true

    fun convert(jars: List<File>, onProgress: (progress: Int) -> Unit): ArrayList<File> {
        logger.d("Jar2dex:${jars}")
        val ret = arrayListOf<File>()
        jars.forEachIndexed { index, jar ->
            onProgress.invoke(index)
            logger.d("Jar2dex: progress(${index + 1}/${jars.size})")

            if (spire.modsManager.isModPrebuild(jar)) {
                logger.d("Jar2dex: ignore prebuild $jar")
            } else {
                // A null result, an empty dex, is left out of the returned list.
                convert(jar, spire.modsManager.getModDexFile(jar))?.let { ret.add(it) }
            }
        }

        logger.d("Jar2dex:${jars.size} done")
        return ret
    }

    fun convert(src: File, dst: File): File? {
        val outDir = dst.parentFile ?: throw IllegalArgumentException("Invalid dst '$dst'")

        if (!outDir.exists()) {
            outDir.mkdirs()
        }
        // An existing output is returned without validation, so a rerun only converts jars that
        // have no dex yet.
        if (dst.exists()) {
            logger.v("Jar2dex:Ignore finished item $src")
            return dst
        }


        // Min API is R on R and newer devices and O on any older device.
        val sdk = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Build.VERSION_CODES.R else Build.VERSION_CODES.O
        logger.d("Jar2dex: $src > $dst (sdk=$sdk releaseMode=${releaseMode}) ")

        // For dst mod.dex, D8 writes mod.dex.jar, which is then renamed to mod.dex.
        val midDex = File(outDir, "${dst.name}.jar")
        val command = D8Command.builder()
            .addProgramFiles(src.toPath())
            .setMode(if (releaseMode) CompilationMode.RELEASE else CompilationMode.DEBUG)
            .setMinApiLevel(sdk)
            .setOutput(midDex.toPath(), OutputMode.DexIndexed)
            .build()



        measureTimeMillis { D8.run(command) }.let { cost ->
            logger.d("Jar2dex: $src > $dst cost $cost ms")
        }
        check(midDex.renameTo(dst)) { "Jar2dex:Can not finish convert $src > $dst" }

        if (!DexUtils.ensureDexAvailable(dst)) {
            return null
        }
        return dst

    }
}
