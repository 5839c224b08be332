/*
 * Stand-in for the JetpackMvvm library's base view model (the registry does not serve the
 * library): the view models of the company data module extend an androidx ViewModel. Its requests
 * (ext/BaseViewModelExt) run on viewModelScope and ask the screen to show and hide a loading
 * dialog through loadingChange.
 */
package me.hgj.jetpackmvvm.base.viewmodel

import androidx.lifecycle.ViewModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData

open class BaseViewModel : ViewModel() {

    val loadingChange: UiLoadingChange by lazy { UiLoadingChange() }

    /** A loading message to show, and the end of the loading. */
    inner class UiLoadingChange {
        val showDialog by lazy { EventLiveData<String>() }
        val dismissDialog by lazy { EventLiveData<Boolean>() }
    }
}
