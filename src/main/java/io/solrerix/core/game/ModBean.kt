package io.solrerix.core.game

import com.evacipated.cardcrawl.modthespire.ModInfo
import io.solrerix.ui.data.StoredModInfo
import java.io.File

/**
 * A mod as the lists show it: an installed jar (tag is its ModInfo) or a store entry (tag is its
 * StoredModInfo).
 */
data class ModBean(
    val modid: String,
    val name: String,
    val label: String,
    val detail: String,
    val version: String,
    val authors: String,
    val dependencies: List<String>,
    val file: File,
    val selected: Boolean = false,
    val index: Int = -1,
    val tag: Any? = null,
) {
    enum class SortType(val comparator: Comparator<ModBean>) {
        NAME(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }),
        MODID(compareBy { it.modid }),
        TIME(compareByDescending { it.file.lastModified() }),
    }

    companion object {
        /**
         * Null when the jar has no readable ModTheSpire.json.
         */
        fun readModBean(file: File, index: Int = -1, selected: Boolean = false): ModBean? {
            val info = runCatching { ModInfo.ReadModInfo(file) }.getOrNull() ?: return null
            return fromInfo(info, file, index, selected, info)
        }

        fun fromStoredInfo(index: Int, storedModInfo: StoredModInfo): ModBean =
            fromInfo(storedModInfo.info, File(storedModInfo.info.Name + ".jar"), index, false, storedModInfo)

        private fun fromInfo(info: ModInfo, file: File, index: Int, selected: Boolean, tag: Any) = ModBean(
            modid = info.ID,
            name = info.Name,
            label = info.Name,
            detail = info.Description,
            version = info.ModVersion.toString(),
            authors = info.Authors.joinToString(", "),
            dependencies = info.Dependencies.toList(),
            file = file,
            selected = selected,
            index = index,
            tag = tag,
        )

        /**
         * The renamed jar stays in the mod's folder; ".jar" is added when the name lacks it.
         */
        fun getNewFile(mod: ModBean, newName: String): File {
            val name = File(newName.trim()).name
            return File(mod.file.parentFile, if (name.endsWith(".jar")) name else "$name.jar")
        }

        fun testData(): List<ModBean> = List(4) { i ->
            ModBean("mod$i", "Mod $i", "Mod $i", "Description of mod $i", "1.0.$i", "author",
                if (i > 0) listOf("mod0") else emptyList(), File("mod$i.jar"), i % 2 == 0, i)
        }
    }
}
