/*
 * Stand-in for the JetpackMvvm library's response wrapper (the registry does not serve the
 * library): a server answer tells whether it succeeded, its code, message and data.
 */
package me.hgj.jetpackmvvm.network

abstract class BaseResponse<T> {
    abstract fun isSucces(): Boolean

    abstract fun getResponseData(): T

    abstract fun getResponseCode(): Int

    abstract fun getResponseMsg(): String
}
