package com.pelrofen.module_oscompanydata.viewmodel.state

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * 我的账户ViewModel
 */
class MyAccountViewModel : BaseViewModel()
