package com.pelrofen.module_oscompanydata.data.model.response

import com.pelrofen.module_oscompanydata.data.model.bean.Enterprise

/** An unlocked company; unlock_time in epoch milliseconds. */
class UnlockResponse(aaaid: String, company: String?, company_native: String?, val unlock_time: String) :
    Enterprise(aaaid, company, company_native)
