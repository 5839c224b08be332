package com.pelrofen.module_oscompanydata.data.model.response

/** One page of a company list: its rows, the count of all rows, and whether pages follow. */
data class PageResponse<T>(val list: ArrayList<T>, val total: Int, val has_more: Int) {
    fun isEmpty() = list.isEmpty()

    fun hasMore() = has_more == 1
}
