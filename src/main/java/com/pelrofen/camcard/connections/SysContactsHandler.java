/*
 * Applies main-thread UI updates for SysContactsRecommendFragment by message code, and drops every
 * message once the activity is null or finishing. Code 100 refreshes the list. Code 101 shows a
 * saving dialog once and updates the save-all count. Code 102 closes the dialog, shows a toast
 * that all cards were saved and finishes the activity. Code 103 marks one row saved and removes it
 * 100 ms later through RemoveItemRunnable. Code 104 refreshes the count and the list. The save-all
 * label shows the list size in parentheses, and the button is disabled when nothing remains.
 */
package com.pelrofen.camcard.connections;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import ui.progress.ProgressDialog2;

// local handler class for SysContactsRecommendFragment
class SysContactsHandler extends Handler {
    final SysContactsRecommendFragment fragment;

    SysContactsHandler(SysContactsRecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
            if (msg.what == 100) {
                this.fragment.adapter.notifyDataSetChanged();
            } else if (msg.what == 101) {
                // The dialog is created only while savingDialog is null; later 101 messages leave
                // the existing one as it is.
                if (this.fragment.savingDialog == null) {
                    this.fragment.savingDialog = new ProgressDialog2(this.fragment.getActivity());
                    this.fragment.savingDialog.setMessage(this.fragment.getString(R.string.cc_ecard_saving_card));
                    this.fragment.savingDialog.show();
                }

                if (this.fragment.cardInfoList.size() > 0) {
                    this.fragment.saveAllButton.setText(
                            this.fragment.getString(R.string.cc_base_1_1_save_all)
                                    + "(" + this.fragment.cardInfoList.size() + ")");
                } else {
                    this.fragment.saveAllButton.setEnabled(false);
                    this.fragment.saveAllButton.setText(this.fragment.getString(R.string.cc_base_1_1_save_all));
                }
            } else if (msg.what == 102) {
                if (this.fragment.savingDialog != null) {
                    this.fragment.savingDialog.dismiss();
                }

                Toast.makeText(this.fragment.getActivity(), R.string.cc_base_11_all_recommend_vcf_saved, Toast.LENGTH_LONG).show();
                this.fragment.getActivity().finish();
            } else if (msg.what == 103) {

                // arg1 carries the layout position of the row that was saved.
                int position = msg.arg1;
                // The saved item is still in the list here because removal comes later, so the
                // label shows size minus one; e.g. 3 items gives "(2)", while a single item
                // disables the button and finishes the activity.
                if (this.fragment.cardInfoList.size() > 1) {
                    this.fragment.saveAllButton.setText(
                            this.fragment.getString(R.string.cc_base_1_1_save_all)
                                    + "(" + (this.fragment.cardInfoList.size() - 1) + ")");
                } else {
                    this.fragment.saveAllButton.setEnabled(false);
                    this.fragment.saveAllButton.setText(this.fragment.getString(R.string.cc_base_1_1_save_all));
                    if (this.fragment.savingDialog != null) {
                        this.fragment.savingDialog.dismiss();
                    }

                    Toast.makeText(this.fragment.getActivity(), R.string.cc_base_11_all_recommend_vcf_saved, Toast.LENGTH_LONG).show();
                    this.fragment.getActivity().finish();
                }

                // If the row is off screen there is no view holder, so only the delayed removal
                // below applies to it.
                SysContactsRecommendFragment.ContactViewHolder viewHolder = (SysContactsRecommendFragment.ContactViewHolder) this.fragment.recyclerView.findViewHolderForLayoutPosition(position);
                if (viewHolder != null) {
                    viewHolder.saveButton.setEnabled(false);
                    viewHolder.saveButton.setText(R.string.cc_ecard_save_card_successful);
                }

                // Removal is deferred by 100 ms after the button has been set to the success text;
                // it is posted even on the last-item path that finishes the activity.
                this.postDelayed(new RemoveItemRunnable(this, position), 100L);
            } else if (msg.what == 104) {
                if (this.fragment.cardInfoList.size() > 0) {
                    this.fragment.saveAllButton.setText(
                            this.fragment.getString(R.string.cc_base_1_1_save_all)
                                    + "(" + this.fragment.cardInfoList.size() + ")");
                } else {
                    this.fragment.saveAllButton.setEnabled(false);
                    this.fragment.saveAllButton.setText(this.fragment.getString(R.string.cc_base_1_1_save_all));
                }

                this.fragment.adapter.notifyDataSetChanged();
            }

            // Base handling runs only for messages that pass the activity check above.
            super.handleMessage(msg);
        }
    }
}
