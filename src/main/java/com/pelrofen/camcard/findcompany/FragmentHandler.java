/*
 * Handles the results of CostFetchTask for CostDialogFragment. Each message first dismisses the
 * progress dialog. RESULT_PURCHASED either starts a purchase or reports success;
 * RESULT_UNPURCHASED dismisses the dialog and reports whether the fresh expiry is still ahead.
 */
package com.pelrofen.camcard.findcompany;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class FragmentHandler extends Handler {

    final CostDialogFragment fragment;

    FragmentHandler(CostDialogFragment f){
        fragment = f;
    }

    @Override
    public void handleMessage(Message msg) {
        if (fragment.progressDialog != null){
            fragment.progressDialog.dismiss();
        }
        switch (msg.what){
            case CostDialogFragment.RESULT_PURCHASED:
                if (System.currentTimeMillis() > CostDialogFragment.cacheExpiry){
                    // The purchase screen is started only while the fragment is attached, since it
                    // needs a host activity.
                    if(fragment.isAdded()){
                        Intent intent = new Intent(fragment.getActivity(), SCPPurchaseActivity.class);
                        fragment.startActivityForResult(intent, CostDialogFragment.REQUEST_TO_PURCHASE);
                    }
                } else {
                    fragment.notifyResult(true);
                }
                break;
            case CostDialogFragment.RESULT_UNPURCHASED:
                // Does nothing when the dialog is already gone, so no result is reported twice.
                if(fragment.getDialog() != null){
                    try {
                        fragment.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean succeeded = !(System.currentTimeMillis() > CostDialogFragment.cacheExpiry);
                    fragment.notifyResult(succeeded);
                }
                break;
        }

    }
}
