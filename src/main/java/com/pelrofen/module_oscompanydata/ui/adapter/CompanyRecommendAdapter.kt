/*
 * Binds company search results into ocd_item_search_list rows. Each row shows native and English
 * names, a colored registration-status label, legal type, country code with flag, and a
 * native-language address. The class is open so subclasses can reuse this binding. Each row is
 * bound inside a try block, so a failing item is logged rather than thrown.
 */
package com.pelrofen.module_oscompanydata.ui.adapter

import com.pelrofen.module_oscompanydata.app.host.*
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.data.model.bean.SearchItemBean
import com.pelrofen.module_oscompanydata.app.util.CompanyLabels
import com.pelrofen.module_oscompanydata.app.util.CountryFlags
import java.util.ArrayList

open class CompanyRecommendAdapter(companyList: ArrayList<SearchItemBean>) :
    BaseQuickAdapter<SearchItemBean, BaseViewHolder>(
        layoutResId = R.layout.ocd_item_search_list,
        data = companyList
    ) {
    private val tag = "SearchListAdapter"

    init {
        // Turns on the adapter's item load animation, choosing the AnimationType constant at
        // ordinal position 2.
        animationEnable = true
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.values()[2])
    }

    override fun convert(holder: BaseViewHolder, item: SearchItemBean) {
        try {
            holder.setText(R.id.tv_company_name, item.company_native)
            holder.setText(R.id.tv_company_name_en, item.company)
            // Status 1 gets the 2EB5A9 text color and matching background. Every other value,
            // including 0 or unknown codes, gets the FF4B31 pair.
            if (item.reg_status == 1) {
                holder.setTextColor(
                    R.id.tv_search_list_status,
                    context.resources.getColor(R.color.ocd_color_2EB5A9)
                )
                holder.setBackgroundResource(R.id.tv_search_list_status, R.drawable.ocd_round_rect_4_1a2eb5a9)
            } else {
                holder.setTextColor(
                    R.id.tv_search_list_status,
                    context.resources.getColor(R.color.ocd_color_FF4B31)
                )
                holder.setBackgroundResource(R.id.tv_search_list_status, R.drawable.ocd_round_rect_4_1aff4b31)
            }
            // Status and legal type are one-based codes, shifted down by one to index the label
            // lists; for example, reg_status 1 reads label 0.
            holder.setText(R.id.tv_search_list_status, CompanyLabels.labelAt(item.reg_status - 1, CompanyLabels.regStatusLabels()))
            holder.setText(R.id.tv_search_list_type, CompanyLabels.labelAt(item.legal_type - 1, CompanyLabels.legalTypeLabels()))
            holder.setText(R.id.tv_search_list_code, item.country_iso)
            // A result of 0 means no flag resource was found, so the flag view is hidden.
            val flag = CountryFlags.flagResOf(context, item.country_iso)
            if (flag != 0) {
                holder.setImageResource(R.id.iv_search_list_flag, flag)
                holder.setVisible(R.id.iv_search_list_flag, true)
            } else {
                holder.setVisible(R.id.iv_search_list_flag, false)
            }
            // Joins the non-blank province, city and street with single spaces. For example, "A",
            // null, "B" gives "A B", and all-blank parts hide the address view.
            val array = arrayOf(item.province_native, item.city_native, item.street_native)
            val addressLocal = StringBuilder()
            for(address in array){
                if(!address.isNullOrBlank()){
                    addressLocal.append(address).append(" ")
                }
            }
            val finalAddress = addressLocal.toString().trim()
            if(finalAddress.isNotBlank()){
                holder.setVisible(R.id.tv_company_address_native, true)
                holder.setText(R.id.tv_company_address_native, finalAddress)
            }else{
                holder.setVisible(R.id.tv_company_address_native, false)
            }
        } catch (e: Exception) {
            AppBridge.getHostApp()?.let { it ->
                AppLog.e(tag, e.toString())
            }
            e.printStackTrace()
        }
    }

}
