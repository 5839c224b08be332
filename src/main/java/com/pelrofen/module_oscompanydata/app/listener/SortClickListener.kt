package com.pelrofen.module_oscompanydata.app.listener

import android.view.View
import com.pelrofen.module_oscompanydata.ui.fragment.CompanyUnlockListFragment

/** The unlocked list's time sort button: default, then newest first, then oldest first, and back. */
class SortClickListener(private val fragment: CompanyUnlockListFragment, private val from: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.getViewModel().toggleSortOrder()
    }
}
