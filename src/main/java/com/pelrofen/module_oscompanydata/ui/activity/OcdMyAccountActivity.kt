/*
 * Shows the user's account page. It inflates ocd_fragment_my_account, wires the renew-subscription
 * and recommend-to-friends buttons, and asks RequestMyAccountViewModel to load account data. That
 * data comes back through accountLiveData, which observeData hands to an AccountObserver bound to
 * this activity. Views are found through findCachedView, which keeps found views in viewCache so
 * repeated lookups skip findViewById. Page views, clicks and lifecycle events are logged, most of
 * them only while AppBridge.getHostApp() is non-null.
 */
package com.pelrofen.module_oscompanydata.ui.activity

import com.pelrofen.module_oscompanydata.app.host.*
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import com.pelrofen.camcard.mycard.RecommendDownloadActivity
import com.pelrofen.logagent.LogAgent
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.app.base.BaseNotDataBindingActivity
import com.pelrofen.module_oscompanydata.viewmodel.UserPrivilegeManager
import com.pelrofen.module_oscompanydata.viewmodel.request.RequestMyAccountViewModel
import com.pelrofen.module_oscompanydata.viewmodel.state.MyAccountViewModel
import java.text.SimpleDateFormat

/**
 * 个人页面
 */
class OcdMyAccountActivity :
    BaseNotDataBindingActivity<MyAccountViewModel>() {

    private val logTag = "OcdMyAccountActivity"

    /**
     * Obtained through viewModels(), so it is scoped to this activity and survives configuration
     * changes.
     */
    private val requestViewModel: RequestMyAccountViewModel by viewModels()

    /**
     * No Locale is passed, so formatting follows the device's default locale.
     */
    internal val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    var viewCache = LinkedHashMap<Int, View>()
    /**
     * Returns the cached view for id, or looks it up with findViewById and stores it. A missing
     * view returns null and is not cached, so the next call searches again.
     */
    fun findCachedView(id: Int): View? {
        var ret = viewCache[id]
        if (ret == null) {
            ret = findViewById(id)
            if (ret != null) {
                viewCache[id] = ret
            } else {
                return null
            }
        }
        return ret
    }

    override fun observeData() {
        requestViewModel.accountLiveData.observe(this, AccountObserver(this))
    }

    override fun getLayoutId(): Int {
        return R.layout.ocd_fragment_my_account
    }

    override fun initView() {
        setTitle(R.string.ocd_my_account)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The page view is logged only when AppBridge.getHostApp() returns a non-null value.
        AppBridge.getHostApp()?.let {
            LogAgent.pageView("OS_My_Account", null)
        }
        (findCachedView(R.id.btn_renew_my_subscription) as TextView).setOnClickListener {
            LogAgent.action("OS_My_Account", "click_renew_subscribe", null)
            // Opens the upgrade guide with argument 1, where the footprints hint row passes 10.
            UserPrivilegeManager.showUpgradeGuide(this, 1)
            AppLog.e(logTag, "btn_renew_my_subscription onClick")
        }
        // Starts the account request; its result reaches the page only through the accountLiveData
        // observer registered in observeData.
        requestViewModel.getMyAccountUserInfoData()
        (findCachedView(R.id.btn_recommend_to_friends) as TextView).setOnClickListener {
            AppBridge.getHostApp()?.let {
                AppLog.e(logTag, "btn_recommend_to_friends onClick")
            }
            AppBridge.getHostApp()?.let {
                LogAgent.action("OS_My_Account", "click_reccomend_friends", null)
            }
            // The recommend screen opens only when AppBridge.getHostApp() is non-null; otherwise the
            // tap does nothing.
            AppBridge.getHostApp()?.let {
                startActivity(Intent(this, RecommendDownloadActivity::class.java))
            }
        }
    }

    companion object
    {
        const val DEFAULT_FLAG = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppBridge.getHostApp()?.let {
            AppLog.e(logTag, "onCreate")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppBridge.getHostApp()?.let {
            AppLog.e(logTag, "onDestroy")
        }
    }
}
