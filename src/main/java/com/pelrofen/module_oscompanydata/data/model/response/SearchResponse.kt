package com.pelrofen.module_oscompanydata.data.model.response

import com.pelrofen.module_oscompanydata.data.model.bean.SearchItemBean

/** One page of a company search: the companies found on it and how many were found in all. */
class SearchResponse(val total: Int, val data: ArrayList<SearchItemBean>)
