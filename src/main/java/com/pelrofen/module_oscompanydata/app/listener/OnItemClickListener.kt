package com.pelrofen.module_oscompanydata.app.listener

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A tapped row of a list of T: the adapter, the tapped view and the row's position. */
fun interface OnItemClickListener<T> {
    fun onItemClick(adapter: RecyclerView.Adapter<*>, view: View?, position: Int)
}
