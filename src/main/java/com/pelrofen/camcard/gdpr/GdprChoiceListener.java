/*
 * Handles one bottom button of the privacy web page, with agreed fixed at construction; the agree
 * and refuse instances carry the same ISO code and confirm fragment. Agreeing records the window
 * as shown, reports on the network executor, and closes both the confirm dialog and the web page.
 * Refusing opens a confirmation dialog whose buttons go to GdprDeclineClickListener, which starts
 * the logout chain.
 */
package com.pelrofen.camcard.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.webview.WebViewActivity;

import java.util.concurrent.Executor;

public class GdprChoiceListener implements WebViewActivity.BottomButtonListener {

    /**
     * Package-visible so the runnables in this package can read the ISO code and the fragment.
     */
    String ccIso;

    DialogFragment fragment;

    private boolean agreed;

    public GdprChoiceListener(boolean agreed, String ccIso, DialogFragment fragment) {
        this.agreed = agreed;
        this.ccIso = ccIso;
        this.fragment = fragment;
    }

    @Override
    public void onBottomButtonClick(Activity activity, View v) {
        if (agreed) {
            // Marked before the report is sent, so the flag is set even if the upload later fails.
            GdprManager.getInstance().markAuthWindowShown(activity);
            Executor executor = AppExecutors.getInstance().getNetworkExecutor();
            executor.execute(new GdprAgreeRunnable(this, activity));
            // Skipped when the fragment is null or detached; dismissAllowingStateLoss avoids the
            // exception that dismiss throws once state has been saved.
            if (fragment != null && !fragment.isDetached()) {
                fragment.dismissAllowingStateLoss();
            }
            activity.finish();
        } else {
            GdprDeclineClickListener deleteConfirmClick = new GdprDeclineClickListener(this, activity);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.cc_gdpr_no_title);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(activity.getString(R.string.cc_gdpr_no_message_1));
            stringBuffer.append("\r\n");
            stringBuffer.append(activity.getString(R.string.cc_gdpr_no_message_2));
            stringBuffer.append("\r\n");
            stringBuffer.append(activity.getString(R.string.cc_gdpr_no_message_3));
            builder.setMessage(stringBuffer.toString());
            // Both buttons share one listener, which acts only on the positive button. The
            // negative button just closes the dialog and leaves the web page open.
            builder.setPositiveButton(R.string.cc_gdpr_no_okbtn, deleteConfirmClick);
            builder.setNegativeButton(R.string.cc_gdpr_no_cancelbtn, deleteConfirmClick);
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            //修改确定按钮文字颜色:
            Button confirmButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (confirmButton != null) {
                confirmButton.setTextColor(activity.getResources().getColor(R.color.color_9E9E9E));
            }
            //修改取消按钮文字颜色:
            Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (cancelButton != null) {
                cancelButton.setTextColor(Color.BLUE);
            }
        }
    }

}
