/*
 * Binds saved-company collection records into ocd_item_my_companies_collection rows, showing each
 * company's native name and collection time.
 */
package com.pelrofen.module_oscompanydata.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.data.model.response.CollectionsResponse
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class CompanyCollectionAdapter(list: ArrayList<CollectionsResponse>) :
    BaseQuickAdapter<CollectionsResponse, BaseViewHolder>(R.layout.ocd_item_my_companies_collection,
        list) {

    private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) }

    override fun convert(holder: BaseViewHolder, item: CollectionsResponse) {
        holder.setText(R.id.tv_name, item.company_native)
        // collect_time is parsed as epoch milliseconds and formatted in the default locale. A
        // blank or non-numeric value such as "abc" shows an empty string.
        holder.setText(R.id.tv_time, item.collect_time.toLongOrNull()?.let { dateFormat.format(it) } ?: "")
    }
}
