/*
 * Handles a tap on a row's extra button. It reports a view feedback when the entity's subtype maps
 * to a type, then shows a confirmation dialog whose ExchangeCallback decides the action. The
 * callback later hands the button and progress bar given at construction to the exchange.
 */
package com.pelrofen.camcard.message.fragment;

import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.message.entity.RecommendEntity;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;

import app.util.AppUtils;

class ExtBtnClickListener  implements View.OnClickListener{

    final CardRecommendListFragment.AdapterHolder holder;
    final Button button;
    final ProgressBar progressBar;
    ExtBtnClickListener(CardRecommendListFragment.AdapterHolder holder, Button button, ProgressBar progressBar) {
        this.holder = holder;
        this.button = button;
        this.progressBar = progressBar;
    }

    @Override
    public void onClick(final View clickView) {
        // The clicked view's tag must hold the row's RecommendEntity; it is read on every click,
        // not stored.
        RecommendEntity centity = (RecommendEntity) clickView.getTag();
        String right = MsgFeedbackEntity.parserType("7", centity.subType);
        Util.info("CardRecommendListFragment", AppUtils.concatToBuilder("MsgFeedbackEntity type=", right).append(" centity=").append(centity.userId).toString());
        // 发送查看反馈
        if (!TextUtils.isEmpty(right)) {
            Application application = this.holder.fragment.getActivity().getApplication();
            ColorResolver
                    .sendFeedback(application, new MsgFeedbackEntity(centity.msgId, right, "View"));
        }
        // 给用户一个提示
        PreOperationDialogFragment dialogFragment = PreOperationDialogFragment.newInstance(new ExchangeCallback(this, centity));
        dialogFragment.setFromType(1);
        dialogFragment.setTargetFragment(this.holder.fragment, 0);
        try {
            // If showing the dialog throws, the exception is only printed and no action follows.
            dialogFragment.show(this.holder.fragment.getFragmentManager(), "CardRecommendListFragment_preoperation");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Util.d("CardRecommendListFragment", "extBtn onClick2");
    }
}
