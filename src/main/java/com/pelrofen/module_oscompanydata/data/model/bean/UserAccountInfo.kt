package com.pelrofen.module_oscompanydata.data.model.bean

/**
 * The signed-in user's company data account: unlocks used and granted, companies collected and
 * viewed, the free view and search limits, how long before the end the renew hint shows (seconds),
 * and the subscription.
 */
data class UserAccountInfo(
    val unlock_times: Int,
    val unlock_total_times: Int,
    val collect_count: Int,
    val footprint_count: Int,
    val view_limit: Int,
    val search_limit: Int,
    val renew_ahead_seconds: Int,
    val vip_info: OcdVipInfo
)
