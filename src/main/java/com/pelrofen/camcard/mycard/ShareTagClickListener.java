package com.pelrofen.camcard.mycard;

import android.view.View;

import com.pelrofen.log.LogAgent2;

class ShareTagClickListener implements View.OnClickListener {
    final MyCardQrCodeActivity activity;

    ShareTagClickListener(MyCardQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LogAgent2.onEvent(110014);
        // The clicked view's tag must hold a String, or the cast throws. It is passed on as
        // weixin.
        String weixin = (String) v.getTag();
        MyCardQrCodeActivity.access$3500(activity, activity, weixin);
    }
}
