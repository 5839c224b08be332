/*
 * Receives the list fragment's messages on the handler's thread and applies them: row list
 * changes, exchange button and progress states, a failure toast, opening the quick card creator,
 * and starting a worker for code 10. Codes 12, 13 and 16 carry an ExchangeItem and toggle only
 * that row's button and progress bar; codes 7 and 17 carry a RecommendEntity.
 */
package com.pelrofen.camcard.message.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.message.entity.RecommendEntity;

import app.util.AppUtils;

class RecommendHandler extends Handler{

    final CardRecommendListFragment fragment;
    RecommendHandler(CardRecommendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                CardRecommendListFragment.ExchangeItem item = (CardRecommendListFragment.ExchangeItem) msg.obj;
                // Code 10 does no UI work itself; it hands the item to CardRecommendRunnable on a
                // new thread.
                new Thread(new CardRecommendRunnable(this, item)).start();
                break;
            case 11:
                Intent intent = new Intent(fragment.getActivity(), FastCreateMyCardActivity.class);
                fragment.startActivity(intent, null);
                break;
            case 16:
                // 改变交换状态
                CardRecommendListFragment.ExchangeItem exchangeItem = (CardRecommendListFragment.ExchangeItem) msg.obj;
                exchangeItem.progressBar.setVisibility(View.GONE);
                exchangeItem.button.setVisibility(View.GONE);
                break;
            case 14:
                // 交换失败
                AppUtils.showFragmentToast(fragment, R.string.c_tips_exchange_failed, Toast.LENGTH_LONG);
                break;
            case 7:
                RecommendEntity centity = (RecommendEntity) msg.obj;
                // The list changes here, on the handler's thread, right before the adapter
                // refresh, so the adapter sees the new size.
                fragment.entities.add(centity);
                fragment.adapter.notifyDataSetChanged();
                break;
            case 9:
                fragment.adapter.notifyDataSetChanged();
                break;
            case 17:
                RecommendEntity delEntity = (RecommendEntity) msg.obj;
                // remove uses equals, so it drops the first entity equal to the one DeleteRunnable
                // sent.
                fragment.entities.remove(delEntity);
                fragment.adapter.notifyDataSetChanged();
                break;
            case 13:
                // Restores the button after an exchange attempt; code 16 hides both instead, which
                // leaves the row with no button.
                CardRecommendListFragment.ExchangeItem item2 = (CardRecommendListFragment.ExchangeItem) msg.obj;
                item2.progressBar.setVisibility(View.GONE);
                item2.button.setVisibility(View.VISIBLE);
                break;
            case 12:
                // 显示进度，隐藏按钮
                CardRecommendListFragment.ExchangeItem loadingItem = (CardRecommendListFragment.ExchangeItem) msg.obj;
                loadingItem.progressBar.setVisibility(View.VISIBLE);
                loadingItem.button.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
