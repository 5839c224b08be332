/*
 * Binds unlocked-company records into ocd_item_my_companies_collection rows, showing each
 * company's native name and unlock time.
 */
package com.pelrofen.module_oscompanydata.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.data.model.response.UnlockResponse
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class CompanyUnlocksAdapter(list: ArrayList<UnlockResponse>) :
    BaseQuickAdapter<UnlockResponse, BaseViewHolder>(R.layout.ocd_item_my_companies_collection,
        list) {
    private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) }

    override fun convert(holder: BaseViewHolder, item: UnlockResponse) {
        holder.setText(R.id.tv_name, item.company_native)
        // unlock_time is read as epoch milliseconds and formatted in the default locale. A
        // non-numeric value leaves the time blank, since the template then inserts an empty
        // string.
        holder.setText(R.id.tv_time, "${item.unlock_time.toLongOrNull()?.let { dateFormat.format(it) } ?: ""}")
    }
}
