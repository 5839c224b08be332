/*
 * Backs the search page with LiveData. history holds the recent keywords read from the ocd_search
 * preferences when the model is made, searchResult holds each page of results, and error holds
 * each failed request. saveSearchKey and clearHistory write the preferences and the LiveData
 * together so the two match.
 */
package com.pelrofen.module_oscompanydata.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.pelrofen.module_oscompanydata.app.host.AppBridge
import com.pelrofen.module_oscompanydata.app.network.companyApi
import com.pelrofen.module_oscompanydata.data.model.response.SearchResponse
import me.hgj.jetpackmvvm.base.appContext
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.network.AppException
import org.json.JSONArray

/**
 * The company search page: the recent keywords (kept on the device, newest first, at most 10) and
 * the search pages, PAGE_SIZE companies each; searchPageStart is the page to ask for next.
 */
class SearchViewModel : BaseViewModel() {

    /**
     * Loaded once at construction from shared preferences; an empty store gives an empty list.
     */
    val history = MutableLiveData<ArrayList<String>>(loadHistory())

    val searchResult = MutableLiveData<SearchResponse>()

    val error = EventLiveData<AppException>()

    /**
     * Sent as the page query; only a refresh resets it here.
     */
    var searchPageStart = 0

    /** Searches native (1) or global (2) companies for the keyword; a refresh starts at page 0. */
    fun searchRestaurant(type: Int, keyword: String, refresh: Boolean) {
        if (refresh) {
            searchPageStart = 0
        }
        // request runs the suspend call; the SearchResponse goes to searchResult, and a failure
        // goes to error as an AppException.
        request({
            companyApi().searchCompanies(AppBridge.userToken(), type, keyword, searchPageStart, PAGE_SIZE)
        }, {
            searchResult.value = it
        }, {
            error.value = it
        })
    }

    fun saveSearchKey(keyword: String) {
        val list = ArrayList(history.value ?: arrayListOf())
        // Removing first keeps one copy: history [a, b, c] plus b gives [b, a, c], and an eleventh
        // keyword drops the oldest.
        list.remove(keyword)
        list.add(0, keyword)
        while (list.size > MAX_HISTORY) {
            list.removeAt(list.size - 1)
        }
        storeHistory(list)
    }

    fun clearHistory() {
        storeHistory(arrayListOf())
    }

    private fun storeHistory(list: ArrayList<String>) {
        // Stored as a JSON array string; apply writes to disk in the background, and setting
        // history.value needs the main thread.
        prefs().edit().putString(KEY_HISTORY, JSONArray(list).toString()).apply()
        history.value = list
    }

    private fun loadHistory(): ArrayList<String> {
        val list = arrayListOf<String>()
        // The "[]" default makes a missing key read as an empty list.
        val array = JSONArray(prefs().getString(KEY_HISTORY, "[]"))
        for (i in 0 until array.length()) {
            list.add(array.getString(i))
        }
        return list
    }

    private fun prefs() = appContext.getSharedPreferences("ocd_search", Context.MODE_PRIVATE)

    companion object {
        const val PAGE_SIZE = 20
        private const val MAX_HISTORY = 10
        private const val KEY_HISTORY = "search_history"
    }
}
