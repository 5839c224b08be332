package com.pelrofen.module_oscompanydata.data.model.bean

/**
 * A company of a search or recommendation: registration status and legal type codes (from 1),
 * country ISO code and native address parts.
 */
class SearchItemBean(
    aaaid: String, company: String?, company_native: String?,
    val reg_status: Int, val legal_type: Int, val country_iso: String?,
    val province_native: String?, val city_native: String?, val street_native: String?
) : Enterprise(aaaid, company, company_native)
