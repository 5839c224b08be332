/*
 * Holds the company collection screen's selected index and current tab as EventLiveData, seeded in
 * init so observers start with -1 (no selection) and tab 0.
 */
package com.pelrofen.module_oscompanydata.viewmodel.state

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData

/**
 * 企业收藏ViewModel
 */
class CompanyCollectionViewModel : BaseViewModel() {
    
    // 当前选中的索引（初始为-1）
    private var _selectedIndex = EventLiveData<Int>()
    val selectedIndex: EventLiveData<Int> get() = _selectedIndex
    
    // 当前Tab位置
    private var _currentTab = EventLiveData<Int>()
    val currentTab: EventLiveData<Int> get() = _currentTab
    
    init {
        _selectedIndex.value = -1
        _currentTab.value = 0
    }
}
