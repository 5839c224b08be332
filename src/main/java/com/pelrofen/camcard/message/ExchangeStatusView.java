/*
 * A row view that shows one incoming card-exchange request: the sender's name, company, position
 * and avatar, an optional highlighted line about the recipient, and an agree button. The request
 * list creates it as each row's view. setInfo stores the message and fills the views, and it must
 * run before agree is tapped because onAgreeClicked reads that message. Agreeing logs an action
 * and runs an ExchangeCardTask. A result of 2 notifies the OnExchangeChangedListener, 0 ends
 * quietly, and other results or exceptions show a failure dialog.
 */
package com.pelrofen.camcard.message;

import android.app.Activity;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.pelrofen.view.RoundRectImageView;
import com.pelrofen.camcard.R;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;

import common.ExchangeCardTask;

public class ExchangeStatusView extends RelativeLayout {
    private RoundRectImageView avatarView;
    private TextView nameView, companyView, titleView, infoView, agreeButton;

    private View rootView;
    /**
     * Empty until setPageId is called; used as the page for the agree-click action log.
     */
    String pageId = "";

    RequestExchangeCardMsg exchangeMsg;

    /**
     * Receives onExchangeChanged only when the exchange task returns 2; a null listener is
     * skipped.
     */
    OnExchangeChangedListener listener;

    private final Handler mHandler = new ViewHandler();

    Activity activity;

    public ExchangeStatusView(Activity activity, OnExchangeChangedListener listener) {
        super(activity);
        this.listener = listener;
        this.activity = activity;
        // attachToRoot true makes the inflated layout this view's children, so the lookups below
        // find its widgets.
        LayoutInflater.from(activity).inflate(R.layout.view_exchange_status, this, true);

        avatarView = findViewById(R.id.riv_exchange);
        nameView = findViewById(R.id.tv_exchange_list_item_name);
        companyView = findViewById(R.id.tv_exchange_list_item_company);
        titleView = findViewById(R.id.tv_exchange_list_item_title);
        infoView = findViewById(R.id.tv_exchange_card_info);
        agreeButton = findViewById(R.id.tv_exchange_agree);
        rootView = findViewById(R.id.exchange_view_root);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreeClicked(ExchangeStatusView.this);
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Returns false, so long-presses on the root are reported as not consumed.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    /**
     * Static and given the view explicitly; the callback reaches activity, listener and message
     * through it. Calling it before setInfo would dereference a null exchangeMsg.
     */
    static void onAgreeClicked(ExchangeStatusView view) {
        LogAgent.action(view.pageId, "click_friend_request_agree", null);
        new ExchangeCardTask(view.activity, view.exchangeMsg.uid, view.exchangeMsg.from_ecard_id, view.exchangeMsg.to_ecard_id, new com.pelrofen.tianshu.TianShuCallbackAdapter() {
            @Override
            public void onComplete(Object result) {
                // Cast to Integer, so the task must deliver one. For example, 2 triggers the
                // listener, 0 does nothing, and 1 or any other value shows the failure dialog.
                int res = ((Integer) result).intValue();
                if (res == 0 || res == 2) {
                    if(res == 2 && view.listener != null) {
                        view.listener.onExchangeChanged();
                    }
                } else {
                    showFailureDialog(view);
                }

            }

            @Override
            public void onException(Exception exception) {
                showFailureDialog(view);
            }
        }).execute(new String[0]);
    }

    static void showFailureDialog(ExchangeStatusView view) {
        new AlertDialog.Builder(view.activity)
        .setTitle(R.string.dlg_title).setMessage(R.string.c_exchange_failed)
        .setPositiveButton(R.string.ok_button, null).show();
    }

    /**
     * true gives an enabled blue button with white agree text. false gives a disabled bordered
     * button with dark text and the success string.
     */
    void updateAgreeButton(boolean enabled) {
        if(enabled) {
            agreeButton.setEnabled(true);
            agreeButton.setBackgroundResource(R.drawable.shape_rect_1da9ff_bg);
            agreeButton.setText(R.string.cc_630_agree);
            agreeButton.setTextColor(activity.getColor(R.color.color_ffffff));
        } else {
            agreeButton.setEnabled(false);
            agreeButton.setBackgroundResource(R.drawable.shape_rect_border_e7e7e7_24);
            agreeButton.setTextColor(activity.getColor(R.color.color_212121));
            agreeButton.setText(R.string.c_text_exchange_success);
        }
    }

    public void setInfo(RequestExchangeCardMsg exchangeMsg) {
        this.exchangeMsg = exchangeMsg;
        nameView.setText(exchangeMsg.from_name);
        companyView.setText(exchangeMsg.from_company);
        titleView.setText(exchangeMsg.from_position);
        // The recipient line is shown only when both to_company and to_position are non-empty.
        if (TextUtils.isEmpty(exchangeMsg.to_company) || TextUtils.isEmpty(exchangeMsg.to_position)) {
            infoView.setVisibility(GONE);
        } else {
            infoView.setVisibility(VISIBLE);
            // For "Sales" and "Manager", info is "Sales | Manager", which is 15 characters. The
            // span colors from its first index in the formatted description to that index plus 15.
            String info = exchangeMsg.to_company + " | " + exchangeMsg.to_position;
            String expString = activity.getString(R.string.cc_base_6_17_exchange_card_description, info);
            SpannableStringBuilder infoSpan = new SpannableStringBuilder(expString);
            ForegroundColorSpan companySpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_212121));
            int startIndex = expString.indexOf(info);
            infoSpan.setSpan(companySpan, expString.indexOf(info), startIndex + info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoView.setText(infoSpan);
        }
        if(!TextUtils.isEmpty(exchangeMsg.from_avatar)) {
            // The URL is the current user's getSAPI base plus the download_multimedia path, with
            // from_avatar appended unchanged.
            String avatarUrl = TianShuAPI.getUserInfo().getSAPI() + "/download_multimedia?url=" + exchangeMsg.from_avatar;
            Glide.with(activity).load(avatarUrl).placeholder(R.drawable.ic_user_default).into(avatarView);
        } else {
            // Cancels any pending Glide load into this view and sets the default icon, so a reused
            // view never keeps an earlier sender's avatar.
            Glide.with(activity).clear(avatarView);
            avatarView.setImageResource(R.drawable.ic_user_default);
        }
        // Status "1" shows the disabled success state, and anything else enables agree.
        // exchange_status must be non-null for equals.
        updateAgreeButton(!exchangeMsg.exchange_status.equals("1"));
    }

    public void setPageId(String id) {
        pageId = id;
    }

    /**
     * Implemented by the request list screen, which reloads its requests when this fires.
     */
    public interface OnExchangeChangedListener {
        void onExchangeChanged();
    }

}
