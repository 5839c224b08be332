package com.pelrofen.module_oscompanydata.app.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.MenuItem
import me.hgj.jetpackmvvm.base.activity.BaseVmActivity
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * Base of the company data screens, with plain views (no data binding): the screen's layout, its
 * views (initView), then its observers (observeData). viewModel is the screen's view model. The bar's
 * up arrow, where a screen turns it on, goes back.
 */
abstract class BaseNotDataBindingActivity<VM : BaseViewModel> : BaseVmActivity<VM>() {

    private var loadingDialog: ProgressDialog? = null

    val viewModel: VM
        get() = mViewModel

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun observeData() {}

    override fun layoutId(): Int = getLayoutId()

    override fun initView(savedInstanceState: Bundle?) {
        initView()
    }

    override fun createObserver() {
        observeData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showLoading(message: String) {
        val dialog = loadingDialog ?: ProgressDialog(this).also { loadingDialog = it }
        dialog.setMessage(message)
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun dismissLoading() {
        loadingDialog?.dismiss()
    }
}
