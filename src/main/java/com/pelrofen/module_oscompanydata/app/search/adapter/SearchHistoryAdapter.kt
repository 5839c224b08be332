/*
 * BaseQuickAdapter inflates ocd_item_search_history for each keyword, and convert puts the string
 * into tv_history.
 */
package com.pelrofen.module_oscompanydata.app.search.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrofen.module_oscompanydata.R

/** The recent search keywords. */
class SearchHistoryAdapter(list: ArrayList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.ocd_item_search_history, list) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_history, item)
    }
}
