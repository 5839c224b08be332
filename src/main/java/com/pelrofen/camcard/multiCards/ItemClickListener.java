/*
 * Routes child-view clicks in the multi-card list to actions by view id, and each branch logs an
 * action carrying the card's real ecard id. The edit icon opens the row's swipe menu. The edit
 * button opens the profile detail screen and closes the sheet. The delete button asks for
 * confirmation through an alert dialog wired to the confirm, cancel and color listeners. A tap on
 * the row content either switches the card in use or starts creating a new card.
 */
package com.pelrofen.camcard.multiCards;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.multiCards.model.MultiCardItem;
import com.pelrofen.camcard.mycard.fragment.ProfileDetailInfoFragment;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.view.OpenVipDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import ui.progress.ProgressDialog2;

class ItemClickListener implements OnItemChildClickListener {
    final MultiCardsBottomSheetFragment fragment;

    ItemClickListener(MultiCardsBottomSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.iv_edit_profile) {
            // This lookup only feeds the debug log and the action log; the swipe menu below opens
            // whether or not the entry exists.
            if (fragment.cardList != null && fragment.cardList.get(position) != null) {
                long contactId = fragment.cardList.get(position).getCardId();
                String realEcardId = fragment.cardList.get(position).getRealEcardId();
                Util.debugLog("MultiCardsBottomSheetFragment", "click edit,id: " + contactId + " realEcardId:" + realEcardId);
                LogAgent.action("CCMultiCard", "click_eidt_button"
                        , LogAgent.json().add("ecard_id", realEcardId).get());
            }
            // getViewByPosition gives null for a row with no bound view, so the menu only expands
            // for a row that is laid out.
            if (adapter.getViewByPosition(position, R.id.swipe_layout) != null) {
                SwipeMenuLayout sLayout = (SwipeMenuLayout) ((View) adapter.getViewByPosition(position, R.id.swipe_layout));
                sLayout.smoothExpand();
            }
        } else if (view.getId() == R.id.btn_edit_card) {
            if (fragment.cardList != null && fragment.cardList.get(position) != null) {
                long contactId = fragment.cardList.get(position).getCardId();
                String realEcardId = fragment.cardList.get(position).getRealEcardId();
                Util.debugLog("MultiCardsBottomSheetFragment", "click edit detail info,id: " + contactId + " realEcardId:" + realEcardId);
                LogAgent.action("CCMultiCard", "click_edit_detail_info"
                        , LogAgent.json().add("ecard_id", realEcardId).get());
            }
            // The extras are read from the adapter's data at this position; EXTRA_ADD_ECARD set to
            // false opens the screen for an existing card rather than a new one.
            Intent intent = new Intent(fragment.getActivity(), ProfileDetailInfoFragment.Activity.class);
            intent.putExtra("EXTRA_ADD_ECARD", false);
            intent.putExtra("EXTRA_REAL_ECARD_ID", ((MultiCardItem) adapter.getData().get(position)).getRealEcardId());
            intent.putExtra("contact_id", ((MultiCardItem) adapter.getData().get(position)).getCardId());
            fragment.startActivity(intent);
            fragment.dismiss();
        } else if (view.getId() == R.id.btn_delete_card) {
            if (fragment.cardList != null && fragment.cardList.get(position) != null) {
                long contactId = fragment.cardList.get(position).getCardId();
                String realEcardId = fragment.cardList.get(position).getRealEcardId();
                Util.debugLog("MultiCardsBottomSheetFragment", "click delete, id: " + contactId + " realEcardId:" + realEcardId);
                LogAgent.action("CCMultiCard", "click_delete_card"
                        , LogAgent.json().add("ecard_id", realEcardId).get());

                // The card that Util.getMyCardId returns cannot be deleted; for it the user only
                // sees a toast and no dialog opens.
                if (contactId == Util.getMyCardId(fragment.getContext())) {
                    if (fragment.getActivity() != null) {
                        Util.showToast(fragment.getActivity(), R.string.cc_base_5_5_default_card_cant_delete, true);
                    }
                } else {
                    // Captured for the listeners; position is the adapter position at click time,
                    // and DeleteResultCallback later removes the row at that index.
                    final String ecardId = realEcardId;
                    final long cardId = contactId;
                    final BaseQuickAdapter adapter_f = adapter;

                    // The dialog cannot be cancelled, so it closes only through OK or cancel, and
                    // each of those logs its choice.
                    AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity())
                            .setMessage(R.string.cc_base_5_5_confirm_delete_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok_button, new ConfirmDeleteListener(ItemClickListener.this,
                                    ecardId, cardId, adapter_f, position))
                            .setNegativeButton(R.string.cancel_button, new CancelDeleteListener(ItemClickListener.this, ecardId))
                            .create();
                    // Button colors can only be set once the dialog is shown, so they are applied
                    // from the show listener.
                    dialog.setOnShowListener(new ButtonColorListener(ItemClickListener.this,
                            dialog));
                    dialog.show();
                    LogAgent.trace("CCMultiCard", "show_confirm_delete_popup"
                            , LogAgent.json().add("ecard_id", ecardId).get());
                }
            }
        } else if (view.getId() == R.id.item_content) {
            MultiCardItem item = (MultiCardItem) adapter.getData().get(position);

            // 多名片切换 (0: 未使用, 1: 使用中, 2: 增加名片)
            if (item.getItemType() == 0 || item.getItemType() == 1) {
                // An open swipe menu is closed at once, before the switch.
                if (adapter.getViewByPosition(position, R.id.swipe_layout) != null) {
                    SwipeMenuLayout sLayout = (SwipeMenuLayout) ((View) adapter.getViewByPosition(position, R.id.swipe_layout));
                    if (sLayout != null) {
                        sLayout.quickClose();
                    }
                }
                // The switch runs 100 ms later on this thread's looper, after the menu has closed;
                // SwitchCardRunnable skips it when the position is already the selected one.
                new Handler().postDelayed(new SwitchCardRunnable(ItemClickListener.this, position), 100);
            } else if ((item.getItemType() == 2)) {
                Util.debugLog("MultiCardsBottomSheetFragment", "create new real ecard");

                // 创建新的名片
                LogAgent.action("CCMultiCard", "click_add_more_card", null);
                // Example: with 6 entries in cardList the limit toast shows and nothing is
                // created; with 5 entries creation goes on.
                boolean isPrompt = (fragment.cardList != null && fragment.cardList.size() >= 6);
                if (isPrompt) {
                    LogAgent.trace("CCMultiCard", "show_multi_card_limit", null);
                    // 达到上线提示用户
                    if (fragment.getActivity() != null) {
                        Util.showToast(fragment.getActivity(), R.string.cc_base_5_5_reach_ecard_max_count, false);
                    }
                } else if (!fragment.showVipIcon || VipAccountManager.getInstance(fragment.getActivity()).isVip()) {
                    // 开始loading，并创建新名片
                    try {
                        // Reached when the VIP icon is hidden or the account is already VIP. The
                        // progress dialog is built once and then reused by later creations and
                        // card switches on this fragment.
                        if (fragment.progressDialog == null) {
                            fragment.progressDialog = new ProgressDialog2(fragment.getActivity());
                            fragment.progressDialog.setMessage(fragment.getString(R.string.loading));
                            fragment.progressDialog.setCancelable(false);
                        }
                        // A failure to show the dialog is printed, and creation still starts.
                        fragment.progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The new ecard is created off the main thread by AddEcardRunnable, which
                    // holds this fragment.
                    AppExecutors.getInstance().execute(new AddEcardRunnable(fragment));
                } else {
                    //如果不是vip，弹出付费dialog
                    new OpenVipDialog(fragment.getActivity()).show();
                    LogAgent.trace("CCMultiCard", "show_multi_card_open_vip", null);
                }
            }
        }
    }
}
