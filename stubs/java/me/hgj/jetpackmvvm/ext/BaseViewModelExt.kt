/*
 * Stand-in for the JetpackMvvm library's request extension (the registry does not serve the
 * library): runs a request on the view model's scope, hands a successful answer's data to
 * success, and a failed answer or a thrown error to error as an AppException.
 */
package me.hgj.jetpackmvvm.ext

import kotlinx.coroutines.Job
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.network.BaseResponse

fun <T> BaseViewModel.request(
    block: suspend () -> BaseResponse<T>,
    success: (T) -> Unit,
    error: (AppException) -> Unit = {},
    isShowDialog: Boolean = false,
    loadingMessage: String = ""
): Job {
    return viewModelScope.launch {
        if (isShowDialog) {
            loadingChange.showDialog.value = loadingMessage
        }
        val result = try {
            block()
        } catch (t: Throwable) {
            if (isShowDialog) {
                loadingChange.dismissDialog.value = false
            }
            error(t as? AppException ?: AppException(t))
            return@launch
        }
        if (isShowDialog) {
            loadingChange.dismissDialog.value = false
        }
        if (result.isSucces()) {
            success(result.getResponseData())
        } else {
            error(AppException(result.getResponseCode(), result.getResponseMsg()))
        }
    }
}
