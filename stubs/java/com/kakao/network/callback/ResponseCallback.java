// Stand-in for the Kakao SDK's ResponseCallback (the SDK is not served): the answer of a Kakao call.
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {

    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}
