/*
 * Click handler that shows the shared prepare dialog with only the clicked view's id. It attaches
 * no contact and reports no event, unlike ContactDialogClickListener, and it checks neither
 * ownership nor network, unlike NetworkCheckedClickListener.
 */
package com.pelrofen.camcard.infoflow;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;

class PrepareDialogClickListener implements android.view.View.OnClickListener {
    final InfoFlowDetailInfoActivity activity;

    PrepareDialogClickListener(InfoFlowDetailInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        DialogFragment dialogfragment = (DialogFragment)AppUtils.createFragment(1, 6);
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_ACTION_ID", view.getId());
        dialogfragment.setArguments(bundle);
        dialogfragment.show(activity.getSupportFragmentManager(), "InfoFlowDetailInfoActivity_prepare");
    }
}
