/*
 * Receives the KakaoLink response and, unlike the Facebook and Tencent listeners, ends the flow
 * itself. It stores 1 on success or -3 on failure in resultCode, then calls finishWithAppType with
 * that code and the activity's own appType.
 */
package com.pelrofen.isshare;

import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

class KakaoShareCallback extends ResponseCallback<KakaoLinkResponse> {
    final EntryActivity activity;

    KakaoShareCallback(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(KakaoLinkResponse result) {
        activity.resultCode = 1;
        activity.finishWithAppType(activity.resultCode, activity.appType);
    }

    @Override
    public void onFailure(ErrorResult errorResult) {
        activity.resultCode = -3;
        activity.finishWithAppType(activity.resultCode, activity.appType);
    }
}
