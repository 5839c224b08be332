/*
 * Acts only when Util.getOrientation reports 1. It clears hasChanges2, sets the photo view height
 * to five-ninths of the screen width, passes cardBitmap to access$9400 and may reveal the cloud
 * tips. Any other orientation value leaves the activity untouched.
 */
package com.pelrofen.camcard;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import lib.core.account.FeatureCheck;
import lib.core.account.LoginManager;

class EditContactResizeRunnable implements Runnable {
    final EditContactHolder holder;

    EditContactResizeRunnable(EditContactHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (Util.getOrientation(holder.activity) == 1) {
            holder.activity.hasChanges2 = false;
            DisplayMetrics dm = holder.activity.getResources()
                    .getDisplayMetrics();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (holder.activity.photoView)
                    .getLayoutParams();
            params.height = dm.widthPixels * 5 / 9;
            holder.activity.photoView
                    .setLayoutParams(params);
            EditContactActivity2.access$9400(holder.activity, holder.activity.cardBitmap);
            // The cloud tips appear only if cloudCheckVisible is set, a user is logged in and at
            // least one of the three cloud features is available. The check button also stays
            // hidden in secret mode. Nothing here hides either view when the conditions fail.
            if (holder.activity.cloudCheckVisible && LoginManager.getInstance().isLoggedIn() && (FeatureCheck.hasCloudAccess() || FeatureCheck.hasCloudTrial() || FeatureCheck.hasCloudStorage())) {
                holder.activity.cloudTipsLayout.setVisibility(View.VISIBLE);
                if (!holder.activity.inSecretMode) {
                    holder.activity.cloudCheckButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
