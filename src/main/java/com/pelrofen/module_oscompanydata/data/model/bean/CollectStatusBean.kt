package com.pelrofen.module_oscompanydata.data.model.bean

/** Whether the user collected the company, and the collection tags (competitor 1 ... client 4). */
class CollectStatusBean(val tags: ArrayList<Int>, val collected: Boolean)
