package com.pelrofen.module_oscompanydata.app.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import me.hgj.jetpackmvvm.base.fragment.BaseVmFragment
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * Base of the company data pages, with plain views (no data binding): the page's layout, its
 * views (initView), its observers (observeData), then its first data (initData); lazyLoadData
 * runs when the page is first shown. getViewModel() is the page's view model.
 */
abstract class BaseNotDataBindingFragment<VM : BaseViewModel> : BaseVmFragment<VM>() {

    private var loadingDialog: ProgressDialog? = null

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun observeData() {}

    open fun initData() {}

    override fun lazyLoadData() {}

    /** Loads the page's first data again. */
    fun loadData() = lazyLoadData()

    fun getViewModel(): VM = mViewModel

    override fun layoutId(): Int = getLayoutId()

    override fun initView(savedInstanceState: Bundle?) {
        initView()
    }

    override fun createObserver() {
        observeData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    override fun showLoading(message: String) {
        val dialog = loadingDialog ?: ProgressDialog(requireContext()).also { loadingDialog = it }
        dialog.setMessage(message)
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun dismissLoading() {
        loadingDialog?.dismiss()
    }
}
