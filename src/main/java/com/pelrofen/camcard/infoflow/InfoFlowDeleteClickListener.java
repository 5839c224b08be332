/*
 * Asks the user to confirm deleting an info flow item with a two-button dialog. The actual removal
 * happens in the confirm listener.
 */
package com.pelrofen.camcard.infoflow;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

import app.util.AppUtils;

class InfoFlowDeleteClickListener implements View.OnClickListener {
    final InfoFlowListFragment fragment;

    InfoFlowDeleteClickListener(InfoFlowListFragment infoFlowListFragment) {
        this.fragment = infoFlowListFragment;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
        builder.setTitle(R.string.dlg_title);
        builder.setMessage(R.string.c_im_chat_more_delete);
        // The tapped view goes to the confirm listener, which reads the entity from its tag. The
        // cancel button gets a null listener.
        AppUtils.showDialogTwoButtons(builder, R.string.ok_button, new InfoFlowDeleteConfirmListener(this, v), R.string.cancle_button, null);
    }
}
