/*
 * Reads the company passed in the intent, shows its names and stores its aaaid in the request view
 * model, then wires the unlock and collect buttons. Because the base class runs initView before
 * observeData, observeData can check that aaaid, attach observers for the overview, unlock state
 * and collect state, and only then start loadDetail. collected is set by the collect-state
 * observer and read by the collect button to pick collect or cancel.
 */
package com.pelrofen.module_oscompanydata.app.enterprise

import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import com.blankj.utilcode.util.ToastUtils
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.app.base.BaseNotDataBindingActivity
import com.pelrofen.module_oscompanydata.data.model.bean.Enterprise
import com.pelrofen.module_oscompanydata.viewmodel.UserPrivilegeManager
import com.pelrofen.module_oscompanydata.viewmodel.request.RequestEnterpriseDetailViewModel
import com.pelrofen.module_oscompanydata.viewmodel.state.EnterpriseDetailViewModel

/**
 * One company of the lists (EXTRA_ENTERPRISE): its names, and unlock and collect buttons. Unlocking
 * is for premium users; others are offered the premium account.
 */
class EnterpriseDetailActivity : BaseNotDataBindingActivity<EnterpriseDetailViewModel>() {

    private val requestViewModel: RequestEnterpriseDetailViewModel by viewModels()

    private var collected = false

    override fun getLayoutId() = R.layout.ocd_activity_enterprise_detail

    override fun initView() {
        val enterprise = intent.getParcelableExtra<Enterprise>("EXTRA_ENTERPRISE")
        // Without the extra the screen closes; aaaId stays null, so observeData then does nothing.
        if (enterprise == null) {
            finish()
            return
        }
        showNames(enterprise.company, enterprise.company_native)
        // Must be set here, before observeData runs, or no observers are attached and nothing
        // loads.
        requestViewModel.aaaId.value = enterprise.aaaid
        findViewById<TextView>(R.id.btn_unlock).setOnClickListener {
            if (UserPrivilegeManager.getInstance().hasPrivilege()) {
                requestViewModel.unlock()
            } else {
                UserPrivilegeManager.showUpgradeGuide(this, 2)
            }
        }
        findViewById<TextView>(R.id.btn_collect).setOnClickListener {
            // collected stays false until the first collect state arrives, so an early tap calls
            // collect.
            if (collected) requestViewModel.cancelCollect() else requestViewModel.collect()
        }
    }

    override fun observeData() {
        if (requestViewModel.aaaId.value == null) return
        requestViewModel.overview.observeInActivity(this) {
            // Names from the server replace the ones taken from the intent, only when data is
            // present.
            it.data?.let { overview -> showNames(overview.interName.value, overview.nativeName.value) }
        }
        requestViewModel.unlockRefresh.observeInActivity(this) {
            // Null data counts as not unlocked and keeps the button visible.
            findViewById<TextView>(R.id.btn_unlock).visibility =
                if (it.data?.unlocked == true) View.GONE else View.VISIBLE
        }
        requestViewModel.collectStatus.observeInActivity(this) {
            // The error toast shows even when data also arrived.
            if (it.errorMsg.isNotEmpty()) ToastUtils.showShort(it.errorMsg)
            it.data?.let { status ->
                collected = status.collected
                findViewById<TextView>(R.id.btn_collect).setText(
                    if (collected) R.string.ocd_cancel_collect_button else R.string.ocd_collect_button
                )
            }
        }
        // Started last so the observers above already see the first results.
        requestViewModel.loadDetail()
    }

    private fun showNames(name: String?, nativeName: String?) {
        // The main title prefers the native name and falls back to the plain name; the second line
        // always shows the plain name.
        findViewById<TextView>(R.id.tv_company_name).text = nativeName ?: name
        findViewById<TextView>(R.id.tv_company_name_en).text = name
    }
}
