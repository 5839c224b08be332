/*
 * A card view that shows one incoming card-exchange request: the sender's name, company, position
 * and avatar, an optional highlighted line about the recipient's company and position, and an
 * agree button. Call setInfo before the agree button can be used, because onAgreeClicked reads the
 * stored message's fields directly. Tapping agree logs two events and runs an ExchangeCardTask. A
 * result of 2 notifies the listener, 0 does nothing more, and any other result or an exception
 * shows a failure dialog. The button's look comes from the message's exchange_status.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.pelrofen.view.RoundRectImageView;
import com.pelrofen.camcard.R;
import com.pelrofen.logagent.JsonBuilder;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;

import common.ExchangeCardTask;

public class ExchangeStatusCard extends CardView {
    private RoundRectImageView avatarView;

    private TextView nameView, companyView, titleView, infoView, agreeButton;

    /**
     * Stays empty until setPageId is called; onAgreeClicked passes it as the page for the
     * agree-click action log.
     */
    String pageId = "";

    private View rootView;

    /**
     * Holds the message last given to setInfo. onAgreeClicked reads uid and both ecard ids from it
     * without a null check.
     */
    RequestExchangeCardMsg exchangeMsg;

    ExchangeStatusView.OnExchangeChangedListener listener;

    private final Handler mHandler = new CardHandler();

    Activity activity;

    public ExchangeStatusCard(FragmentActivity fragmentActivity, ExchangeStatusView.OnExchangeChangedListener listener) {
        super(fragmentActivity);
        this.listener = listener;
        activity = fragmentActivity;
        // Inflating with attachToRoot true makes the layout this card's children, so the
        // findViewById calls below search this card.
        LayoutInflater.from(fragmentActivity).inflate(R.layout.card_exchange_status, this, true);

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
                onAgreeClicked(ExchangeStatusCard.this);
            }
        });
        // The root click handler does nothing, and the long-click handler returns false, so the
        // long-click is reported as not consumed.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
    }

    /**
     * Static and handed the card explicitly, so the task callback below reaches the card's
     * activity, listener and message through that parameter.
     */
    static void onAgreeClicked(ExchangeStatusCard card) {
        // The trace always gets a profilekey entry, falling back to an empty string when there is
        // no message or its key is empty.
        JsonBuilder param = LogAgent.json().add("profilekey", (card.exchangeMsg != null && !TextUtils.isEmpty(card.exchangeMsg.profile_key) ? card.exchangeMsg.profile_key : ""));
        LogAgent.trace("CCCardHolderOS", "click_allow_exchange_card", param.get());
        LogAgent.action(card.pageId, "click_friend_request_agree", null);

        new ExchangeCardTask(card.activity, card.exchangeMsg.uid, card.exchangeMsg.from_ecard_id, card.exchangeMsg.to_ecard_id, new com.pelrofen.tianshu.TianShuCallbackAdapter() {
            @Override
            public void onComplete(Object result) {
                // The task result is cast to Integer, so it must be one. For example, 2 calls
                // onExchangeChanged when a listener is set, 0 ends quietly, and 1 or any other
                // value opens the failure dialog.
                int res = ((Integer) result).intValue();
                if (res == 0 || res == 2) {
                    if(res == 2 && card.listener != null) {
                        card.listener.onExchangeChanged();
                    }
                } else {
                    showFailureDialog(card);
                }

            }

            @Override
            public void onException(Exception exception) {
                showFailureDialog(card);
            }
        }).execute(new String[0]);
    }

    /**
     * Uses the card's activity as the dialog context; the OK button has no listener and only
     * closes the dialog.
     */
    static void showFailureDialog(ExchangeStatusCard card) {
        new AlertDialog.Builder(card.activity)
        .setTitle(R.string.dlg_title).setMessage(R.string.c_exchange_failed)
        .setPositiveButton(R.string.ok_button, null).show();
    }

    /**
     * true gives an enabled blue button with white agree text. false gives a disabled bordered
     * button with dark text and the exchange-success string.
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
        JsonBuilder param = LogAgent.json().add("profilekey", (exchangeMsg != null && !TextUtils.isEmpty(exchangeMsg.profile_key) ? exchangeMsg.profile_key : ""));
        LogAgent.trace("CCCardHolderOS", "show_exchange_request_card", param.get());
        this.exchangeMsg = exchangeMsg;
        nameView.setText(exchangeMsg.from_name);
        companyView.setText(exchangeMsg.from_company);
        titleView.setText(exchangeMsg.from_position);
        // The description line appears only when both to_company and to_position are non-empty;
        // otherwise the view is GONE.
        if (TextUtils.isEmpty(exchangeMsg.to_company) || TextUtils.isEmpty(exchangeMsg.to_position)) {
            infoView.setVisibility(GONE);
        } else {
            infoView.setVisibility(VISIBLE);
            // For to_company "Sales" and to_position "Manager", info is "Sales | Manager", which
            // is 15 characters. It is formatted into the description string, and the span colors
            // from its first index in that string to that index plus 15.
            String info = exchangeMsg.to_company + " | " + exchangeMsg.to_position;
            String expString = activity.getString(R.string.cc_base_6_17_exchange_card_description, info);
            SpannableStringBuilder infoSpan = new SpannableStringBuilder(expString);
            ForegroundColorSpan companySpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_212121));
            int startIndex = expString.indexOf(info);
            infoSpan.setSpan(companySpan, expString.indexOf(info), startIndex + info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoView.setText(infoSpan);
        }
        // With an empty from_avatar the image view is left as it was; it is neither cleared nor
        // reset.
        if(!TextUtils.isEmpty(exchangeMsg.from_avatar)) {
            // Built from the current user's getSAPI base plus the download_multimedia path, with
            // from_avatar appended as is as the url parameter.
            String avatarUrl = TianShuAPI.getUserInfo().getSAPI() + "/download_multimedia?url=" + exchangeMsg.from_avatar;
            Glide.with(activity).load(avatarUrl).placeholder(R.drawable.ic_user_default).into(avatarView);
        }
        // A status of "1" shows the disabled success state, and any other value enables agree.
        // equals is called on exchange_status, so it must not be null.
        updateAgreeButton(!exchangeMsg.exchange_status.equals("1"));
    }

    public void setPageId(String id) {
        pageId = id;
    }

}
