/*
 * Supplies ReportLogActivity as the target class for a WebViewActivity; the settings activity
 * argument is not kept.
 */
package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.webview.WebViewActivity;

class ReportLogProvider implements WebViewActivity.ClassProvider
{
    ReportLogProvider(SettingActivity activity)
    {
    }

    @Override
    public Class getTargetClass()
    {
        return ReportLogActivity.class;
    }
}
