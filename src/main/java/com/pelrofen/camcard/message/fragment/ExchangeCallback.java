/*
 * Acts on the user's confirmation in the pre-operation dialog by branching on the entity's status:
 * 1 starts an exchange request, 3 opens the saved contact, and any other status does nothing.
 */
package com.pelrofen.camcard.message.fragment;

import android.content.Intent;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.message.entity.RecommendEntity;
import com.pelrofen.log.LogAgent2;

import app.util.AppUtils;

class ExchangeCallback  implements PreOperationDialogFragment.ResultListener{

    final ExtBtnClickListener owner;
    final RecommendEntity entity;
    ExchangeCallback(ExtBtnClickListener owner, RecommendEntity entity) {
        this.owner = owner;
        this.entity = entity;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        int status = this.entity.status;
        Util.info("CardRecommendListFragment", "status="+status);
        if (status == 1) {
            LogAgent2.trace(5254);
            // The item carries the clicked row's button and progress bar, so later handler
            // messages can toggle them for this row alone.
            CardRecommendListFragment.ExchangeItem item = new CardRecommendListFragment.ExchangeItem();
            item.entity = this.entity;
            item.button = this.owner.button;
            item.progressBar = this.owner.progressBar;
            // 发送异步请求
            new Thread(new ExchangeRunnable(this, item)).start();
            // The request runs on its own thread through ExchangeRunnable, so this log line runs
            // right after the thread starts, not after the exchange finishes.
            AppUtils.logBuilder(AppUtils.concatToBuilder("requestExchange ", item.entity.userId), item.entity.name, "CardRecommendListFragment");
        } else if (status == 3) {
            long contactId = this.entity.contactId;
            // A status 3 entity without a positive contact id gets no response.
            if (contactId > 0) {
                // 打开联系人
                LogAgent2.trace(5258);
                Intent intent = new Intent(this.owner.holder.fragment.getActivity(),
                        CardViewFragment.Activity.class);
                intent.putExtra("contact_id", contactId);
                intent.putExtra("extra_from_cardexchange", true);
                this.owner.holder.fragment.startActivityForResult(intent, 100, null);
            }
        }
    }
}
