/*
 * When the dismiss callback fires, reports event 110034 for the guide through
 * AppUtils.reportWithTimestamp, passing 1000 as its first argument.
 */
package com.pelrofen.camcard;

import com.pelrofen.util.DismissCallback;

import app.util.AppUtils;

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
        AppUtils.reportWithTimestamp(1000L, guide, 110034, null);
    }
}
