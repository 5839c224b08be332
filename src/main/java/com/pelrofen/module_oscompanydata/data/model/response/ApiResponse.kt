package com.pelrofen.module_oscompanydata.data.model.response

import me.hgj.jetpackmvvm.network.BaseResponse

/** The company data service's answer: code 0 for success, else the code and its message. */
data class ApiResponse<T>(val code: Int, val msg: String?, val data: T) : BaseResponse<T>() {
    override fun isSucces() = code == 0

    override fun getResponseData() = data

    override fun getResponseCode() = code

    override fun getResponseMsg() = msg ?: ""
}
