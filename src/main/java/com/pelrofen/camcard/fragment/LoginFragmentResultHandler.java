package com.pelrofen.camcard.fragment;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tsapp.sync.AccountTasks;
import ui.progress.ProgressDialog2;

/**
 * Finishes a login flow started from a fragment once an account task reports its result. It
 * dismisses the progress dialog and then branches on the result code. Result 0 starts fast card
 * creation. Otherwise, request code 120 restarts the main activity with CLEAR_TOP, and any other
 * request code finishes the host with RESULT_OK.
 */
final class LoginFragmentResultHandler implements AccountTasks.ResultCallback {

    final Object fragmentRef;
    final ProgressDialog2 dialog;
    final boolean autoLogin;
    final int requestCode;

    LoginFragmentResultHandler(Object fragmentRef, ProgressDialog2 dialog, boolean autoLogin, int requestCode){
        this.fragmentRef = fragmentRef;
        this.dialog = dialog;
        this.autoLogin = autoLogin;
        this.requestCode = requestCode;
    }

    @Override
    public void onResult(Integer parameter, Object obj) {
        // fragmentRef must be a Fragment. If it is detached, the method returns without dismissing
        // the dialog.
        final Activity activity = ((Fragment) fragmentRef).getActivity();
        if(activity == null){
            return;
        }
        if (dialog != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
        // parameter is unboxed here, so a null Integer throws NullPointerException.
        if (parameter == 0) {
            try {
                LoginAccountFragment.startFastCreateMyCard(fragmentRef, autoLogin, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (120 == requestCode) {
            Intent intent = new Intent(((Fragment) fragmentRef).getActivity(), ((BcrApplication) ((Fragment) fragmentRef).getActivity().getApplication()).getMainActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else{
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
