/*
 * Shows one user's info flow, a type-4 list fragment for EXTRA_USER_ID, with a header for
 * exchanging cards, a footer of tip text and a panel for network and IM kick-off state. The int
 * status drives the header's send_card button: 0 lets the user send, 1 means already sent, 2
 * offers to accept and 3 hides the button. The status comes from a status query, type 10 and 9
 * EventBus notifications and dialog callbacks. A send_card click opens a prepare dialog, and
 * transaction 103 in onBundle then schedules requestOrAcceptExchange. That method opens
 * ExchangeRequestDialog or runs CardExchangeTask. Transactions 100 to 102 apply like, chat and
 * share actions to entries.
 */
package com.pelrofen.camcard.infoflow;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.CardExchangeTask;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.service.ProgressCallback;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.entity.WarmTipsTextInfo;
import com.pelrofen.tianshu.connection.BaseContactItem;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.imhttp.notification.ExchangeCompleteMsg;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowInWhiteList;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

import app.callback.BundleListener;
import app.cloud.ShareHandler;
import app.util.AppUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WarmTipActivity extends ActionBarActivity implements View.OnClickListener, InfoFlowListFragment.InfoFlowActionListener, BundleListener, ProgressCallback, InfoFlowListFragment.HeaderViewHost {
    /**
     * Read by refreshSendCardButton. It is written by ExchangeStatusCallback2,
     * updateExchangeStatus and by refreshSendCardButton itself, which resets 1 to 0.
     */
    int status = 0;
    /**
     * Assigned in onCreateView from the list header and changed directly by
     * ExchangeRequestCallback2.
     */
    TextView send_card;
    /**
     * Starts as the EXTRA_USER_ID extra. requestOrAcceptExchange may replace it with the contact's
     * user_id, and handleNotification ignores any uid that differs from it.
     */
    String userId;
    private String syncId;
    /**
     * 0 when the launching intent carries no card id.
     */
    long cardId;
    private ArrayList<String> phones;
    private ArrayList<String> emails;
    BaseContactItem contactItem;
    private String contactJson;
    private String friendshipName;
    InfoFlowListFragment infoFlowFragment;
    LayoutInflater inflater;
    ListView listView;
    View footerView;
    private LinearLayout textTipsLayout;
    /**
     * Created with the activity, so it posts to the main thread. It carries status refreshes, the
     * delayed exchange request and WarmTipDelayTask.
     */
    Handler handler = new Handler();
    /**
     * The view last passed to onEntityViewAction. Transaction 100 compares its tag with the saved
     * position before it redraws the like count.
     */
    View clickedView;
    private View networkTipsPanel;
    private BroadcastReceiver connectivityReceiver;
    /**
     * 0 while the panel is hidden, -1 for a network error, -3 for an IM kick-off. onClick shows
     * the kick-off dialog only in state -3.
     */
    private int networkTipsState = 0;
    private TextView networkTipsTitle;
    private boolean imKickoff = false;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The network is checked first. The listener is then detached so that more taps cannot
        // open more dialogs, and ExchangeRequestCallback2 or refreshSendCardButton attaches it
        // again.
        if (id == R.id.send_card) {
            if (!ChatMediaUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                return;
            }

            this.send_card.setOnClickListener((View.OnClickListener)null);
            DialogFragment fda = (DialogFragment) ChatCallbackHolder.getInstance().getCallbacks().createFragment(1, 3);
            Bundle bundle = new Bundle();
            // onBundle handles transaction 103 by posting WarmTipSendRunnable, which starts the
            // actual request.
            bundle.putInt("EXTRA_ACTION_ID", 103);
            fda.setArguments(bundle);
            fda.show(getSupportFragmentManager(), "WarmTipActivity_prepare");
        } else if (id == R.id.network_tips_panel_btn) {
            if (this.networkTipsState == -3) {
                GroupHeadUtil.showKickedOffDialog(this, null);
            }
        } else if (id == R.id.for_more) {
            InfoFlowUtil.reportInfoFlowEvent(this, 110092, null);
            Application application  = this.getApplication();
            // The share runs only when the Application implements ShareHandler; otherwise the tap
            // only reports event 110092.
            if (application instanceof ShareHandler) {
                ShareHandler shareHandler = (ShareHandler) application;
                shareHandler.share(this, "camcardweb://camcard/infoflowtab");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_warm_tip_info_flow_list);
        Intent intent = this.getIntent();
        this.userId = intent.getStringExtra("EXTRA_USER_ID");
        this.friendshipName = intent.getStringExtra("EXTRA_FRIEND_SHIP_NAME");
        // A missing or empty name falls back to a generic string, which is used in the header text
        // and in the exchange dialog.
        if (TextUtils.isEmpty(this.friendshipName)) {
            this.friendshipName = getString(R.string.cc_info_1_2_other);
        }

        // The launching intent must carry extras, since getExtras() is read here without a check.
        this.contactItem = (BaseContactItem) intent.getExtras().get("EXTRA_CONNECTION_ITEM");
        this.syncId = intent.getStringExtra("EXTRA_USER_SYNCID");
        // A missing card id reads as 0. That makes the cardId > 0 checks false, while the cardId
        // >= 0 branch in requestOrAcceptExchange still matches.
        this.cardId = intent.getLongExtra("EXTRA_USER_CARDID", 0L);
        this.phones = intent.getStringArrayListExtra("EXTRA_USER_PHONES");
        this.emails = intent.getStringArrayListExtra("EXTRA_USER_EMAILS");
        if (!CCIMPolicy.isOnline()) {
            GroupHeadUtil.startChannelService(this);
        }

        String userId = this.userId;
        InfoFlowListFragment fragment = new InfoFlowListFragment();
        Bundle args = new Bundle();
        // List type 4 is scoped to this user id, and InfoFlowDetailClickListener reports event
        // 110091 for this type.
        args.putInt("INFOFLOW_TYPE", 4);
        args.putString("INFOFLOW_USERID", userId);
        fragment.setArguments(args);
        this.infoFlowFragment = fragment;

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        // commit() only schedules the transaction, so the fragment is not attached when this line
        // returns.
        fragmentTransaction.replace(R.id.rl_my_infoflow, infoFlowFragment, "WarmTipActivity_infoflow");
        fragmentTransaction.commit();

        networkTipsPanel = findViewById(R.id.network_tips_panel);
        networkTipsTitle = networkTipsPanel.findViewById(R.id.network_tips_panel_title);
        View networkTipsBtn = findViewById(R.id.network_tips_panel_btn);
        networkTipsBtn.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, which makes the receiver live as long as
        // the activity.
        registerConnectivityReceiver();
    }

    @Override
    public void onCreateView(View view) {
        // Builds the header and footer into the fragment's list. send_card exists only from this
        // point on.
        listView = view.findViewById(R.id.lv_info_flow);
        inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.header_warm_tips, null);
        listView.addHeaderView(headerView);
        ((TextView) headerView.findViewById(R.id.no_public_tv)).setText(getString(R.string.cc_info_1_2_no_public, friendshipName));
        send_card = headerView.findViewById(R.id.send_card);
        send_card.setOnClickListener(this);
        // A first draw with the current status, 0 at first, attaches the listener. The status
        // query runs only when a user id is known.
        refreshSendCardButton();
        if (!TextUtils.isEmpty(userId)) {
            ChatHelper.ExchangeStatusListener callback = new ExchangeStatusCallback2(this);
            ChatHelper.queryExchangeStatus(this, userId, callback);
        }

        footerView = inflater.inflate(R.layout.footer_warm_tips, null);
        listView.addFooterView(footerView);
        textTipsLayout = footerView.findViewById(R.id.text_tips_ll);
        footerView.findViewById(R.id.for_more).setOnClickListener(this);
        // The whitelist flag is cached. If it is already true, the check is skipped and the
        // tip text is loaded directly.
        if (!InfoFlowCacheManager.getInstance().isInWhitelist()) {
            new WhiteListCheckTask(null).execute(new String[0]);
        } else {
            footerView.findViewById(R.id.for_more).setVisibility(View.VISIBLE);
            new WarmTipsLoadTask(null).execute(new String[0]);
        }

        // The no-network layout repeats the header text but hides its own send button.
        View noNetLayout = view.findViewById(R.id.ll_no_net_warm_tip);
        ((TextView) noNetLayout.findViewById(R.id.no_public_tv)).setText(getString(R.string.cc_info_1_2_no_public, friendshipName));
        noNetLayout.findViewById(R.id.send_card).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerConnectivityReceiver in onCreate.
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Notifications are received only while the activity is resumed. onResume redraws from the
        // stored status, but messages missed during the pause are not replayed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSendCardButton();
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Maps status onto the button. A value outside 0 to 3 changes nothing, and status 0 keeps
     * whatever label is already shown.
     */
    final void refreshSendCardButton() {
        if (status == 3) {
            send_card.setVisibility(View.GONE);
        } else if (status == 1) {
            // For example, with cardId 42 and no userId, status 1 falls back to 0 and send is
            // enabled again. Every other status-1 case shows a disabled "has sent" label.
            if (cardId > 0L && TextUtils.isEmpty(userId)) {
                status = 0;
                send_card.setText(R.string.cc_info_1_2_send_card);
                send_card.setEnabled(true);
                send_card.setOnClickListener(this);
            } else {
                send_card.setText(R.string.cc_info_1_2_has_sent);
                send_card.setEnabled(false);
                send_card.setOnClickListener(null);
            }
        } else if (status == 2) {
            send_card.setText(R.string.cc_info_1_2_accept);
            send_card.setOnClickListener(this);
        } else if (status == 0) {
            send_card.setOnClickListener(this);
        }
    }

    /**
     * Checks in order: a network error is shown only while the callbacks report status 1, then the
     * kick-off, otherwise the panel is hidden. Offline with status 1 gives state -1 even when
     * imKickoff is true.
     */
    final void refreshNetworkTips() {
        if (networkTipsPanel == null) {
            return;
        }

        boolean networkError = !ChatMediaUtils.isNetworkAvailable(this);
        TextView networkTipsSummary = networkTipsPanel.findViewById(R.id.network_tips_panel_summary);
        TextView networkTipsBtn = networkTipsPanel.findViewById(R.id.network_tips_panel_btn);
        boolean imStaus = ChatCallbackHolder.getInstance().getCallbacks().getStatus() == 1;
        if (networkError && imStaus) {
            networkTipsPanel.setVisibility(View.VISIBLE);
            networkTipsTitle.setText(R.string.c_global_toast_network_error);
            networkTipsSummary.setVisibility(View.GONE);
            networkTipsBtn.setVisibility(View.GONE);
            networkTipsState = -1;
        } else if (imKickoff) {
            networkTipsPanel.setVisibility(View.VISIBLE);
            networkTipsTitle.setText(R.string.cc_670_tips_infoflow_kickoff);
            networkTipsSummary.setVisibility(View.GONE);
            networkTipsBtn.setVisibility(View.VISIBLE);
            networkTipsBtn.setText(R.string.ok_button);
            networkTipsState = -3;
        } else {
            networkTipsPanel.setVisibility(View.GONE);
            networkTipsState = 0;
        }
    }

    /**
     * Updates for network availability arrive through this broadcast while the activity exists.
     */
    void registerConnectivityReceiver() {
        // Listens for the platform connectivity-change broadcast. WarmTipReceiver gets this
        // activity.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new WarmTipReceiver(this);
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Status 0 opens the request dialog, status 2 accepts through CardExchangeTask, and statuses 1
     * and 3 do nothing.
     */
    public void requestOrAcceptExchange() {
        if (status == 0) {
            InfoFlowUtil.reportInfoFlowEvent(this, 110089, null);
            ExchangeRequestDialog.ExchangeRequestCallback callback = new ExchangeRequestCallback2(this);
            ExchangeRequestDialog dialog;
            if (this.contactItem != null) {
                try {
                    // If serialization throws, contactJson keeps its earlier value.
                    contactJson = contactItem.toJSONObject().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A contact with a user id overwrites userId, so later notifications are matched
                // against that id.
                if (!TextUtils.isEmpty(contactItem.user_id)) {
                    userId = contactItem.user_id;
                    dialog = ExchangeRequestDialog.newInstance(userId, null, null, userId, syncId, friendshipName, null, cardId, null, 0);
                } else {
                    dialog = ExchangeRequestDialog.newInstance(contactItem.user_id, contactItem.phone, contactItem.email, userId, syncId, friendshipName, null, cardId, contactJson, contactItem.type);
                }
            } else if (TextUtils.isEmpty(userId) && this.cardId >= 0L) {
                dialog = ExchangeRequestDialog.newInstance(friendshipName, emails, phones, syncId, 0, true);
            } else {
                dialog = ExchangeRequestDialog.newInstance(userId, null, null, userId, syncId, friendshipName, null, cardId, null, 0);
            }

            dialog.setCallback(callback);
            // Back and outside taps do not dismiss the dialog, so it closes through its callback.
            dialog.setCancelable(false);
            dialog.show(this.getSupportFragmentManager(), "RequestExchange");
        } else if (status == 2) {
            InfoFlowUtil.reportInfoFlowEvent(this, 110090, null);
            new CardExchangeTask(this, userId, new WarmTipStateListener(this), false).execute(new String[0]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list listeners start detail screens with the activity's startActivityForResult, so
        // results land here and must be forwarded to the fragment.
        if (infoFlowFragment != null) {
            infoFlowFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTimeout(int code) {
        // Redraws from the current status, which attaches the listener again in states 0 and 2.
        refreshSendCardButton();
    }

    public void updateExchangeStatus(int status) {
        this.status = status;
        refreshSendCardButton();
        // refreshSendCardButton has just set GONE for status 3. INVISIBLE then overrides it, so
        // the button keeps its space in the header.
        if (this.status == 3) {
            send_card.setVisibility(View.INVISIBLE);
            Toast.makeText(this, R.string.cc_info_1_2_success, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEntityUserAction(int type, InfoFlowList.InfoFlowEntity infoFlow, ContactInfo info) {
        // Transaction 101 carries the contact info and the entry. onBundle uses them to open a
        // chat and post a comment.
        DialogFragment dialog = (DialogFragment) AppUtils.createFragment(1, 6);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_CONTACTINFO_BACK_DIALOG", info);
        bundle.putInt("EXTRA_ACTION_ID", 101);
        bundle.putSerializable("EXTRA_INFOFOLW_ENTITY", infoFlow);
        dialog.setArguments(bundle);
        dialog.show(this.getSupportFragmentManager(), "WarmTipActivity_prepare");
    }

    @Override
    public void onEntityViewAction(int type, InfoFlowList.InfoFlowEntity infoFlow, View clickedView) {
        // Kept so that transaction 100 can redraw the like count on this same view.
        this.clickedView = clickedView;
        DialogFragment dialog = (DialogFragment) AppUtils.createFragment(1, 6);
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_ACTION_ID", 100);
        bundle.putSerializable("EXTRA_INFOFOLW_ENTITY", infoFlow);
        // The clicked view's tag must be the Integer adapter position.
        bundle.putInt("EXTRA_POSITION", (Integer) clickedView.getTag());
        dialog.setArguments(bundle);
        dialog.show(this.getSupportFragmentManager(), "WarmTipActivity_prepare");
    }

    @Override
    public void onCreateAction(int type) {

    }

    @Override
    public void onEntityAction(int type, InfoFlowList.InfoFlowEntity infoFlow) {
        // Transaction 102 shares the entry in the background and reports the share.
        DialogFragment dialog = (DialogFragment) AppUtils.createFragment(1, 6);
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_ACTION_ID", 102);
        bundle.putSerializable("EXTRA_INFOFOLW_ENTITY", infoFlow);
        dialog.setArguments(bundle);
        dialog.show(this.getSupportFragmentManager(), "WarmTipActivity_prepare");
    }

    @Override
    public void onLinkAction(int type, String key, String value, String label) {

    }

    @Override
    public void onViewAction(int type) {

    }

    @Override
    public void onBundle(int transactionId, Bundle bundle) {
        boolean isLike;
        // The transaction id selects the action. Ids other than 100 to 103 are ignored.
        if (transactionId == 101) {
            ContactInfo contactInfo = (ContactInfo) bundle.getSerializable("EXTRA_CONTACTINFO_BACK_DIALOG");
            InfoFlowList.InfoFlowEntity infoFlow = (InfoFlowList.InfoFlowEntity) bundle.getSerializable("EXTRA_INFOFOLW_ENTITY");
            // Opens the chat session for the entry's uid, then reports a comment on the entry.
            long sessionId = ChatHelper.getSessionId(this, infoFlow.uid);
            Intent intent = new Intent(this, ChatsDetailFragment.Activity.class);
            intent.putExtra("EXTRA_CARD_INFO", contactInfo);
            intent.putExtra("EXTRA_SESSION_TYPE", 0);
            intent.putExtra("EXTRA_SESSION_ID", sessionId);
            intent.putExtra("EXTRA_INFO_FLOW_ITEM", infoFlow);
            startActivity(intent);
            InfoFlowApi.postComment(infoFlow.info_id);
        } else if (transactionId == 100) {
            InfoFlowList.InfoFlowEntity infoFlow = (InfoFlowList.InfoFlowEntity) bundle.getSerializable("EXTRA_INFOFOLW_ENTITY");
            // Toggles the like. For example, a liked entry with 5 likes becomes unliked with 4,
            // and an unliked one with 5 becomes liked with 6.
            if (infoFlow.click_reliable == 1) {
                infoFlow.click_reliable = 0;
                --infoFlow.reliable_num;
                isLike = false;
            } else {
                infoFlow.click_reliable = 1;
                ++infoFlow.reliable_num;
                isLike = true;
            }

            int position = bundle.getInt("EXTRA_POSITION");
            InfoFlowApi.postInfoFlowLike(infoFlow.info_id, isLike);
            // The redraw is skipped when clickedView's tag no longer equals the saved position,
            // for example after a later like tap has replaced clickedView.
            if ((Integer) clickedView.getTag() == position) {
                infoFlowFragment.bindGoodCount(clickedView, infoFlow);
            }
        } else if (transactionId == 102) {
            InfoFlowList.InfoFlowEntity infoFlow = (InfoFlowList.InfoFlowEntity) bundle.getSerializable("EXTRA_INFOFOLW_ENTITY");
            InfoFlowUtil.shareInBackground(this, infoFlow);
            InfoFlowApi.shareInfoFlow(infoFlow.info_id);
        } else if (transactionId == 103) {
            // Runs the exchange request 200 ms later on the main thread.
            handler.postDelayed(new WarmTipSendRunnable(this), 200L);
        }
    }

    /**
     * Delivered on the main thread. Type 10 (request) maps to status 2 and type 9 (complete) maps
     * to status 3; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNotification(NotificationList.NotifiMsg nType) {
        int type = nType.type;
        JSONObject content = nType.getContent();
        if (type == 10 || type == 9) {
            String uid = null;
            int newStatus = 0;
            if (type == 10) {
                newStatus = 2;
                RequestExchangeCardMsg msg = new RequestExchangeCardMsg(content);
                uid = msg.uid;
                StringBuilder builder = AppUtils.newBuilderWithObject("receive request notification type 10 ", uid, " ").append(msg.from_name);
                builder.append(", at ");
                builder.append(System.currentTimeMillis());
                ChatMediaUtils.logInfo("WarmTipActivity", builder.toString());
            } else if (type == 9) {
                ExchangeCompleteMsg msg = new ExchangeCompleteMsg(content);
                uid = msg.uid;
                newStatus = 3;
                StringBuilder builder = AppUtils.newBuilderWithObject("receive accept notification type 9 ", uid, ", at ");
                builder.append(System.currentTimeMillis());
                ChatMediaUtils.logInfo("WarmTipActivity", builder.toString());
            }

            // Notifications for any other user leave the status unchanged.
            if (!TextUtils.equals(uid, userId)) {
                return;
            }

            updateExchangeStatus(newStatus);
        }
    }

    @Override
    public void onHostRefresh() {

    }

    /**
     * Posts WarmTipDelayTask only while the cached whitelist flag is true.
     */
    public void refreshInfoFlowIfReady() {
        if (InfoFlowCacheManager.getInstance().isInWhitelist()) {
            handler.post(new WarmTipDelayTask(this));
        }
    }

    @Override
    public void onProgress(String channel, int state) {
        // On the IM channel, state 1 marks a kick-off and state 0 clears it. State 0 also reloads
        // the list when it is empty. Other channels and states are ignored.
        if (TextUtils.equals(channel, "IM") && state == 1) {
            imKickoff = true;
            refreshNetworkTips();
        } else if (TextUtils.equals(channel, "IM") && state == 0) {
            if (infoFlowFragment != null && infoFlowFragment.isListEmpty()) {
                infoFlowFragment.refreshFromHost();
            }

            imKickoff = false;
            refreshNetworkTips();
        }

    }

    /**
     * Runs the whitelist request in the background and applies the result on the main thread. The
     * constructor argument is ignored.
     */
    private class WhiteListCheckTask extends AsyncTask<String, Void, Object> {
        WhiteListCheckTask(WarmTipReceiver unused) {
        }

        @Override
        protected Object doInBackground(String... params) {
            return InfoFlowApi.getInfoFlowWhiteList();
        }

        @Override
        protected void onPostExecute(Object result) {
            InfoFlowInWhiteList whiteList = (InfoFlowInWhiteList) result;
            // A null or unsuccessful result leaves the cache and the footer unchanged. Status 1
            // shows the for_more link and loads the tips, and any other status removes the footer.
            if (whiteList != null && whiteList.isSuccess()) {
                boolean inWhiteList = whiteList.status == 1;
                InfoFlowCacheManager.getInstance().setInWhitelist(inWhiteList);
                if (!inWhiteList) {
                    listView.removeFooterView(WarmTipActivity.this.footerView);
                } else {
                    WarmTipActivity.this.footerView.findViewById(R.id.for_more).setVisibility(View.VISIBLE);
                    WarmTipActivity.this.new WarmTipsLoadTask(null).execute(new String[0]);
                }
            }

        }
    }

    /**
     * Fetches the tip text for the current locale and fills the footer. The constructor argument
     * is ignored.
     */
    private class WarmTipsLoadTask extends AsyncTask<String, Void, Object> {
        WarmTipsLoadTask(WarmTipReceiver unused) {
        }

        @Override
        protected Object doInBackground(String... params) {
            return InfoFlowApi.getWarmTipsText(ChatMediaUtils.getLocaleTag());
        }

        @Override
        protected void onPostExecute(Object result) {
            WarmTipsTextInfo info = (WarmTipsTextInfo) result;
            // Only ret 0 fills the three columns with number, description and hint. Any other code
            // leaves textTipsLayout as it was.
            if (info.ret == 0) {
                textTipsLayout.setVisibility(View.VISIBLE);
                TextView textView = footerView.findViewById(R.id.top1);
                textView.setText(info.getUserNum());
                textView = footerView.findViewById(R.id.mid1);
                textView.setText(info.getUserDesc());
                textView = footerView.findViewById(R.id.bottom1);
                textView.setText(info.getUserHint());
                textView = footerView.findViewById(R.id.top2);
                textView.setText(info.getPurcNum());
                textView = footerView.findViewById(R.id.mid2);
                textView.setText(info.getPurcDesc());
                textView = footerView.findViewById(R.id.bottom2);
                textView.setText(info.getPurcHint());
                textView = footerView.findViewById(R.id.top3);
                textView.setText(info.getCoopNum());
                textView = footerView.findViewById(R.id.mid3);
                textView.setText(info.getCoopDesc());
                textView = footerView.findViewById(R.id.bottom3);
                textView.setText(info.getCoopHint());
            }
        }
    }
}
