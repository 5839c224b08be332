/*
 * Exposes one Boolean LiveData, verifyEmailState, for callers to post and observe.
 */
package com.pelrofen.module_oscompanydata.viewmodel.request

import androidx.lifecycle.MutableLiveData
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class RequestLoginRegisterViewModel : BaseViewModel() {
    val verifyEmailState = MutableLiveData<Boolean>()
}
