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
        // The share row's tag holds the package of the app to share to (WeChat's in the layout).
        String weixin = (String) v.getTag();
        activity.shareQrCode(activity, weixin);
    }
}
