/*
 * Handles the bottom button of the consent web page, with one instance for agree and one for
 * refuse. Agree marks the window as shown, reports consent on a background thread, dismisses the
 * GDPR dialog and closes the page. Refuse asks again in an alert whose positive button goes
 * through AlertConfirmListener to report the refusal and log out.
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

public class EuAuthWebCallback implements WebViewActivity.BottomButtonListener {
    private boolean agreed;
    String countryIso;
    DialogFragment dialog;
    public EuAuthWebCallback(boolean agreed, String countryIso, DialogFragment dialog) {
       this.agreed = agreed;
       this.countryIso = countryIso;
       this.dialog = dialog;
    }

    @Override
    public void onBottomButtonClick(Activity activity, View view) {
        if(agreed){
            // The flag is set here at once, before the background report also sets it, so the
            // dialog is not offered again even if the report fails.
            EuCountryHelper.getInstance().markAuthWindowShown(activity);
            AppExecutors.getInstance().getBackgroundExecutor().execute(new ReportAgreeTask(this,activity));
            if(dialog != null && !dialog.isDetached()){
                dialog.dismissAllowingStateLoss();
            }
            activity.finish();
        }else{
            AlertConfirmListener listener = new AlertConfirmListener(this, activity);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.cc_gdpr_no_title);
           String tips = (new StringBuffer()).append(activity.getString(R.string.cc_gdpr_no_message_1)).append("\r\n").append(activity.getString(R.string.cc_gdpr_no_message_2)).append("\r\n").append(activity.getString(R.string.cc_gdpr_no_message_3)).toString();
           builder.setMessage(tips);
            builder.setPositiveButton(R.string.cc_gdpr_no_okbtn, listener);
            builder.setNegativeButton(R.string.cc_gdpr_no_cancelbtn, listener);
            AlertDialog dialog = builder.create();
            // A tap outside does not close the alert; the buttons and the back key still can.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // getButton is read only after show, because the buttons exist once the dialog is
            // created; the null checks cover a missing button.
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if(positive != null){
                positive.setTextColor(activity.getResources().getColor(R.color.color_9E9E9E));
            }
            Button negtive = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if(negtive != null){
                negtive.setTextColor(Color.BLUE);
            }
        }
    }
}
