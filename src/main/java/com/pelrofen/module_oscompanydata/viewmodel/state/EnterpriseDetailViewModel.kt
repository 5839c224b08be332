package com.pelrofen.module_oscompanydata.viewmodel.state

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * 企业详情ViewModel
 */
class EnterpriseDetailViewModel : BaseViewModel()
