/*
 * Turns the integer codes that CardUpdateCompareFragment2 posts into UI actions on that fragment,
 * on the looper of the thread that created this handler. Code 1 shows a progress dialog that is
 * created once and kept in fragment.helper, and code 2 dismisses it. Code 3 rebuilds the compare
 * view, codes 4 and 5 toast update success or failure, and code 6 finishes the host activity with
 * RESULT_OK.
 */
package com.pelrofen.camcard.cardupdate;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import ui.progress.ProgressDialog2;

class CardUpdateCompareHandler extends Handler {
    final CardUpdateCompareFragment2 fragment;
    CardUpdateCompareHandler(CardUpdateCompareFragment2 fragment) {
        this.fragment = fragment;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 显示的进度
            case 1: {
                // The dialog is created on the first show and reused afterwards, so repeated show
                // messages never stack dialogs.
                if (fragment.helper == null) {
                    fragment.helper = new ProgressDialog2(fragment.getActivity());
                }
                fragment.helper.show();
                break;
            }
            // 隐藏进度
            case 2: {
                // A hide that arrives before any show finds no dialog and does nothing.
                if (fragment.helper != null) {
                    fragment.helper.dismiss();
                }
                break;
            }
            case 3:
                fragment.buildCompareView();
                break;
            // 更新成功
            case 4:
                Toast.makeText(fragment.appContext, fragment.getString(R.string.update_ok), Toast.LENGTH_SHORT).show();
                break;
            // 更新失败
            case 5:
                Toast.makeText(fragment.appContext, fragment.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                break;

            case 6: {
                fragment.getActivity().setResult(Activity.RESULT_OK);
                fragment.getActivity().finish();
                break;
            }
        }
        // Codes other than 1 to 6 fall through the switch and reach only the base handler.
        super.handleMessage(msg);
    }
}
