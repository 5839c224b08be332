/*
 * Holds the footprints list's sort order as an EventLiveData string, starting at "desc"; nothing
 * here changes it, so any switch must set sortOrder directly.
 */
package com.pelrofen.module_oscompanydata.viewmodel.state

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData

/**
 * 企业足迹ViewModel
 * 用于管理企业足迹的排序状态
 */
class CompanyFootprintsViewModel : BaseViewModel() {
    
    /**
     * 当前排序顺序，默认为desc（降序）
     */
    private var _sortOrder = EventLiveData<String>()
    val sortOrder: EventLiveData<String> get() = _sortOrder
    
    init {
        // 初始化为降序
        _sortOrder.value = "desc"
    }
}
