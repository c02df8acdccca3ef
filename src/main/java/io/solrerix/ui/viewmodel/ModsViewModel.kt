/*
 * Holds the mod screen's state: a sorted mod list, a text filter combined with it into the
 * displayed list, a patch-validity flag and one-off toast messages. Loading runs off the main
 * thread, replaces the list and then rechecks patch validity, as every selection change also does.
 * Selecting a mod also selects its unselected dependencies by id, and deselecting is refused while
 * another selected mod depends on it. Each event from the manager's mod updates reloads the list,
 * and compiling feeds the result of runAction into uiState.
 */
package io.solrerix.ui.viewmodel

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.evacipated.cardcrawl.modthespire.ModInfo

import io.solrerix.core.game.ModBean
import io.solrerix.core.game.ModsManager
import io.solrerix.core.game.SpireManager
import io.solrerix.core.prefs.PrefFlow
import io.solrerix.ui.utils.runAction

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet


class ModsViewModel(
    application: Application
) : BaseLoadingViewModel(application) {
    internal val spire: SpireManager by lazy { SpireManager.instance }
    internal val modsManager: ModsManager by lazy { spire.modsManager }
    val filter = MutableStateFlow("")
    val allMods = MutableStateFlow<List<ModBean>>(emptyList())
    val allModsWithFiltered = combine(allMods, filter) { mods, filter ->
        if (filter.isNotBlank()) {
            filterModsByText(mods, filter)
        } else mods
    }
    val isPatchValid = MutableStateFlow(false)
    /**
     * With no replay and a one-slot buffer, a toast sent while nobody collects is dropped, and
     * tryEmit fails only while one toast still waits for a collector.
     */
    val toastEvents = MutableSharedFlow<String>(0, 1)

    val sort: PrefFlow<ModBean.SortType> = spire.settings.preferences.value.modsSortType

    fun setSort(sortType: ModBean.SortType) {
        sort.value = sortType
        // Re-sorts the list already loaded with the new comparator instead of reloading it.
        allMods.update { mods -> mods.sortedWith(sort.value.comparator) }
    }

    /**
     * Throws after the toast, so in setSelect's coroutine the first missing dependency stops the
     * selection of any later ones.
     */
    private fun findDependencyMod(id: String): ModBean {
        return allMods.value.find { it.modid == id }
            ?: kotlin.run {
                toastEvents.tryEmit("该Mod 缺少依赖，请先下载依赖mod [$id]")
                throw RuntimeException("Miss dep mod $id")
            }
    }

    fun toggleSelect(mod: ModBean) {
        val willSelect = !mod.selected
        logger.debug { "toggleSelect ${mod.name} -> $willSelect" }
        // Only deselection is checked, so selecting never needs the dependents list.
        if (mod.selected) {
            val dependents = checkDependExist(mod)
            if (dependents.isNotEmpty()) {
                toastEvents.tryEmit("该Mod 被${dependents.map { it.name }}依赖，请先取消其依赖mod")
                return
            }
        }
        setSelect(mod, willSelect)
    }

    private fun setSelect(mod: ModBean, willSelect: Boolean) {
        val i = allMods.value.indexOf(mod)
        // If the list no longer holds an equal bean, the call changes nothing.
        if (i < 0) return
        allMods.updateAndGet { mods ->
            mods.toMutableList().also { list ->
                list[i] = list[i].copy(selected = willSelect)
            }
        }
        if (willSelect) {
            // 自动选择依赖项
            // id 依赖，name不一定准确
            viewModelScope.launch {
                try {
                    val selectedMods = allMods.value.filter { it.selected }
                    // A tag that is not a ModInfo throws here, and the catch below swallows it.
                    val info = mod.tag as ModInfo
                    val requireSelectIds: MutableSet<String> = mutableSetOf()
                    info.Dependencies?.forEach { id ->
                        // 筛选出还未选中的
                        if (selectedMods.none { it.modid == id }) {
                            requireSelectIds.add(id)
                        }
                    }
                    requireSelectIds.forEach { id ->
                        val dep = findDependencyMod(id)
                        setSelect(dep, true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        updatePatchesState()
    }

    private fun updatePatchesState() {
        // Valid only when the manager's selected files equal the selected beans' files, compared
        // sorted, so a selection of [b, a] matches [a, b]; every file must also be compiled and
        // the patch dex must exist.
        viewModelScope.launch(Dispatchers.IO) {
            val selectedMods =
                allMods.value.filter { it.selected }
                    .map { it.file }
                    .sorted()
            val confirmSelectedMods = modsManager.getSelectedMods().sorted()
            logger.debug { "selectedMods=$selectedMods confirmSelectedMods=$confirmSelectedMods" }
            isPatchValid.value = (confirmSelectedMods == selectedMods) &&
                selectedMods.all { modsManager.isModCompiled(it) } &&
                SpireManager.Runtime.modPatchesDex.exists()
        }
    }

    /**
     * @param modBean : 即将被取消选择的Mod
     * @return 依赖该Mod的已选中Mod，非空时不能取消选择
     */
    private fun checkDependExist(modBean: ModBean): List<ModBean> {
        val selectedMods =
            allMods.value.filter {
                // Leaves out the mod itself, so a mod listing its own id as a dependency never
                // blocks its own deselection.
                it.selected && it.modid != modBean.modid
            } // filter self
        return selectedMods.filter {
            (it.tag as ModInfo).Dependencies
                ?.contains(modBean.modid) == true
        }
    }

    private var loadModsJob: Job? = null

    fun loadMods() {
        // Cancels any earlier load so that an older result cannot overwrite a newer one.
        loadModsJob?.cancel()
        loadModsJob = viewModelScope.launch(Dispatchers.Main) {
            val mods = withContext(Dispatchers.Default) {
                loadModsElements(this@ModsViewModel)
            }
            allMods.value = mods.sortedWith(sort.value.comparator)
            updatePatchesState()
        }
    }

    fun compileMods() {
        clearLogs()
        logger.debug { "compileMods" }
        viewModelScope.launch(Dispatchers.IO) {
            runAction {
                compileModsInScope(this, this@ModsViewModel)
            }.collect(uiState)
        }
    }

    // 初始化异步操作
    init {
        // mods 更新时才会触发此事件
        viewModelScope.launch {
            modsManager.modsUpdateEvents.collect {
                loadMods() // 重新加载
            }
        }
    }

    fun toggleSort() {
        val sortTypes = ModBean.SortType.entries
        // Moves to the next sort type and wraps, so the last ordinal goes back to 0.
        var newIndex = (sort.value.ordinal + 1)
        if (newIndex >= sortTypes.size) {
            newIndex = 0
        }
        setSort(sortTypes[newIndex])
    }

    fun setFilter(filter: String) {
        this.filter.value = filter
    }
}
