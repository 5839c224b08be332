package com.pelrofen.module_oscompanydata.viewmodel

import android.app.Activity
import android.content.Context
import com.pelrofen.advancedaccount.VipAccountManager
import com.pelrofen.logagent.LogAgent
import com.pelrofen.module_oscompanydata.R
import me.hgj.jetpackmvvm.base.appContext
import org.json.JSONObject

/**
 * What the signed-in user may do in the company data pages. The premium state is the account's
 * own (VipAccountManager, refreshed from the server by refresh()); it is read on every call, so a
 * lapsed or missing subscription locks the VIP parts again. The quotas of the company data
 * service (unlocks, view and search limits, the renew window) stay unset (0) until the service's
 * account answer sets them.
 */
class UserPrivilegeManager private constructor() {

    /** End of the subscription, in seconds since 1970; 0 when there is none. */
    val subscriptionEndTimeStampFromServer: Long
        get() = vipManager().vipExpireTime

    /** How long before the end the renew hint shows, in seconds. */
    var daysAheadOfExpireStartRenew: Long = 0

    var entOcdUnlockCurTimes: Int = 0

    var entOcdUnlockTotalTimes: Int = 0

    /** Footprints a free user sees; 0 means no limit. */
    var viewLimit: Int = 0

    /** Searches a free user may run; 0 means the page's own default. */
    var searchLimit: Int = 0

    /** True when the footprint list is not cut at viewLimit: the user has VIP. */
    val vipLimited: Boolean
        get() = hasVipPrivilege()

    fun hasVipPrivilege(): Boolean = vipManager().isVip()

    /** The unlocked-company list and the detail pages are open to VIP users only. */
    fun hasPrivilege(): Boolean = hasVipPrivilege()

    /** Asks the server for the account's premium state again. */
    fun refresh() {
        vipManager().refreshVipInfo(appContext)
    }

    fun updateEntOcdInfo() {
        refresh()
    }

    private fun vipManager(): VipAccountManager = VipAccountManager.getInstance(appContext)

    /** The limits that the search page applies. */
    class UserPrivilege(private val searchLimit: Int, private val vip: Boolean) {
        fun getSearchLimit(): Int = searchLimit

        fun isVip(): Boolean = vip
    }

    companion object {
        private val INSTANCE by lazy { UserPrivilegeManager() }

        @JvmStatic
        fun getInstance(): UserPrivilegeManager = INSTANCE

        @JvmStatic
        fun instance(): UserPrivilegeManager = INSTANCE

        @JvmStatic
        fun getUserPrivilege(): UserPrivilege =
            UserPrivilege(INSTANCE.searchLimit, INSTANCE.hasVipPrivilege())

        /** Offers the premium account, with the page (from) that asked for it. */
        @JvmStatic
        fun showUpgradeGuide(context: Context, from: Int) {
            VipAccountManager.showAdvancedAccountGuide(
                context, "ocd_$from", context.getString(R.string.ocd_upgrade_title),
                context.getString(R.string.ocd_upgrade_tip), R.drawable.ocd_vip_icon, true,
                null, null, context.getString(R.string.ocd_upgrade_button),
                context.getString(R.string.ocd_upgrade_cancel), false
            )
        }

        /** Logs a renew tap with the hint that was shown (state), then offers the renewal. */
        @JvmStatic
        fun reportRenewSubscription(activity: Activity?, state: Int) {
            LogAgent.action("OS_SearchTab", "click_renew_subscription", JSONObject().put("state", state))
            activity?.let { showUpgradeGuide(it, state) }
        }
    }
}
