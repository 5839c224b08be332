package com.pelrofen.isshare;

/**
 * Unlike the other listeners, both outcomes finish the activity at once. The result code must be
 * set before finishing.
 */
class KakaoShareCallback extends b.e.a.a.a_2<com.kakao.kakaolink.a.b_2> {
    final EntryActivity activity;

    KakaoShareCallback(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.kakao.kakaolink.a.b_2 result) {
        activity.resultCode = 1;
        // The result code is set first, because finishWithAppType reads it.
        EntryActivity.finishWithAppType(activity, activity.resultCode, activity.appType);
    }

    @Override
    public void a(b.e.a.a_2 errorResult) {
        activity.resultCode = -3;
        // Errors use -3, the same as the other listeners.
        EntryActivity.finishWithAppType(activity, activity.resultCode, activity.appType);
    }
}
