/*
 * Stand-in for the JetpackMvvm library's request error (the registry does not serve the
 * library): the server's code and message, or -1 and the cause's message for a failure on the
 * way (no network, a parse error).
 */
package me.hgj.jetpackmvvm.network

class AppException(val errCode: Int, error: String?, throwable: Throwable? = null) : Exception(error, throwable) {

    val errorMsg: String = error ?: ""

    constructor(throwable: Throwable) : this(-1, throwable.message, throwable)

    override fun toString(): String = "AppException(errCode=$errCode, errorMsg=$errorMsg, cause=$cause)"
}
