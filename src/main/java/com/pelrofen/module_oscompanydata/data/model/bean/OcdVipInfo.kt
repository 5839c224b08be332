package com.pelrofen.module_oscompanydata.data.model.bean

/** The company data subscription: its end in seconds since 1970, 0 when there is none. */
data class OcdVipInfo(val end_time: Long = 0)
