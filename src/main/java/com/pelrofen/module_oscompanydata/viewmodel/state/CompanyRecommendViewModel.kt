package com.pelrofen.module_oscompanydata.viewmodel.state

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * 企业推荐ViewModel
 */
class CompanyRecommendViewModel : BaseViewModel()
