/*
 * Switches the card in use to the tapped position. When that position differs from selectedIndex,
 * it marks each used or unused item 0 and the tapped item 1, then refreshes the adapter on the UI
 * thread. It then either closes the sheet with a network-error toast when offline, or shows the
 * progress dialog and hands the item to SetDefaultCardRunnable on the executor. selectedIndex is
 * set to the position in every case.
 */
package com.pelrofen.camcard.multiCards;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.multiCards.model.MultiCardItem;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.executor.AppExecutors;
import ui.progress.ProgressDialog2;

class SwitchCardRunnable implements Runnable {
    final int position;
    final ItemClickListener itemClick;

    SwitchCardRunnable(ItemClickListener itemClick, int index) {
        this.itemClick = itemClick;
        this.position = index;
    }

    @Override
    public void run() {
        // A tap on the card that is already selected does nothing beyond storing the index again.
        if (itemClick.fragment.selectedIndex != position && itemClick.fragment.cardList != null) {
            Util.debugLog("MultiCardsBottomSheetFragment", "切换名片");
            MultiCardItem item = itemClick.fragment.cardList.get(position);
            for (int i = 0; i < itemClick.fragment.cardList.size(); i++) {
                MultiCardItem cardItem = itemClick.fragment.cardList.get(i);
                // 0: 未使用, 1: 使用中
                if (cardItem.getItemType() == 1 ||
                        cardItem.getItemType() == 0) {
                    // Only types 0 and 1 are reset, so the add-card item of type 2 keeps its type.
                    // Example: types [1, 0, 2] with position 1 become [0, 1, 2].
                    cardItem.setItemType(0);
                }
                if (position == i) {
                    cardItem.setItemType(1);
                }
            }
            if (item != null) {
                LogAgent.action("CCMultiCard", "click_select_owned_card"
                        , LogAgent.json().add("ecard_id", item.getRealEcardId()).get());
            }
            // The adapter refresh has to run on the UI thread, and it is skipped while the
            // activity is finishing.
            if (!Util.isActivityFinishing(itemClick.fragment.getActivity())) {
                itemClick.fragment.getActivity().runOnUiThread(new NotifyAdapterRunnable(itemClick.fragment));
            }
            if (item != null) {
                // When offline, the new selection exists only in the list, the sheet closes and no
                // server call is made.
                if (!Util.isNetworkAvailable(itemClick.fragment.getActivity())) {
                    if (itemClick.fragment.getActivity() != null) {
                        Util.showToast(itemClick.fragment.getActivity(), R.string.c_global_toast_network_error, false);
                    }
                    itemClick.fragment.dismiss();
                } else {
                    try {
                        if (itemClick.fragment.progressDialog == null) {
                            itemClick.fragment.progressDialog = new ProgressDialog2(itemClick.fragment.getActivity());
                            itemClick.fragment.progressDialog.setMessage(itemClick.fragment.getString(R.string.loading));
                            itemClick.fragment.progressDialog.setCancelable(false);
                        }
                        itemClick.fragment.progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AppExecutors.getInstance().execute(new SetDefaultCardRunnable(itemClick.fragment, item));
                }
            }
        }
        // Set even when offline or when the item is null, so the next tap on this position counts
        // as already selected.
        itemClick.fragment.selectedIndex = position;
    }
}
