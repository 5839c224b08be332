/*
 * Lists the user's company footprints, capping the rows at limit unless vipLimited is set, and
 * reserves a second row type for a limit hint. replaceFootprints and appendFootprints apply the
 * cap and record the server total, which the hint row shows as a found-company count. The
 * multi-type delegate picks the row type from the position. convert then binds either a company
 * row that opens EnterpriseDetailActivity or the hint row that opens the upgrade guide. Click
 * handlers rely on the activity passed to setActivity; with none set, the login path does nothing.
 */
package com.pelrofen.module_oscompanydata.ui.adapter

import com.pelrofen.module_oscompanydata.app.host.*
import android.app.Activity
import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrofen.BCRLite.CCApplication
import com.pelrofen.camcard.Util
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.app.enterprise.EnterpriseDetailActivity
import com.pelrofen.module_oscompanydata.data.model.response.FootprintsResponse
import com.pelrofen.module_oscompanydata.viewmodel.UserPrivilegeManager
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class CompanyFootprintsAdapter(list: ArrayList<FootprintsResponse>) :
    BaseDelegateMultiAdapter<FootprintsResponse, BaseViewHolder>(list) {

    private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) }
    /**
     * When true, no cap is applied and getItemType never returns the hint type.
     */
    private var vipLimited: Boolean = false
    /**
     * Server total from the latest replace or append, shown by the hint row.
     */
    private var totalCount = 0
    /**
     * Maximum rows kept while vipLimited is false; the default 9999 leaves the list effectively
     * uncapped.
     */
    private var limit: Int = 9999
    private var activity: FragmentActivity? = null

    fun setActivity(mActivity: FragmentActivity?) {
        activity = mActivity
    }

    /**
     * Replaces the whole list. With vipLimited false and limit 20, a 30-item list is cut to its
     * first 20 items, while a 12-item list is shown as is.
     */
    fun replaceFootprints(newList: ArrayList<FootprintsResponse>, total: Int) {
        if (!vipLimited && newList.size >= getLimit()) {
            // the total is still updated when the list is cut to the limit
            totalCount = total
            setList(newList.subList(0, getLimit()))
            return
        }
        setList(newList)
        totalCount = total
    }

    /**
     * Appends a page, cutting it so the row count reaches the limit exactly. With limit 20, 15
     * rows shown and 10 new items, 15 + 10 >= 20, so only the first 5 are added.
     */
    fun appendFootprints(appList: ArrayList<FootprintsResponse>, total: Int) {
        if (vipLimited) {
            addData(appList)
        } else {
            if ((itemCount + appList.size) >= getLimit()) {
                addData(appList.subList(0, getLimit() - itemCount))
            } else {
                addData(appList)
            }
        }
        totalCount = total
    }

    fun setLimit(limit: Int) {
        this.limit = limit
    }

    fun getLimit(): Int {
        return this.limit
    }

    fun setVipLimited(vipLimited: Boolean) {
        this.vipLimited = vipLimited
    }

    fun isVipLimited(): Boolean {
        return this.vipLimited
    }

    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<FootprintsResponse>() {
            // A position equal to limit gives type 2, the hint row, but only while vipLimited is
            // false. Every other position is type 1. With limit 20, only index 20 can be the hint.
            override fun getItemType(data: List<FootprintsResponse>, position: Int): Int {
                val type: Int
                if (getLimit() != position || isVipLimited()) {
                    type = 1
                } else {
                    type = 2
                }
                return type
            }
        })
        // Maps type 1 to the company row layout and type 2 to the hint layout; these keys must
        // match the values getItemType returns.
        getMultiTypeDelegate()?.let {
            it.addItemType(1, R.layout.ocd_item_my_companies_collection)
            it.addItemType(2, R.layout.ocd_item_footprint_vip_limit_hint)
        }
    }

    override fun convert(holder: BaseViewHolder, item: FootprintsResponse) {
        when (holder.getItemViewType()) {
            1 -> {
                try {
                    holder.getView<ConstraintLayout>(R.id.ocd_my_companies_collections_item_root)
                        .setOnClickListener {
                            // Starts true, so with no host app the tap takes the login path.
                            // Otherwise it holds Util.isNotLoggedIn for the host app.
                            var login = true
                            if (AppBridge.getHostApp() != null) {
                                login = Util.isNotLoggedIn(AppBridge.getHostApp()!! as CCApplication)
                            }
                            if (login) {
                                activity?.let { hostActivity ->
                                    AppBridge.getHostApp()?.let { app ->
                                        AppBridge.runAfterLogin(hostActivity) {
                                            AppBridge.getHostApp()?.let {
                                                context.startActivity(
                                                    Intent(
                                                        context,
                                                        EnterpriseDetailActivity::class.java
                                                    )
                                                        .putExtra(
                                                            "EXTRA_ENTERPRISE",
                                                            item
                                                        )
                                                )
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Without a login requirement, opening is still gated by
                                // ActivityGuard.canProceed whenever AppBridge.getHostApp() is non-null.
                                val hostActivity = activity as Activity
                                var canOpen = true
                                if (AppBridge.getHostApp() != null) {
                                    canOpen = ActivityGuard.canProceed(hostActivity)
                                }
                                if (canOpen) {
                                    context.startActivity(
                                        Intent(
                                            context,
                                            EnterpriseDetailActivity::class.java
                                        )
                                            .putExtra(
                                                "EXTRA_ENTERPRISE",
                                                item
                                            )
                                    )
                                }
                            }
                        }
                    holder.setText(R.id.tv_name, item.company_native)
                    holder.setText(R.id.tv_time, item.footprint_time.toLongOrNull()?.let { dateFormat.format(it) } ?: "")
                } catch (e: Exception) {
                    AppBridge.getHostApp()?.let { it ->
                        AppLog.e("CompanyFootPrintsAdapter", e.toString())
                    }
                    e.printStackTrace()
                }
            }

            2 -> {
                try {
                    // Registers the adapter-level item click listener each time a hint row binds.
                    // The listener shows the upgrade guide with 10 for the host activity.
                    setOnItemClickListener { _, _, _ ->
                        activity?.let { UserPrivilegeManager.showUpgradeGuide(it, 10) }
                    }
                        // Shows totalCount through ocd_company_found_num, so the text reflects the
                        // total from the latest replace or append.
                        holder.setText(
                            R.id.tv_search_list_company_num,
                            context.getString(R.string.ocd_company_found_num, totalCount)
                        )
                } catch (e: Exception) {
                    AppBridge.getHostApp()?.let { it ->
                        AppLog.e("FootPrintLimitItemStytle", e.toString())
                    }
                    e.printStackTrace()
                }
            }

        };
    }
}
