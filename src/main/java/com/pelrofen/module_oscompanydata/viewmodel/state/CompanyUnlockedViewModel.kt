/*
 * Holds the unlocked list's sort order and cycles it through toggleSortOrder, starting from "" so
 * the first toggle picks descending.
 */
package com.pelrofen.module_oscompanydata.viewmodel.state

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData

/**
 * 已解锁界面ViewModel
 * 用于管理已解锁界面的排序状态
 */
class CompanyUnlockedViewModel : BaseViewModel() {
    
    /**
     * 当前排序顺序：""（默认）、desc（降序）或asc（升序）
     */
    private var _sortOrder = EventLiveData<String>()
    val sortOrder: EventLiveData<String> get() = _sortOrder
    
    init {
        // 初始化为默认状态（空字符串）
        _sortOrder.value = ""
    }
    
    /**
     * 切换排序状态
     * 默认 -> 降序，降序 <-> 升序
     */
    fun toggleSortOrder() {
        // Trace: "" becomes "desc", then "asc", then "desc" again; null or any other value also
        // becomes "desc", and "" is never reached again.
        when (_sortOrder.value) {
            "" -> _sortOrder.value = "desc"
            "desc" -> _sortOrder.value = "asc"
            "asc" -> _sortOrder.value = "desc"
            else -> _sortOrder.value = "desc"
        }
    }
}
