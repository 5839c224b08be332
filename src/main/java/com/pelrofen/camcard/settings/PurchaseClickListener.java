/*
 * Handles a debounced tap on a product row in the cloud settings list and starts an in-app
 * purchase for it. It reads the product from the view's tag. It stops with a toast if the network
 * is down or billing setup has not finished, and sends a signed-out user to the login screen
 * first. The row position is stored on the delegate before the login check, so it is set even when
 * the user is sent to log in.
 */
package com.pelrofen.camcard.settings;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.view.DebouncedClickListener;

class PurchaseClickListener extends DebouncedClickListener
{
    final CloudSettingDelegate.ProductAdapter holder;
    final int position;

    PurchaseClickListener(CloudSettingDelegate.ProductAdapter adapter, int pos)
    {
        holder = adapter;
        position = pos;
    }

    @Override
    public void onDebouncedClick(View view) {
        try
        {
            CloudSettingDelegate.ProductItem item = (CloudSettingDelegate.ProductItem)view.getTag();
            Util.d("CloudSettingDelegate", "onClick purchase item="+item.productId);
            boolean netok = Util.isNetworkAvailable(holder.delegate.activity);
            if(!netok) {
                Toast.makeText(holder.delegate.activity, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if(holder.delegate.mSetupDone) {
                holder.delegate.mPendingPosition = position;
                boolean needLogin = Util.isNotLoggedIn(holder.delegate.activity);
                if(needLogin) {
                    Intent intent = new Intent(holder.delegate.activity, LoginAccountActivity.class);
                    intent.putExtra("LoginAccountFragment.Login_from", 105);
                    holder.delegate.activity.startActivityForResult(intent, 101);
                    return;
                }
                // mLastProductId is written just before launchPurchaseFlow, which gets request
                // code 100 and a payload built from the same product id.
                holder.delegate.mLastProductId = item.productId;
                holder.delegate.mHelper.launchPurchaseFlow(holder.delegate.getActivity(), item.productId, 100, holder.delegate.mSetupListener,
                holder.delegate.buildDeveloperPayload(item.productId));
            } else {
                Toast.makeText(holder.delegate.activity, R.string.c_tips_not_support_googleplay, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            AppUtils.logException(e, AppUtils.printStackAndBuild(e, "error e="), "CloudSettingDelegate");
        }
    }
}
