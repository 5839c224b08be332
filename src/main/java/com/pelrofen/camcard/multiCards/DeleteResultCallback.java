/*
 * Receives the delete task's result. A positive value removes the confirmed row from the adapter
 * at its saved position; any other value shows a delete-failed toast, which is skipped when the
 * fragment has no activity.
 */
package com.pelrofen.camcard.multiCards;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.CardInfoHelper;

class DeleteResultCallback implements CardInfoHelper.ResultCallback {
    final ConfirmDeleteListener confirmListener;

    DeleteResultCallback(ConfirmDeleteListener myClass) {
        this.confirmListener = myClass;
    }

    @Override
    public void onResult(int res) {
        if (res > 0) {
            //删除成功
            confirmListener.adapter.removeAt(confirmListener.position);
        } else {
            if (confirmListener.itemClick.fragment.getActivity() != null) {
                Util.showToast(confirmListener.itemClick.fragment.getActivity(), R.string.cc_base_5_5_delete_failed, true);
            }
        }
    }
}
