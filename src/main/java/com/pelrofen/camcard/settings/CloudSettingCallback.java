/*
 * Turns numbered messages from the cloud-settings work into UI changes on a CloudSettingDelegate,
 * reading and writing its product list, adapter, loading flag and refresh icon. Codes 1 to 3 drive
 * the progress dialog and balance text. Codes 4 and 5 report the product-list load, and 6 opens a
 * purchase-failure dialog. Codes 7 to 9 start or stop the refresh animation. A loaded product list
 * also starts a CloudQueryTask on a new thread, which is given this callback. Every message, known
 * code or not, is reported as handled.
 */
package com.pelrofen.camcard.settings;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.inappbilling.v3.Purchase;

import java.util.List;

class CloudSettingCallback implements Handler.Callback {
    CloudSettingCallback(CloudSettingDelegate prmDelegate){
        delegate = prmDelegate;
    }

    /**
     * All UI work goes through this delegate; the callback keeps no state of its own.
     */
    final CloudSettingDelegate delegate;

    @Override
    public boolean handleMessage(Message msg) {
        Purchase error;
        AlertDialog.Builder alertDialogBuilder;
        Animation rotateAnimation;
        switch (msg.what) {
            case 1: // refresh cloud info
                delegate.showProgressDialog();
                break;
            case 2: // query account
                delegate.dismissProgressDialog();
                break;
            case 3: // account query finished
                int status = msg.arg1;
                delegate.setBalanceText(status);
                break;
            case 5: // product list loaded
                String jsonStr = (String)msg.obj;
                // A null parse result leaves the current list and adapter as they were, but the
                // query thread below still starts.
                List productData = delegate.parseProductList(jsonStr);
                if(productData != null) {
                    delegate.mProducts.clear();
                    delegate.mProducts.addAll(productData);
                    delegate.mAdapter.notifyDataSetChanged();
                }

                new Thread(new CloudQueryTask(this)).start();
                break;
            case 4: // loading products failed
                Toast.makeText(delegate.activity, R.string.c_tips_load_product_failed, Toast.LENGTH_SHORT).show();
                break;
            case 6: // purchase failed
                // While mIsLoading is set, further failure messages are dropped, so only one of
                // these dialogs is opened until the flag is cleared.
                if (delegate.mIsLoading) {
                    return true;
                }
                delegate.mIsLoading = true;
                error = (Purchase) msg.obj;
                alertDialogBuilder = new AlertDialog.Builder(delegate.activity);
                alertDialogBuilder.setTitle(R.string.dlg_title);
                alertDialogBuilder.setMessage(R.string.c_tips_purchase_failed);
                alertDialogBuilder.setNegativeButton(R.string.cancle_button,
                        new DialogFlagResetListener(this));

                AppUtils.showDialogPositive(alertDialogBuilder,
                        R.string.ok_button, new ContactSupportClickListener(this, error));
                break;
            case 7: // start loading animation
                // Pivot type 1 is relative to the view itself, so 0.5/0.5 turns the icon about its
                // centre. A repeat count of -1 repeats forever, at one full turn per 800 ms.
                rotateAnimation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f,
                        1, 0.5f);
                rotateAnimation.setRepeatCount(-1);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                rotateAnimation.setDuration(800L);
                delegate.mRefreshView.startAnimation(rotateAnimation);
                // Resource id 0 clears the view's image while it spins.
                delegate.mRefreshView.setImageResource(0);
                break;
            case 8: // stop loading animation, then query account again
                delegate.mRefreshView.clearAnimation();
                // There is no break here: message 8 falls through to 9 and also dismisses the
                // progress dialog.
                delegate.mRefreshView.setBackgroundResource(R.drawable.ic_sync);
            case 9:
                delegate.dismissProgressDialog();
                break;
        }
        return true;
    }

}
