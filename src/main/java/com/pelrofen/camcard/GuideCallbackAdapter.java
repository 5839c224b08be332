package com.pelrofen.camcard;

import com.pelrofen.camcard.mycard.CloudUtil;

import com.pelrofen.util.DismissCallback;


/**
 * ok 关闭点击记录日志
 */
class GuideCallbackAdapter implements DismissCallback {

    final BcrFirstLaunchGuide guide;

    GuideCallbackAdapter(BcrFirstLaunchGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onDismiss() {
        // Logs event 110034 with a timestamp each time the guide dialog is dismissed.
        CloudUtil.sendUserhaviorEvent(guide, System.currentTimeMillis() / 1000L, 110034, null);
    }
}
