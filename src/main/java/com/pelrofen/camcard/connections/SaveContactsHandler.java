/*
 * Applies save progress to the recommendation screen through message codes. 100 refreshes the
 * list, and 101 shows a progress dialog and updates the save-all label. 102 ends a save-all with a
 * toast and closes the activity, 103 handles one saved card, and 104 refreshes the label and the
 * list. Every message is ignored once the fragment has no activity or the activity is finishing,
 * so the branches below call getActivity without a null check.
 */
package com.pelrofen.camcard.connections;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;

import ui.progress.ProgressDialog2;

class SaveContactsHandler extends Handler {

    final SysContactsRecommendFragment fragment;

    SaveContactsHandler(SysContactsRecommendFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        if (!this.fragment.getActivity().isFinishing()) {
            int what = msg.what;
            if (what == 100) {
                this.fragment.adapter.notifyDataSetChanged();
            } else if (what == 101) {
                // Created only when helper is null, so repeated 101 messages never stack dialogs.
                if (this.fragment.helper == null) {
                    this.fragment.helper = new ProgressDialog2(this.fragment.getActivity());
                    this.fragment.helper.setMessage(this.fragment.getString(R.string.cc_ecard_saving_card));
                    this.fragment.helper.show();
                }
                if (this.fragment.recommendList.size() > 0) {
                    this.fragment.saveAllButton.setText(this.fragment.getString(R.string.cc_base_1_1_save_all)
                            + "(" + this.fragment.recommendList.size() + ")");
                } else {
                    // With an empty list there is nothing to save, so the button is disabled and
                    // shows the bare label.
                    this.fragment.saveAllButton.setEnabled(false);
                    this.fragment.saveAllButton.setText(this.fragment.getString(R.string.cc_base_1_1_save_all));
                }
            } else if (what == 102) {
                if (this.fragment.helper != null) {
                    this.fragment.helper.dismiss();
                }
                AppUtils.showFragmentToast(this.fragment, R.string.cc_base_11_all_recommend_vcf_saved, Toast.LENGTH_LONG);
                this.fragment.getActivity().finish();
            } else if (what == 103) {
                // A single card has been saved; arg1 is its position
                int position = msg.arg1;
                // The saved row is still in the list until RemoveItemRunnable runs, so one is
                // subtracted; for example, 3 items show (2). Saving the last item instead disables
                // the button and finishes the activity.
                if (this.fragment.recommendList.size() > 1) {
                    this.fragment.saveAllButton.setText(this.fragment.getString(R.string.cc_base_1_1_save_all)
                            + "(" + (this.fragment.recommendList.size() - 1) + ")");
                } else {
                    this.fragment.saveAllButton.setEnabled(false);
                    this.fragment.saveAllButton.setText(this.fragment.getString(R.string.cc_base_1_1_save_all));
                    if (this.fragment.helper != null) {
                        this.fragment.helper.dismiss();
                    }
                    AppUtils.showFragmentToast(this.fragment, R.string.cc_base_11_all_recommend_vcf_saved, Toast.LENGTH_LONG);
                    this.fragment.getActivity().finish();
                }

                SysContactsRecommendFragment.RecommendViewHolder holder
                        = (SysContactsRecommendFragment.RecommendViewHolder) this.fragment.recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.saveButton.setEnabled(false);
                    holder.saveButton.setText(R.string.cc_ecard_save_card_successful);
                }
                // The row stays for 100 ms with the success text before RemoveItemRunnable takes
                // it out of the list.
                postDelayed(new RemoveItemRunnable(this, position), 100);
            } else if (what == 104) {
                if (this.fragment.recommendList.size() > 0) {
                    this.fragment.saveAllButton.setText(this.fragment.getString(R.string.cc_base_1_1_save_all)
                            + "(" + this.fragment.recommendList.size() + ")");
                } else {
                    this.fragment.saveAllButton.setEnabled(false);
                    this.fragment.saveAllButton.setText(fragment.getString(R.string.cc_base_1_1_save_all));
                }
                this.fragment.adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    }
}
