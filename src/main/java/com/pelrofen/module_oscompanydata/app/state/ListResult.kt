package com.pelrofen.module_oscompanydata.app.state

/**
 * One page of a list request for a screen: success or the message to show, whether it starts the
 * list anew (refresh), whether it is empty, whether more pages remain, the rows and the total.
 */
data class ListResult<T>(
    val isSuccess: Boolean,
    val errMessage: String = "",
    val isRefresh: Boolean = false,
    val isEmpty: Boolean = false,
    val hasMore: Boolean = false,
    val isFirstEmpty: Boolean = false,
    val listData: ArrayList<T> = arrayListOf(),
    val total: Int = 0
)
