/*
 * Tracks the mod jar files in the work mods directory, which of them the user has selected, and
 * which have compiled dex files in the runtime's dex directory. The selection is stored as a set
 * of absolute paths in the "Mods" preferences and kept in memory after the first read. The parsed
 * mod list is cached until invalidateAllModsCache clears it. Adding, removing or renaming a mod
 * clears that cache, which also emits on modsUpdateEvents so that collectors can reload. Dex names
 * are derived from jar names, which lets clearUnuseDexes match each dex back to a selected jar.
 */
package io.solrerix.core.game

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.SystemClock

import io.solrerix.core.utils.resolveName

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

import kotlinx.coroutines.flow.MutableSharedFlow

import me.lwb.logger.Logger

class ModsManager(private val spire: SpireManager) {
    private val logger = Logger.get("ModsManager")
    private val sp: SharedPreferences = spire.context.getSharedPreferences("Mods", Context.MODE_PRIVATE)
    private val contentResolver get() = spire.context.contentResolver
    /**
     * Dex names are turned back into jar names, e.g. "basemod.dex" becomes "basemod.jar", so that
     * isModPrebuild can compare them with mod file names.
     */
    private val prebuildModNames by lazy {
        spire.runtime.prebuildModDexes().map { it.name.replace(".dex", ".jar") }
    }

    /**
     * In-memory copy of the stored selection. Null means it has not been read yet, and both
     * selection accessors guard it with lock.
     */
    private var selectedMods: List<File>? = null
    private var cacheAllMods: List<ModBean>? = null
    /**
     * There is no replay and one buffered slot, so new collectors see only later updates, and
     * tryEmit succeeds without suspending while that slot is free.
     */
    val modsUpdateEvents = MutableSharedFlow<Unit>(0, 1)

    fun getSelectedMods(): List<File> {
        synchronized(lock) {
            selectedMods?.let { return it }
            val storedPaths = sp.getStringSet("selectedMods", emptySet()) ?: emptySet()
            // An empty stored set is cached as an empty list, so later calls skip the preferences
            // read.
            if (storedPaths.isEmpty()) {
                selectedMods = emptyList()
                return emptyList()
            }
            val result = storedPaths.mapNotNull { path ->
                val file = File(path)
                // Files that no longer exist are left out of the returned and cached list, but the
                // stored path set is not rewritten.
                if (!file.exists()) {
                    logw { "Mod file[$file] is removed!" }
                    null
                } else {
                    file
                }
            }
            selectedMods = result
            return result
        }
    }

    fun setSelectedMods(mods: List<File>) {
        synchronized(lock) {
            selectedMods = mods
            val editor = sp.edit()
            editor.putStringSet("selectedMods", mods.map { it.absolutePath }.toSet())
            // commit writes synchronously, so the selection is on disk when this returns.
            editor.commit()
        }
    }

    fun clearUnuseDexes() {
        val mods = getSelectedMods()
        for (dex in spire.runtime.modDexes()) {
            // A dex is kept only if its file equals the dex name derived from some selected jar.
            if (mods.any { getModDexFile(it) == dex }) continue
            logd { "Clear unused dex $dex" }
            dex.delete()
        }
    }

    /**
     * Every "-transformed" is removed and ".jar" becomes ".dex", e.g. "foo-transformed.jar" maps
     * to "foo.dex" in modsDexesDir. The jar's own directory plays no part in the result.
     */
    fun getModDexFile(jar: File): File {
        return File(
            spire.runtime.modsDexesDir,
            jar.name.replace("-transformed", "")
                .replace(".jar", ".dex")
        )
    }

    fun notifyModsUpdate() {
        modsUpdateEvents.tryEmit(Unit)
    }

    fun invalidateAllModsCache() {
        cacheAllMods = null
        notifyModsUpdate()
    }

    fun getAllMods(): List<ModBean> {
        cacheAllMods?.let { return it }
        // Each mod's index is its position in spire.work.mods(), so unreadable files leave gaps in
        // the indices. The selected flag is fixed at load time, and setSelectedMods alone does not
        // reset this cache.
        return spire.work.mods().mapIndexedNotNull { index, file ->
            ModBean.readModBean(file, index, isModSelected(file))
        }.also {
            logd { "Load ${it.size} mods" }
            cacheAllMods = it
        }
    }

    fun hasMod(modid: String) = getAllMods().any { it.modid == modid }
    fun getMod(modid: String) = getAllMods().find { it.modid == modid }

    fun isModSelected(file: File?): Boolean {
        if (file == null) return false
        return getSelectedMods().contains(file)
    }

    fun addMod(uri: Uri, publishProgress: (Long) -> Unit): ModBean {
        // Falls back to a timestamped jar name when the content resolver gives an empty name.
        val name = uri.resolveName(contentResolver).ifEmpty {
            "mod_${System.currentTimeMillis()}.jar"
        }
        return addModInternal(name, publishProgress) {
            contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("Invalid uri $uri")
        }
    }

    fun addMod(fileName: String, ins: InputStream, publishProgress: (Long) -> Unit):ModBean{
        // The caller's stream is closed by addModInternal once it has been copied.
        return addModInternal(fileName, publishProgress) { ins }
    }

    private fun addModInternal(
        fileName: String,
        publishProgress: (Long) -> Unit,
        openStream: () -> InputStream
    ): ModBean {
        logd { "addMod $fileName" }
        // Only the last path segment is used so the file stays inside the mods directory
        val targetFile = File(spire.work.modsDir, File(fileName).name)
        // A file already at the target name is deleted before the new content is written, so it is
        // replaced even if the new mod then fails to read.
        if (targetFile.exists()) {
            targetFile.delete()
        }
        openStream().use { ins ->
            FileOutputStream(targetFile).use { out ->
                ins.copyToWithProgress(out, publishProgress)
            }
        }
        // If the copied file cannot be read as a mod, it is deleted and the failure is rethrown.
        // Only a valid mod clears the cache.
        return runCatching {
            ModBean.readModBean(targetFile) ?: throw IllegalStateException("Invalid mod $fileName")
        }.onFailure {
            targetFile.delete()
            logw(it) { "Add mod fail" }
        }.onSuccess {
            invalidateAllModsCache()
        }.getOrThrow()
    }

    fun removeMod(mod: ModBean) {
        logd { "removeMod ${mod.modid}" }
        // These two mod ids are never removed or renamed.
        if (mod.modid == "basemod" || mod.modid == "stslib") return
        // The cache and listeners are updated only when the file was actually deleted.
        if (mod.file.delete()) {
            invalidateAllModsCache()
        }
    }

    fun renameMod(mod: ModBean, newName: String) {
        logd { "renameMod ${mod.modid} $newName" }
        if (mod.modid == "basemod" || mod.modid == "stslib") return
        // A failed rename leaves the cache and listeners untouched. A selected mod stays selected
        // under its new file.
        val newFile = ModBean.getNewFile(mod, newName)
        // The selection is read before the rename, so the old file can still be matched in it.
        val selected = getSelectedMods()
        if (mod.file.renameTo(newFile)) {
            if (mod.file in selected) setSelectedMods(selected.map { if (it == mod.file) newFile else it })
            invalidateAllModsCache()
        }
    }

    // Copies the stream, reporting the copied byte count at most every 3 seconds
    fun InputStream.copyToWithProgress(out: OutputStream, publishProgress: (Long) -> Unit): Long {
        val buffer = ByteArray(1024 * 4)
        // The first report comes only after more than 3000 ms. Bytes copied after the last report
        // are not published and show up only in the returned total.
        var read = read(buffer)
        var lastPublish = SystemClock.uptimeMillis()
        var total = 0L
        while (read >= 0) {
            out.write(buffer, 0, read)
            total += read
            val now = SystemClock.uptimeMillis()
            if (now - lastPublish > 3000) {
                publishProgress(total)
                lastPublish = now
            }
            read = read(buffer)
        }
        return total
    }

    fun isModCompiled(file: File): Boolean {
        // Prebuilt mods count as compiled without a dex file of their own.
        if (isModPrebuild(file)) return true
        val dex = getModDexFile(file)
        val result = dex.exists()
        logd { "isModCompiled $file ($dex) -> $result" }
        return result
    }

    fun isModPrebuild(file: File): Boolean {
        return file.name in prebuildModNames
    }

    fun clearModDexes() {
        // An exception ends the loop, so any dexes after the failing one are left in place.
        try {
            for (dex in spire.runtime.modDexes()) {
                dex.setReadable(true)
                dex.delete()
            }
        } catch (e: Exception) {
            logw(e) { "clearModDexes fail" }
        }
    }

    /**
     * The message lambda is evaluated only when the logger calls it.
     */
    private inline fun logd(message: () -> String) {
        logger.debug { message() }
    }

    private inline fun logw(throwable: Throwable? = null, message: () -> String) {
        logger.warnf(throwable) { message() }
    }

    /**
     * Shared by getSelectedMods and setSelectedMods. It is declared last but is set during
     * construction, before any method can run.
     */
    private val lock = Any()
}
