/*
 * Click handler for a row in the hot group list. After logging the tap it checks the network, and
 * when offline it shows a toast and stops. Otherwise it reads the row's GroupItem from the view
 * tag and shows a PreOperationDialogFragment. GroupEnterCallback handles that dialog's confirm
 * step.
 */
package com.pelrofen.camcard.connections;

import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.log.LogAgent2;

class HotGroupClickListener implements View.OnClickListener {

    final HotGroupsRecommendActivity.GroupListAdapter adapterHolder;

    HotGroupClickListener(HotGroupsRecommendActivity.GroupListAdapter adapter) {
        this.adapterHolder = adapter;
    }

    @Override
    public void onClick(View view) {
        LogAgent2.action(100504);

        if (!Util.isNetworkAvailable(this.adapterHolder.context)) {
            Toast.makeText(this.adapterHolder.activity, R.string.c_global_toast_network_error,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The tapped view's tag must be a GroupItem, or this cast throws.
        HotGroupsRecommendActivity.GroupItem holder = (HotGroupsRecommendActivity.GroupItem) view.getTag();
        PreOperationDialogFragment.ResultListener callback = new GroupEnterCallback(this, holder);

        PreOperationDialogFragment loginDlg = PreOperationDialogFragment.newInstance(callback);
        loginDlg.setImActionId(2);
        loginDlg.setFromType(9);

        // show can throw, for instance once the activity's state has been saved. The exception is
        // printed and the dialog simply does not appear.
        try {
            loginDlg.show(this.adapterHolder.activity.getSupportFragmentManager(), //
                    "HotGroupsRecommendActivity_preoperation");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
