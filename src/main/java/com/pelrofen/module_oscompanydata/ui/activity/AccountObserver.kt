/*
 * On a successful answer, it first copies the quotas into the shared UserPrivilegeManager
 * singleton, where getUserPrivilege() later reads searchLimit. It then fills two labels found
 * through the activity's findCachedView.
 */
package com.pelrofen.module_oscompanydata.ui.activity

import android.widget.TextView
import androidx.lifecycle.Observer
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.app.state.LiveResult
import com.pelrofen.module_oscompanydata.data.model.bean.UserAccountInfo
import com.pelrofen.module_oscompanydata.viewmodel.UserPrivilegeManager
import java.util.Date

/**
 * Shows the account answer on the my-account screen and hands its quotas to UserPrivilegeManager;
 * a failed answer leaves both as they were.
 */
class AccountObserver(private val activity: OcdMyAccountActivity) : Observer<LiveResult<UserAccountInfo>> {
    override fun onChanged(value: LiveResult<UserAccountInfo>) {
        val info = value.data
        if (!value.isSuccess || info == null) return
        UserPrivilegeManager.getInstance().apply {
            entOcdUnlockCurTimes = info.unlock_times
            entOcdUnlockTotalTimes = info.unlock_total_times
            viewLimit = info.view_limit
            searchLimit = info.search_limit
            // renew_ahead_seconds keeps its seconds unit and is only widened to Long.
            daysAheadOfExpireStartRenew = info.renew_ahead_seconds.toLong()
        }
        (activity.findCachedView(R.id.tv_unlock_times) as TextView).text =
            activity.getString(R.string.ocd_unlock_times, info.unlock_times, info.unlock_total_times)
        // end_time is in seconds, so it is multiplied by 1000 for Date; 0 or less shows the
        // no-subscription text.
        val end = info.vip_info.end_time
        (activity.findCachedView(R.id.tv_subscription_end) as TextView).text =
            if (end > 0) activity.getString(R.string.ocd_subscription_end, activity.dateFormat.format(Date(end * 1000)))
            else activity.getString(R.string.ocd_no_subscription)
    }
}
