/*
 * Close button handler for the operation dialog: it logs the close click and dismisses the dialog
 * if it is showing; the activity argument is not kept.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;

import com.pelrofen.logagent.LogAgent;

import androidx.appcompat.app.AlertDialog;

class OperationCloseListener implements View.OnClickListener {

    final AlertDialog dialog;

    OperationCloseListener(MainActivity mainActivity,AlertDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        LogAgent.action("OS_CH","click_close_operationposition",null);
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
