/*
 * Fragment-hosted counterpart of the activity login callback. It returns early when the fragment
 * has no activity, then dismisses the progress dialog. On result 0 it starts fast card creation.
 * Otherwise it opens the home screen when the request code is 120, or sets RESULT_OK and finishes
 * the host activity.
 */
package com.pelrofen.camcard.capture;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tsapp.sync.AccountTasks;

import ui.progress.ProgressDialog2;

final class FragmentLoginListener implements AccountTasks.ResultCallback {
    final Object fragment;
    final ProgressDialog2 dialog;
    final boolean autoLogin;
    final int requestCode;

    FragmentLoginListener(Object fragment, ProgressDialog2 dialog, boolean autoLogin, int requestCode) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.autoLogin = autoLogin;
        this.requestCode = requestCode;
    }

    @Override
    public void onResult(Integer result, Object data) {
        // A fragment detached from its activity returns null here, and the whole result is then
        // ignored, including the dialog.
        Activity activity = ((Fragment)this.fragment).getActivity();
        if (activity == null) {
            return;
        }

        if(this.dialog != null && !activity.isFinishing()) {
            this.dialog.dismiss();
        }


        if (result == 0) {
            try {
                // The fragment itself, not its activity, is passed on. Exceptions are printed and
                // the screen stays open.
                LoginAccountFragment.startFastCreateMyCard(this.fragment, this.autoLogin, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (120 == this.requestCode) {
            Intent intent = new Intent(((Fragment)this.fragment).getActivity(), ((BcrApplication) ((Fragment)this.fragment).getActivity().getApplication()).getHomeActivityClass());
            // With CLEAR_TOP, the screens above an existing home activity are removed instead of a
            // new one being stacked on them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

    }
}
