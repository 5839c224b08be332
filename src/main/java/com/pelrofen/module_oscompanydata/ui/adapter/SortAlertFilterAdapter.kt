/*
 * Shows a list of FilterItem names with at most one row highlighted, and passes taps on a row's
 * name to an outside listener. The caller fills it with setItems, marks a row with
 * setSelectedPosition and registers the listener. onBindViewHolder paints the row equal to
 * selectedPosition grey and every other row white. A tap does not move the highlight by itself;
 * the listener decides what to select.
 */
package com.pelrofen.module_oscompanydata.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.app.listener.OnItemClickListener
import com.pelrofen.module_oscompanydata.data.model.bean.FilterItem

@SuppressLint("NotifyDataSetChanged")
class SortAlertFilterAdapter(activity: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: MutableList<FilterItem> = ArrayList()
    private var clickListener: OnItemClickListener<FilterItem>? = null
    private val context: Context = activity
    /**
     * -1 means no row is highlighted until setSelectedPosition is called; with -1 every bound row
     * gets the white background.
     */
    private var selectedPosition = -1

    fun setItems(items: ArrayList<FilterItem>) {
        // toMutableList builds a new list, so later changes to the caller's ArrayList do not alter
        // the rows. Every row is rebound because any position may have changed.
        this.items = items.toMutableList()
        notifyDataSetChanged()
    }

    fun getClickListener(): OnItemClickListener<FilterItem>? {
        return clickListener
    }

    fun getItems(): List<FilterItem> {
        return items
    }

    /**
     * Rebinds the row at position and the previously selected row.
     */
    fun setSelectedPosition(position: Int) {
        val previous = this.selectedPosition
        this.selectedPosition = position
        // Only the old and new rows are rebound; for example, moving from 0 to 2 rebinds rows 0
        // and 2. The indices check skips the starting -1.
        if (previous != position && previous in items.indices) {
            notifyItemChanged(previous)
        }
        notifyItemChanged(position)
    }

    fun setClickListener(clickListener: OnItemClickListener<FilterItem>?) {
        this.clickListener = clickListener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.ocd_item_sort_filter, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = viewHolder as MyViewHolder
        val item: FilterItem = items[position]
        myViewHolder.nameView.text = item.name
        // Both branches set a colour because recycled holders keep the background of the row they
        // showed before.
        if (position == selectedPosition) {
            myViewHolder.container.setBackgroundColor(
                ContextCompat.getColor(
                    context, R.color.ocd_color_F5F5F5
                )
            )
        } else {
            myViewHolder.container.setBackgroundColor(
                ContextCompat.getColor(
                    context, R.color.ocd_color_white
                )
            )
        }
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.alert_filter_name)
        val container: View = itemView.findViewById(R.id.item_filter_container)

        init {
            // Only the name text takes clicks, not the whole container.
            nameView.setOnClickListener { v: View? ->
                if (clickListener != null) {
                    // Reports the holder's position at click time rather than the position it was
                    // bound with.
                    clickListener!!.onItemClick(this@SortAlertFilterAdapter, v, adapterPosition)
                }
            }
        }
    }
}
