/*
 * Click handler for the operation dialog's content: it logs the click, dismisses the dialog if it
 * is showing, then opens info.url in a web view through the activity's tbManager.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;

import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.connection.BusinessInfo;

import androidx.appcompat.app.AlertDialog;

class OperationClickListener implements View.OnClickListener {
    
    final AlertDialog dialog;
    final BusinessInfo.BusinessTypeInfo info;
    final MainActivity activity;

    OperationClickListener(MainActivity activity,AlertDialog dialog, BusinessInfo.BusinessTypeInfo info) {
        this.activity = activity;
        this.dialog = dialog;
        this.info = info;
    }
    @Override
    public void onClick(View v) {
        LogAgent.action("OS_CH","click_operationposition",null);
        // A null or hidden dialog is skipped, and the web view opens in either case.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        activity.tbManager.openWebView(activity, info.url);   
    }
}
