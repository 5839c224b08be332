package com.pelrofen.module_oscompanydata.data.model.bean

/** One choice of a list's filter: its id for the request (-1 all) and its shown name. */
data class FilterItem(val id: Int, val name: String)
