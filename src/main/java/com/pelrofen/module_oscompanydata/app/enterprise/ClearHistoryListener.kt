package com.pelrofen.module_oscompanydata.app.enterprise

import android.view.View
import com.pelrofen.module_oscompanydata.app.search.SearchActivity

/** The search page's clear-history button: forgets the recent keywords. */
class ClearHistoryListener(private val activity: SearchActivity, private val from: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.viewModel.clearHistory()
    }
}
