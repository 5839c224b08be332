package com.pelrofen.module_oscompanydata.app.ext

import com.yanzhenjie.recyclerview.SwipeRecyclerView

/** Lets a company list load its next page when it is scrolled to its end. */
fun SwipeRecyclerView.initLoadMore(loadMore: () -> Unit) {
    setLoadMoreListener { loadMore() }
}
