/*
 * Only afterTextChanged acts: it finds iv_search_clear in the SearchActivity on each edit and sets
 * it from the new text.
 */
package com.pelrofen.module_oscompanydata.app.search

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.pelrofen.module_oscompanydata.R

/** Shows the search field's clear button while it holds text. */
class SearchTextWatcher(private val activity: SearchActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Null or empty text gives GONE, which frees the space; any character, even a space, shows
        // it.
        activity.findViewById<View>(R.id.iv_search_clear).visibility =
            if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
