package com.pelrofen.module_oscompanydata.data.model.response

import com.pelrofen.module_oscompanydata.data.model.bean.Enterprise

/** A collected company; collect_time in epoch milliseconds. */
class CollectionsResponse(aaaid: String, company: String?, company_native: String?, val collect_time: String) :
    Enterprise(aaaid, company, company_native)
