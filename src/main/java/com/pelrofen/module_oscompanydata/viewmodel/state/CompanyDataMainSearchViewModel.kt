/*
 * Keeps the search page's UI state (a type index, the tab position and whether the search box
 * shows) in EventLiveData fields that init seeds with -1, 0 and false.
 */
package com.pelrofen.module_oscompanydata.viewmodel.state

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData

/**
 * 企业数搜主页搜索ViewModel
 */
class CompanyDataMainSearchViewModel : BaseViewModel() {
    
    /**
     * 当前选中的类型索引
     */
    private var selectedType = EventLiveData<Int>()
    
    /**
     * 当前Tab位置
     */
    private var _tabPosition = EventLiveData<Int>()
    /**
     * The getter returns the backing object itself, so views can both observe and set it.
     */
    val tabPosition: EventLiveData<Int> get() = _tabPosition
    
    /**
     * 搜索框是否可见
     */
    private var _searchVisible = EventLiveData<Boolean>()
    val searchVisible: EventLiveData<Boolean> get() = _searchVisible
    
    init {
        // 初始化为-1，表示未选择
        selectedType.value = -1
        _tabPosition.value = 0
        _searchVisible.value = false  // 默认不显示搜索框
    }
}
