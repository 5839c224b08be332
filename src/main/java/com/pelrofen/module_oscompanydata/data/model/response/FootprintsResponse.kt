package com.pelrofen.module_oscompanydata.data.model.response

import com.pelrofen.module_oscompanydata.data.model.bean.Enterprise

/** A viewed company; footprint_time in epoch milliseconds. */
class FootprintsResponse(aaaid: String, company: String?, company_native: String?, val footprint_time: String) :
    Enterprise(aaaid, company, company_native)
