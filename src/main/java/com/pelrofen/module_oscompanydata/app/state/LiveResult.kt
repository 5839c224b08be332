package com.pelrofen.module_oscompanydata.app.state

/**
 * One request's answer for a screen: whether it succeeded, its data, and on a failure the
 * message to show or the server's error code.
 */
class LiveResult<T>(val isSuccess: Boolean, val data: T?, val errorMsg: String = "", val errCode: Int = 0) {
    constructor(errorMsg: String, isSuccess: Boolean, data: T?) : this(isSuccess, data, errorMsg)

    constructor(errCode: Int, isSuccess: Boolean, data: T?) : this(isSuccess, data, "", errCode)
}
