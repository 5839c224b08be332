/*
 * Base fragment offering batch actions on a list of card ids: sending cards to a group, choosing a
 * group, deleting after confirmation, exporting and sharing. Sending and group selection start
 * activities for result with request codes 101 and 106. Delete and export instead show dialog
 * fragments that receive the ids as a serializable "cards" argument along with the caller's
 * RemoveGroupListener. Export requires a VIP or active advanced account plus enough free storage,
 * and sharing is limited to 20 cards at a time.
 */
package com.pelrofen.camcard.main.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.advancedaccount.VipFunctionDialog;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardholder.GroupSendActivity;
import com.pelrofen.camcard.main.fragments.RemoveGroupListener;
import com.pelrofen.camcard.main.fragments.DeleteConfirmDialogFragment;
import com.pelrofen.camcard.main.fragments.ExportListDialogFragment;
import com.pelrofen.camcard.main.fragments.GroupSelectFragment;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.ShareCardPreparer;
import com.pelrofen.util.Action;

import java.util.ArrayList;

public abstract class BaseCardHolderFragment extends Fragment {

    public void sendCardsToGroup(ArrayList<Long> cardIds, boolean isE2e) {
        Intent intent = new Intent(getActivity(), GroupSendActivity.class);
        intent.putExtra("GroupSendActivity.cardIds", cardIds);
        // The action type is 2 when isE2e is true and 1 otherwise.
        intent.putExtra("GroupSendActivity.groupActionType",
                isE2e ? 2 : 1);
        this.startActivityForResult(intent, 101);
    }

    public void selectGroupForCards(ArrayList<Long> cardIds) {
        Intent intent = new Intent(getActivity(), GroupSelectFragment.Activity.class);
        intent.putExtra("EXTRA_CARDID_LIST", cardIds);
        intent.putExtra("EXTRA_HANDLE_DIRECTLY", true);
        this.startActivityForResult(intent, 106);
    }

    /** The cards are deleted through the delete dialog, which asks first and then deletes them. */
    public void deleteCards(ArrayList<Long> cardIds, RemoveGroupListener callback) {
        showDeleteConfirm(cardIds, callback);
    }

    public void showDeleteConfirm(ArrayList<Long> cardIds, RemoveGroupListener callback) {
        DeleteConfirmDialogFragment f = new DeleteConfirmDialogFragment();
        f.setListener(callback);
        Bundle args = new Bundle();
        args.putSerializable("cards", cardIds);
        args.putInt("from", 0);
        f.setArguments(args);
        // The dialog gets this fragment as its target with request code 0, and its arguments carry
        // "from" set to 0.
        f.setTargetFragment(this, 0);
        f.show(getFragmentManager(), "Delete_Confirm");
    }

    public void exportCards(ArrayList<Long> cardIds, RemoveGroupListener callback) {
        // The storage size is read before the account check, so it is queried even when the export
        // dialog is never shown.
        long size = Util.getAvailableStorageSize();
        LogAgent.action("OS_CCBatchOperation", "click_export", null);
        if (VipAccountManager.getInstance(getActivity()).isVip()
                || VipAccountManager.getInstance(getActivity()).isAdvancedAccountActive()) {
            // The threshold is 8 MiB (8,388,608 bytes). For example, 5 MiB free shows the
            // not-enough toast, while a size of 0 or less shows the not-exist toast.
            if (size > 8 * 1024 * 1024) {
                ExportListDialogFragment elf = new ExportListDialogFragment();
                elf.setListener(callback);
                Bundle args = new Bundle();
                args.putSerializable("cards", cardIds);
                elf.setArguments(args);
                elf.show(getFragmentManager(), "EXPORT");
            } else {
                if (size > 0) {
                    AppUtils.showFragmentToast(this, R.string.sdcard_not_enough, 1);
                } else {
                    AppUtils.showFragmentToast(this, R.string.sdcard_not_exist, 1);
                }
            }
        } else {
            // The VIP dialog is shown only while an activity is attached and not finishing, so a
            // closing window never gets it.
            if (getActivity() != null && !getActivity().isFinishing()) {
                new VipFunctionDialog(getActivity(), 0).show();
                LogAgent.trace("OS_CCBatchOperation",
                        "export_vip_guide", null);
            }
        }
    }

    public void shareCards(Activity fromActivity, ArrayList<Long> cardIds, Action callback) {
        LogAgent.action("OS_CH", "share", null);
        // Exactly 20 cards are still shared; 21 shows the limit toast instead.
        if (cardIds.size() <= 20) {
            // The preparer gets the caller's activity, not necessarily this fragment's, together
            // with request code 1001 and the callback.
            ShareCardPreparer.shareCards(fromActivity, cardIds, 1001,
                    null, callback);
        } else {
            LogAgent2.logEvent(101128);
            // The limit toast uses this fragment's activity rather than fromActivity.
            Toast.makeText(getActivity(), getActivity()
                            .getString(R.string.cc_ecard_send_card_no_more_than_20),
                    Toast.LENGTH_SHORT).show();

        }
    }
}
