package com.pelrofen.module_oscompanydata.app.util

import me.hgj.jetpackmvvm.base.appContext
import com.pelrofen.module_oscompanydata.R

/** The names of a company's registration status and legal type codes, by their index. */
object CompanyLabels {
    @JvmStatic
    fun regStatusLabels(): Array<String> = appContext.resources.getStringArray(R.array.ocd_reg_status)

    @JvmStatic
    fun legalTypeLabels(): Array<String> = appContext.resources.getStringArray(R.array.ocd_legal_type)

    /** The label at index, or "" for an index outside the list. */
    @JvmStatic
    fun labelAt(index: Int, labels: Array<String>): String = labels.getOrElse(index) { "" }
}
