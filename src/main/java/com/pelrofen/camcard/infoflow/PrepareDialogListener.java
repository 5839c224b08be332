/*
 * Shows the "prepare" dialog fragment from AppUtils with only the tapped view's id as its
 * argument, and without the event report that the other prepare listeners make.
 */
package com.pelrofen.camcard.infoflow;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;

class PrepareDialogListener implements View.OnClickListener{

    final InfoFlowDetailInfoActivity activity;

    PrepareDialogListener(InfoFlowDetailInfoActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DialogFragment newFragment = (DialogFragment) AppUtils.createFragment(
                1, 1 + 5);
        Bundle param = new Bundle();
        param.putInt("EXTRA_ACTION_ID", v.getId());
        newFragment.setArguments(param);
        // Uses the same fragment tag as the other prepare dialogs on this screen.
        newFragment.show(activity.getSupportFragmentManager(),
                "InfoFlowDetailInfoActivity_prepare");
    }
}
