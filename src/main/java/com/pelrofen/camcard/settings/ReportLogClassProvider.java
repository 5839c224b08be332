/*
 * Gives WebViewActivity the ReportLogActivity class to launch; the SettingActivity argument is not
 * stored.
 */
package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.webview.WebViewActivity;

class ReportLogClassProvider implements WebViewActivity.ActivityProvider {

    ReportLogClassProvider(SettingActivity activity){
    }

    @Override
    public Class getActivityClass() {
        return ReportLogActivity.class;
    }
}
