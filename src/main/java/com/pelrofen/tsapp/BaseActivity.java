/*
 * Shared dialog plumbing for activities: callers store a message, title or listener in fields and
 * then call showDialog with one of three ids. onCreateDialog builds each dialog once, and
 * onPrepareDialog copies the current field values into it before each showing. Id 1 is an
 * indeterminate progress dialog, id 2 an alert with a single OK button, and id 3 a progress bar
 * from 0 to 100 kept in progressDialog. getErrorMessage turns server result codes into the texts
 * shown in these dialogs.
 */
package com.pelrofen.tsapp;

import android.app.Dialog;
import android.content.DialogInterface;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import ui.progress.ProgressDialog2;
import androidx.appcompat.app.AlertDialog;
import log.Log2;
import log.Logger;

public class BaseActivity extends ActionBarActivity {
    /**
     * Read by onPrepareDialog each time dialog 2 is shown, so it must be stored before
     * showDialog(2) is called.
     */
    DialogInterface.OnClickListener okListener;
    Logger logger = Log2.getLogger("BaseActivity");
    private String title;
    private String message;
    private String progressMessage;
    ProgressDialog2 progressDialog;

    protected void showProgressDialog(String progressMessage, boolean indeterminate) {
        this.progressMessage = progressMessage;
        // indeterminate picks id 1, otherwise id 3; the message reaches either dialog only through
        // onPrepareDialog, which reads the field set above.
        showDialog(indeterminate?1:3);
    }

    protected void showErrorMessage(String message) {
        this.showAlertMessage(getString(R.string.dlg_title), message);
    }
    protected void showDownloadDialog(String msg) {
        this.showProgressDialog(msg, true);
    }

    public String getErrorMessage(int id) {
        this.logger.debug("getTSMsg id=" + id);
        String networkError = getString(R.string.c_global_toast_network_error);
        String message;
        // -100, -99 and -200, like any code not listed below, fall back to the network error text;
        // 201 and 206 share the same account/password text.
        if(id != -100 && id != -99 && id != -200) {
            if(id == 500) {
                message = this.getString(R.string.c_sync_msg_server_unavail);
            } else if(id == 206) {
                message = this.getString(R.string.msg_account_pwd_not_match);
            } else if(id == 205) {
                message = this.getString(R.string.c_msg_account_disable);
            } else if(id == 103) {
                message = this.getString(R.string.c_msg_pwd_error);
            } else if(id == 208) {
                message = this.getString(R.string.c_msg_old_pwd_error);
            } else if(id == 201) {
                message = this.getString(R.string.msg_account_pwd_not_match);
            } else {
                message = networkError;
            }
        } else {
            message = networkError;
        }

        return message;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Object result;
        switch(id) {
            default:
                result = super.onCreateDialog(id);
                break;
            case 1:
                ProgressDialog2 progress = new ProgressDialog2(this);
                progress.setCancelable(false);
                progress.setMessage(this.getString(R.string.a_dialog_msg_downloading));
                result = progress;
                break;
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.a_dialog_title_error);
                builder.setMessage("");
                result = builder.create();
                break;
            case 3:
                // Kept in a field because onPrepareDialog updates this instance directly rather
                // than the dialog it is handed.
                progressDialog = new ProgressDialog2(this);
                progressDialog.setStyle(1);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.a_dialog_msg_downloading));
                result = progressDialog;
                break;
        }
        return (Dialog) result;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch(id) {
            case 2:
                final AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage(this.message);
                alertDialog.setTitle(this.title);

                // A null listener only dismisses the dialog.
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.ok), okListener);
                return;
            case 3:
                // Progress is reset to 0 on every showing, since the cached dialog keeps the value
                // from its previous use.
                progressDialog.setMessage(progressMessage);
                progressDialog.setProgress(0);
                break;
            case 1:
                ProgressDialog2 progress = (ProgressDialog2)dialog;
                progress.setMessage(progressMessage);
                return;
        }
    }

    protected void showAlertDialog(String title, String message, DialogInterface.OnClickListener okListener) {
        this.message = message;
        // A null title leaves the earlier title in place rather than clearing it.
        if (title != null) {
            this.title = title;
        }
        this.okListener = okListener;
        showDialog(2);
    }

    protected void showAlertMessage(String title, String message) {
        showAlertDialog(title, message, null);
    }
}
