/*
 * Turns messages posted to a Handler into UI updates on the CloudSettingDelegate it is given. Each
 * message.what code from 1 to 9 picks one action: refreshing views, showing a load-failure toast,
 * filling the product list from JSON, showing a purchase-failure dialog, or starting and stopping
 * a spinning refresh icon. Payloads arrive in arg1 or obj. The handler reads and writes the
 * owner's fields directly, so the owner's views, adapter and product list must exist before any
 * message is sent.
 */
package com.pelrofen.camcard.settings;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

import java.util.List;

import app.ui.dialog.util.DialogHelper;

class CloudSettingMessageHandler implements Handler.Callback {
    /**
     * Target of every case; its fields are changed in place, not copied.
     */
    final CloudSettingDelegate owner;

    CloudSettingMessageHandler(CloudSettingDelegate owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                CloudSettingDelegate.access$4800(owner);
                break;
            case 2:
                owner.refreshViews();
                break;
            case 3:
                {
                    int arg1 = message.arg1;
                    CloudSettingDelegate.access$4600(owner, arg1);
                    break;
                }
            case 4:
                Toast.makeText(owner.activity, R.string.c_tips_load_product_failed, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                {
                    String productJson = (String) message.obj;
                    // A null result leaves the current list and adapter untouched, but the
                    // follow-up thread below is still started either way.
                    List list = CloudSettingDelegate.access$4200(owner, productJson);
                    if (list != null) {
                        owner.productList.clear();
                        owner.productList.addAll(list);
                        owner.productAdapter.notifyDataSetChanged();
                    }
                    new Thread(new ProductsLoadedTask(this)).start();
                    break;
                }
            case 6:
                {
                    // show the purchase failure dialog only once
                    if (owner.purchaseFailedShown) {
                        break;
                    }
                    owner.purchaseFailedShown = true;
                    // For code 6, obj must hold this billing value; it is handed on to the confirm
                    // listener.
                    com.android.billingclient.api.k billingData = (com.android.billingclient.api.k) message.obj;
                    DialogHelper.setPositiveButton(new AlertDialog.Builder(owner.activity)
                            .setTitle(R.string.dlg_title)
                            .setMessage(R.string.c_tips_purchase_failed)
                            .setNegativeButton(R.string.cancle_button, new PurchaseFailedCancelListener(this)),
                            R.string.ok_button, new PurchaseFailedConfirmListener(this, billingData));
                    break;
                }
            case 7:
                {
                    // Spins a full turn around the view's own centre (0.5 of its width and
                    // height), restarting every 800 ms until code 8 clears the animation.
                    Animation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                            Animation.RELATIVE_TO_SELF, 0.5F);
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setRepeatMode(Animation.RESTART);
                    animation.setDuration(800L);
                    owner.refreshView.startAnimation(animation);
                    owner.refreshView.setImageResource(0);
                    break;
                }
            case 8:
                owner.refreshView.clearAnimation();
                owner.refreshView.setBackgroundResource(R.drawable.ic_sync);
                // falls through to refresh the views
            case 9:
                owner.refreshViews();
                break;
            default:
                break;
        }
        // Returning true marks every message, unknown codes included, as consumed.
        return true;
    }
}
