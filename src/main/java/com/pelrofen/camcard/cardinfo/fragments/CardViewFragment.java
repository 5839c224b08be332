/*
 * Shows one business card and the actions around it, in one of two modes chosen from the fragment
 * arguments: a saved card found by contact id, or a preview of an online user found by user id
 * (the fromContactHint mode). onCreate reads the arguments and fills cardInfo (the card loaded for
 * eCardId) and localCardInfo (the saved contact data). refreshCardInfo merges the two and
 * bindCardInfo draws the result and picks which bottom buttons show. Loaders, EventBus
 * notifications, background threads and uiHandler messages feed later results back into the same
 * fields. The preview mode switches to saved-card mode once a local card for that user is found.
 * The nested Activity hosts the fragment and turns its state into an activity result.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentTransaction;

import app.cloud.AppConfig;
import app.capture.BottomSheetBuilder;
import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.ToDoActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.cardinfo.CardInfoCache;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.cardinfo.views.CardGroupAndNoteView;
import com.pelrofen.camcard.connections.NewCardsActivity;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.BlackTAInfoFragment;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.camcard.chat.ReportActivity;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.CardExchangeTask;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.service.StringCallback;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.main.fragments.RemoveGroupListener;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.note.list.NoteListFragment;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.connection.BaseContactItem;
import com.pelrofen.tianshu.connection.ConnectionItem;
import com.pelrofen.tianshu.imhttp.CardMsg;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.imhttp.notification.ApplyForGroupMsg;
import com.pelrofen.tianshu.imhttp.notification.ExchangeCompleteMsg;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import com.pelrofen.util.ActivityThemeHelper;
import com.pelrofen.util.ShareCardPreparer;
import com.pelrofen.view.GuideLayerManager;
import com.pelrofen.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class CardViewFragment extends AbsCardViewFragmentNewStyle implements View.OnClickListener {
    private Button pickNextButton;
    RelativeLayout rootLayout;
    private Button shareCardButton;
    GuideLayerManager guideLayerManager;
    /**
     * Loader callbacks are created lazily and kept so that initLoader with the same id reuses
     * them; each is set back to null when its loader is destroyed.
     */
    private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> contactLoaderCallbacks = null;
    private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> groupLoaderCallbacks = null;
    private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> exchangeLoaderCallbacks = null;
    /**
     * Only passed on to the exchange dialog when fromSource is 2.
     */
    String sourceId;
    /**
     * Cloud sync id of the card row; loadCardState and refreshData reset it to null before reading
     * it again, so a stale value never survives a change of card.
     */
    String syncCid = null;
    /**
     * True only when the cards row exists and its cardtype is nonzero; drives the edit action, the
     * menu layout and the choice of loader.
     */
    private boolean isLocalCard = false;

    private View buttonPanel2 = null;
    private Button sendMsgButton = null;
    Button acceptButton = null;
    Button exchangeButton = null;
    LinearLayout cloudTipLayout = null;
    LinearLayout headerNameAuthPanel = null;
    LinearLayout headerAuthPanel = null;
    TextView dpsStateContent = null;
    ImageView dpsStateIcon = null;
    ImageView dpsStateClose = null;
    /**
     * Starts at -1 and is set by showDpsState to 7541, 7542 or 7543; the icon click handler
     * compares against the same three codes to pick padding.
     */
    int dpsState = -1;
    /**
     * Read only by the close-tip handler, which splits it with /10, /1000 and %10 to decide which
     * update flag to save.
     */
    int mState;

    /**
     * Both the total time and the tick interval are 3000 ms; the icon click handler cancels and
     * restarts it each time it expands the tip.
     */
    CountDownTimer refreshTimer = new RefreshCountDownTimer(this, 3000L, 3000L);
    private CardGroupAndNoteView groupNoteView = null;

    /**
     * Contact data of the saved card; it stays null for a card with nonzero cardtype and is
     * rebuilt from loader 1 otherwise.
     */
    CardInfoData localCardInfo = null;
    /**
     * Card loaded from eCardId, or in preview mode a placeholder built from the name, company and
     * avatar in the arguments.
     */
    CardInfoData cardInfo = null;
    /**
     * Set by the accept and exchange buttons and reported back as "related_clicked" when the
     * activity finishes.
     */
    private boolean exchangeClicked = false;
    boolean isSyncedToSystem = false;
    boolean inBlacklist = false;
    // Opened after a card exchange: the exchange button sends the own card.
    boolean sendCardEnabled = false;
    /**
     * When true, finishWithResult also returns the contact info of localCardId.
     */
    boolean needRefreshResult = false;
    /**
     * Group to preselect for the next capture; -1 from the arguments means no group.
     */
    private long categoryId;
    /**
     * The "edit_contact_from" argument; used for event reporting and to decide whether the
     * send-card button shows.
     */
    private int editFrom;
    boolean hasPickButton = false;

    private ExchangeRequestDialog.ExchangeRequestCallback exchangeListener = new CardShareCallback(this);
    /**
     * Where the preview was opened from: 1 is the default, 2 carries a connection item in
     * EXTRA_DATA, 4 a group join request, 6 a card message, 0 marks a pending exchange
     * notification as handled, and 3 changes the request type and button texts.
     */
    int fromSource = 1;

    private ApplyForGroupMsg applyGroupMsg = null;

    String connectionItemId = null;
    BaseContactItem contactItem = null; // 交换名片：保存连接user以备后用
    CardInfoCache cardInfoLoader = null;
    private TextView sourceTipView = null;
    private String sourceTip = null;

    /**
     * Message 101 is sent when an exchange request arrives and 102 carries a user id or phone
     * string; onDestroy removes any pending message.
     */
    Handler uiHandler = new CardViewHandler(this);

/**
 * Hosting activity: passes its intent extras to a new fragment as arguments and translates back,
 * home and child results into fragment calls.
 */
public static class Activity extends AppCompatActivity implements StringCallback {
        private boolean noteAlarm = false;
        private boolean noteVisit = false;

        private CardViewFragment cardFragment = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_cardinfo2);
            ActivityThemeHelper.apply(this);
            Intent intent = getIntent();
            cardFragment = new CardViewFragment();
            cardFragment.setArguments(intent.getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.activity_cardinfo_layout, cardFragment, null);
            transaction.commit();
            // Note flags open the to-do screen or the note list on top right away; each is cleared
            // after use so the extra does not act twice.
            this.noteAlarm = intent.getBooleanExtra("note_alarm", false);
            this.noteVisit = intent.getBooleanExtra("note_visit", false);
            if (noteAlarm) {
                long contactId = intent.getLongExtra("contact_id", -1L);
                // A missing extra gives -1, so nothing is opened unless a real contact id was
                // passed.
                if (contactId > 0) {
                    Intent noteIntent = new Intent(Activity.this, ToDoActivity.class);
                    noteIntent.putExtra("contact_id", contactId);
                    startActivity(noteIntent);
                }
                noteAlarm = false;
            }
            if (noteVisit) {
                long contactId = intent.getLongExtra("contact_id", -1L);
                if (contactId > 0) {
                    NoteListFragment.Activity.start(this, contactId);
                }
                noteVisit = false;
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int itemId = item.getItemId();
            // Any menu item first dismisses the guide layer before the item is handled.
            CardViewFragment cardFragment = this.cardFragment;
            if (cardFragment != null) {
                cardFragment.showCardImageSlideShow();
            }
            if (itemId == android.R.id.home) {
                finishWithResult();
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        protected void onResume() {
            super.onResume();
            ((BcrApplication) getApplication()).checkActivity(this, true);
        }

        @Override
        public void onBackPressed() {
            CardViewFragment cardFragment = this.cardFragment;
            if (cardFragment != null) {
                cardFragment.showCardImageSlideShow();
            }
            finishWithResult();
            super.onBackPressed();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent result) {
            super.onActivityResult(requestCode, resultCode, result);
            switch (requestCode) {
                // Request 100 is the edit screen, started through getActivity() so its result
                // lands here and not in the fragment; a deleted card closes this screen.
                case 100:
                    if (resultCode == RESULT_OK) {
                        if (result != null && result.getBooleanExtra("if_delete_card", false)) {
                            finish();
                        }
                    }
                    break;
                // Request 4 returns the chosen groups, which are stored through the fragment's
                // group view.
                case 4:
                    if (resultCode == RESULT_OK) {
                        @SuppressWarnings("unchecked")
                        ArrayList<GroupData> data = (ArrayList<GroupData>) result
                                .getSerializableExtra("EXTRA_BACK_GROUPS");
                        cardFragment.updateGroups(data);
                    }
                    break;
            }
        }

        /**
         * Must run before super.onBackPressed finishes the activity so the result is set in time.
         */
        void finishWithResult() {
            // With a note flag set, the home activity is brought up with CLEAR_TOP instead of
            // setting a result.
            if (noteAlarm || noteVisit) {
                Intent i = new Intent(this, ((BcrApplication) getApplication()).getHomeActivityClass());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else if (cardFragment != null && cardFragment.isNeedRefreshResult()) {
                Intent data = new Intent();
                data.putExtra("related_clicked", cardFragment.isExchangeClicked());
                data.putExtra("EXTRA_USER_INFO", cardFragment.getContactInfo());
                setResult(RESULT_OK, data);
            } else {
                Intent data = new Intent();
                data.putExtra("related_clicked", cardFragment.isExchangeClicked());
                setResult(RESULT_OK, data);
            }
        }

        /**
         * Text from the StringCallback is handed to dialPhone, which posts it to uiHandler as
         * message 102.
         */
        @Override
        public void onTextReady(String source) {
            if (cardFragment != null) {
                cardFragment.dialPhone(source);
            }
        }
    }

    /**
     * Puts the exchange button back into its enabled send-card state after a request.
     */
    static void resetExchangeButton(CardViewFragment fragment) {
        fragment.exchangeButton.setEnabled(true);
        fragment.exchangeButton.setText(R.string.c_im_btn_send_card);
    }

    // 加载电子名片状态
    private void loadCardState() {
        // Guarded because the content resolver is reached through the activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        long contactId = localCardId;
        syncCid = null;
        boolean localCard = true;
        // Only the first four columns are read, by index: 0 cardtype, 1 sync_cid, 2 ecardid, 3
        // upload_time.
        final String[] projection = {
                "cardtype",
                "sync_cid",
                "ecardid",
                "upload_time",
                "sys_contact_id",
                "created_date"};
        String selection = AppUtils.concatStringLong("_id=", contactId);
        Cursor cursor = getActivity().getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                projection, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int cardType = cursor.getInt(0);
                // A nonzero cardtype marks the card by its own ecard id, so cardSource takes that
                // id and a background sync starts from the last upload time.
                if (cardType != 0) {
                    cardSource = cursor.getString(2);
                    long lastUploadTime = cursor.getLong(3);
                    startSyncCard(getActivity(), contactId, lastUploadTime, cardSource);
                } else {
                    syncCid = cursor.getString(1);
                    // A cardtype-0 row without a sync id has nothing to show, so the hosting
                    // activity is closed.
                    if (TextUtils.isEmpty(syncCid)) {
                        getActivity().finish();
                    }
                    localCard = false;
                }
            } else {
                localCard = false;
            }
            cursor.close();
        } else {
            localCard = false;
        }
        isLocalCard = localCard;

        // For a card with nonzero cardtype the same id serves as the ecard id; otherwise the id is
        // looked up through the sync id, which may also set cardSource and scrollState.
        if (isLocalCard) {
            eCardId = localCardId;
            localCardInfo = null;
        } else {
            eCardId = resolveCardIdBySyncCid(syncCid);
        }

        // eCardId of -1 (nothing resolved) leaves cardInfo null, and refreshCardInfo then draws
        // from the local data alone.
        if (eCardId > 0) {
            cardInfo = ECardSyncHelper.loadCardByContactId(getActivity(), eCardId);
        } else {
            cardInfo = null;
        }

        // Editing is offered only for cards that are not of the nonzero-cardtype kind; the null
        // check covers calls made before the views exist.
        if (editAction != null) {
            editAction.setVisibility(isLocalCard ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds the exchange request dialog for the current preview; with a finished activity nothing
     * is shown.
     */
    static void showExchangeRequestDialog(CardViewFragment fragment) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            Context applicationContext = fragment.getActivity().getApplicationContext();
            String name = fragment.cardName;
            int fromSource = fragment.fromSource;
            ExchangeRequestDialog requestDialog;
            // Source 2 sends the connection item's ids and its JSON; if serializing fails the
            // dialog is dropped and no request is made.
            if (fromSource == 2) {
                BaseContactItem item = fragment.contactItem;
                String user_id = item.user_id;
                String phone = item.phone;
                String email = item.email;
                try {
                    fragment.connectionItemId = item.id;
                    String itemJson = item.toJSONObject().toString();
                    requestDialog = ExchangeRequestDialog.newInstance(user_id, phone, email, fragment.cardSource,
                            fragment.sourceId, name, null, fragment.localCardId, itemJson, fragment.contactItem.type);
                } catch (Exception e) {
                    e.printStackTrace();
                    requestDialog = null;
                }
            } else {
                // Request type: 7 when opened from a card exchange, else 9 for source 3, else 0;
                // for example sendCardEnabled false and fromSource 3 give 9.
                int requestType = fragment.sendCardEnabled ? 7 : fromSource == 3 ? 9 : 0;
                String userId = fragment.cardSource;
                requestDialog = ExchangeRequestDialog.newInstance(userId, null, null, userId, null, name, null, -1L,
                        requestType);
            }
            if (requestDialog != null) {
                requestDialog.setCallback(new CardExchangeCallback(fragment, applicationContext));
                requestDialog.show(fragment.getFragmentManager(), "RequestExchange");
            }
        }
    }

    /**
     * EventBus subscriber, active between onStart and onStop; only the preview mode reacts.
     */
    @Subscribe
    public void handleNotification(NotificationList.NotifiMsg notifiMsg) {
        int type = notifiMsg.type;
        JSONObject content = notifiMsg.getContent();
        if (fromContactHint == false) {
            return;
        }
        // Type 10 is an exchange request from this user: it is matched by connection item id when
        // there is a contact item, else by user id, then scrollState becomes 2 and message 101 is
        // posted.
        if (type == 10) {
            RequestExchangeCardMsg requestExchangeCardMsg = new RequestExchangeCardMsg(content);

            if (contactItem != null) {
                if (!TextUtils.isEmpty(contactItem.id) && TextUtils.equals(requestExchangeCardMsg.id, contactItem.id)) {
                    cardSource = requestExchangeCardMsg.uid;
                    // The user id from the message is copied into the contact item so later
                    // requests go to that user.
                    contactItem.user_id = cardSource;
                    scrollState = 2;
                    uiHandler.sendEmptyMessage(101);
                }
            } else {
                if (!TextUtils.isEmpty(cardSource) && TextUtils.equals(cardSource, requestExchangeCardMsg.uid)) {
                    scrollState = 2;
                    uiHandler.sendEmptyMessage(101);
                }
            }
        } else if (type == 9) {
            ExchangeCompleteMsg exchangeCompleteMsg = new ExchangeCompleteMsg(content);
            if (contactItem != null) {
                if (!TextUtils.isEmpty(contactItem.id) && TextUtils.equals(exchangeCompleteMsg.id, contactItem.id)) {
                    cardSource = exchangeCompleteMsg.uid;
                    contactItem.user_id = cardSource;
                    dialPhone(cardSource);
                }
            } else {
                if (!TextUtils.isEmpty(cardSource) && TextUtils.equals(cardSource, exchangeCompleteMsg.uid)) {
                    dialPhone(exchangeCompleteMsg.uid);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Preview mode has no loaders: it draws the placeholder card at once and loads the user's
        // card on a worker thread.
        if (fromContactHint) {
            refreshCardInfo();
            if (!TextUtils.isEmpty(cardSource)) {
                new Thread(new CardInfoLoader(this, cardSource)).start();
            }
        } else {
            initCardLoader();
            initGroupLoader();
            // Loader 3 is needed only for a saved card; otherwise it is destroyed so an earlier
            // one stops delivering.
            if (localCardId > 0 && !fromContactHint) {
                if(exchangeLoaderCallbacks == null){
                    exchangeLoaderCallbacks = new ContactNoteLoaderCallback(this);
                }


                if (isAdded() ) {
                    getLoaderManager().initLoader(3, null, exchangeLoaderCallbacks);
                }
            } else {
                getLoaderManager().destroyLoader(3);
                exchangeLoaderCallbacks = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any click closes the guide layer; the field is not cleared, so later checks still see
        // the shown manager.
        if (guideLayerManager != null) {
            guideLayerManager.dismiss();
        }

        int id = v.getId();
        if (id == R.id.btn_send_msg || id == R.id.btn_accept || id == R.id.btn_exchange) {
            PreOperationDialogFragment imDialog = null;
            if (id == R.id.btn_send_msg) {
                LogAgent2.onEvent(101243);
            } else if (id == R.id.btn_exchange) {
                LogAgent2.onEvent(101244);
                AppUtils.reportWithTimestamp(1000L, getActivity(), 110047, null);
                // Event 110083 is reported for the exchange button either when the pick button
                // exists or, without it, when editFrom is 4, 5 or 7.
                if(hasPickButton && guideLayerManager != null){
                    AppUtils.reportWithTimestamp(1000L, getActivity(), 110082, null);
                }
                if(!hasPickButton && (editFrom == 4
                        || editFrom == 5
                        || editFrom == 7)){
                    AppUtils.reportWithTimestamp(1000L, getActivity(), 110083, null);
                } else if(hasPickButton){
                    AppUtils.reportWithTimestamp(1000L, getActivity(), 110083, null);
                }

            }

            // Accept and exchange need the network; sending a message can go ahead offline.
            if (!Util.isNetworkAvailable(getActivity()) && id != R.id.btn_send_msg) {
                AppUtils.showFragmentToast(this, R.string.c_tips_title_network_error, 0);
                return;
            }

            // Send-message uses IM action 1; accept and exchange use action 3 and auto-load the
            // user's own card first, and each gets its own callback.
            if (id == R.id.btn_send_msg) {
                imDialog = PreOperationDialogFragment.newInstance(new RefreshDialogCallback(this));
                imDialog.setImActionId(1);
            } else {
                exchangeClicked = true;
                if (id == R.id.btn_accept) {
                    imDialog = PreOperationDialogFragment.newInstance(new ExchangeButtonCallback(this));
                } else {
                    imDialog = PreOperationDialogFragment.newInstance(new SendCardButtonCallback(this));
                }
                imDialog.setImActionId(3);
                imDialog.setAutoLoadMyCard(true);
            }
            imDialog.setFromType(1);
            Bundle args = new Bundle();
            // The clicked view id travels in the arguments so the dialog can report which button
            // started it.
            args.putInt("EXTRA_ACTION_ID", id);
            imDialog.setArguments(args);
            imDialog.show(getFragmentManager(), "preopreation");
        } else if (id == R.id.btn_pick_next) {
            // Capturing the next card also finishes this screen.
            startCardCapture();
            AppUtils.reportWithTimestamp(1000L, getActivity(), 110050, null);
        } else if (id == R.id.btn_share_card) {
            ShareCardPreparer.shareCard(getActivity(), localCardId, 1002);
        } else if (v == editAction) {
            // Edit only applies to cards that are not of the nonzero-cardtype kind; the delete
            // entry is offered only when no ecard is linked.
            if (!isLocalCard) {

                LogAgent2.onEvent(101223);
                Intent intent = new Intent(getActivity(), EditContactActivity2.class);
                intent.putExtra("edit_contact_from", 6);
                intent.putExtra("contact_id", localCardId);
                intent.putExtra("EXTRA_SHOW_DELETE_ENTRANCE", eCardId <= 0);
                getActivity().startActivityForResult(intent, 100);
            }

        } else if (v == noteAction) {
            if (groupNoteView != null) {
                groupNoteView.openNoteList(false);
            }
        } else if (v == dpsStateClose) {
            cloudTipLayout.setVisibility(View.GONE);
            // Closing the tip changes the header width, so it is measured again once layout has
            // run.
            headerNameAuthPanel.post(new HeaderWidthTask(this));
            // State 300x saves 310x and 2xxx (except 299x) saves 299x; for example mState 3004
            // gives 3004/10 = 300 and flag 4 + 3100 = 3104, while mState 2005 gives 5 + 2990 =
            // 2995.
            if (mState / 10 == 300) {
                int flag = (mState % 10) + 3100;
                CardUpdateHelper.saveUpdateState(getContext(), localCardId, flag);
            } else if (mState / 10 != 299) {
                if (mState / 1000 == 2) {
                    int flag = (mState % 10) + 2990;
                    CardUpdateHelper.saveUpdateState(getContext(), localCardId, flag);
                }
            }
            // Marks the card's sync state with value 3 so the tip is handled as dismissed.
            ProviderSyncHelper.updateSyncState(getActivity(), localCardId, 3, true);

        } else if (v == dpsStateContent) {
            WebViewActivity.startWithMoreMenu(getActivity(), "", false);
        } else if (v == dpsStateIcon) {
            String content = "";
            if (dpsState == 7541) {
                content = "";
            } else if (dpsState == 7542) {
                content = "succeed";
            } else if (dpsState == 7543) {
                content = "fail";
            }
            TextUtils.isEmpty(content);

            // The icon toggles the tip text: when hidden it is shown with more right padding for
            // code 7541 and the 3 s timer restarts; when shown it is collapsed at once.
            if (dpsStateContent.getVisibility() == View.GONE) {
                if (!Util.isActivityFinished(getActivity())) {
                    if (dpsState == 7541) {
                        cloudTipLayout.setPadding(Util.dip2px(getActivity(), 5.0F), 0,
                                Util.dip2px(getActivity(), 10.0F), 0);
                    } else {
                        cloudTipLayout.setPadding(Util.dip2px(getActivity(), 5.0F), 0,
                                Util.dip2px(getActivity(), 5.0F), 0);
                    }
                    cloudTipLayout.post(new ShowEmptyViewTask(this));
                    refreshTimer.cancel();
                    refreshTimer.start();
                }
            } else {
                refreshTimer.cancel();
                updateDpsPanel();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All mode choices come from the arguments; without a bundle no card is loaded.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromCardHolder = bundle.getBoolean("EXTRA_FROM_CH", false);
            sendCardEnabled = bundle.getBoolean("extra_from_cardexchange", false);
            fromContactHint = bundle.getBoolean("EXTRA_IS_SHORTCARD_TYPE", false);
            categoryId = bundle.getLong("viewcard.categoryId", -1L);
            // Preview mode: the card is identified by user id rather than contact id.
            if (fromContactHint) {

                cardInfoLoader = CardInfoCache.getInstance(getActivity());
                cardSource = bundle.getString("EXTRA_USER_ID");
                long cid = -1;
                if (!TextUtils.isEmpty(cardSource)) {
                    setHasOptionsMenu(true);
                    // A user already saved as a local contact leaves preview mode at once and is
                    // shown like any saved card.
                    cid = ChatHelper.getContactIdByUserId(getActivity(), cardSource);
                    if (cid > 0) {
                        fromContactHint = false;
                        localCardId = cid;
                        updateBottomPanelVisibility();
                        loadCardState();
                        LogAgent2.onEvent(101217);
                        return;
                    } else {
                        // Otherwise a saved card may still be found through the user's sync ids;
                        // cid stays -1 if none matches.
                        ArrayList<String> syncCids = ChatHelper.getSyncCids(getActivity(), cardSource);
                        cid = CloudUtil.findCardIdBySyncCids(getActivity(), (List) syncCids);
                    }
                }
                LogAgent2.onEvent(101218);
                String cardName = bundle.getString("EXTRA_PERSONAL_NAME");
                String cardTitle = bundle.getString("EXTRA_TITLE");
                String cardDepartment = bundle.getString("EXTRA_DEPARTMENT");
                String cardCompanyName = bundle.getString("EXTRA_COMPANY_NAME");
                String avatarPath = bundle.getString("EXTRA_AVATAR_PATH");
                // -1 means the exchange relation is unknown and bindCardInfo asks for it.
                scrollState = bundle.getInt("RELATION_TYPE", -1);
                fromSource = bundle.getInt("EXTRA_FROM_SOURCE", 1);
                String sourceText = null;
                if (fromSource != 1) {
                    if (fromSource == 2) {
                        contactItem = (BaseContactItem) bundle.getSerializable("EXTRA_DATA");
                        // Source 2 cannot be shown without its connection item, so the activity is
                        // closed.
                        if (contactItem == null) {
                            getActivity().finish();
                            return;
                        }
                        // A contact id reached through the item's vcf id replaces the one found by
                        // sync ids when it is positive and differs.
                        if (!TextUtils.isEmpty(contactItem.getVcfId())) {
                            long card_id = ChatHelper.getContactId(ChatHelper.parseSyncCid(contactItem.getVcfId()));
                            if (card_id > 0 && card_id != cid) {
                                cid = card_id;
                            }
                        }
                        cardName = contactItem.name;
                        cardTitle = contactItem.title;
                        cardDepartment = contactItem.department;
                        cardCompanyName = contactItem.company;
                        // The avatar path points into the image loader cache using the file name
                        // of the avatar URL.
                        if (((ConnectionItem) contactItem).hasAvatar() == 1) {
                            String avatarName = TianShuAPI.getFileName(NewCardsActivity.getAvatarUrl(getActivity(), contactItem));
                            avatarPath = AppUtils.buildStringTwo(new StringBuilder(), ImageLoader2.CACHE_DIR, avatarName);
                        }
                        sourceText = ((ConnectionItem) contactItem).description;
                    } else if (fromSource == 4) { // 群通知中的入群
                        applyGroupMsg = (ApplyForGroupMsg) bundle.getSerializable("EXTRA_DATA");
                        String ownerName = ChatHelper.getGroupName(getActivity(), applyGroupMsg.gid);
                        // Uses the local group name when there is one, else the name in the
                        // request, and appends the request message if present.
                        sourceText = getString(R.string.cc_630_group_notifi_join_reason,
                                TextUtils.isEmpty(ownerName) ? applyGroupMsg.gname : ownerName);
                        if (!TextUtils.isEmpty(applyGroupMsg.msg)) {
                            sourceText = AppUtils.newBuilderPair(sourceText, "").append(applyGroupMsg.msg).toString();
                        }
                    } else if (fromSource == 6) { // 点击消息跳转过来的
                        bundle.getLong("EXTRA_MESSAGE_ID", -1L);
                        String originalContent = bundle.getString("EXTRA_CARD_MSG");
                        // Card fields come from the JSON card message; on a parse error the values
                        // from the arguments stay.
                        try {
                            CardMsg msg = new CardMsg(new JSONObject(originalContent));
                            cardName = msg.content.name;
                            cardTitle = msg.content.position;
                            cardCompanyName = msg.content.company;
                            avatarPath = Const.imThumbDir + msg.content.url;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (fromSource == 0) {
                        ChatHelper.updateNotifyStatus(getActivity(), cardSource, 10, 0, 1);
                    }
                }
                // Saved only when non-empty so bindCardInfo can hide the tip view on null.
                if (!TextUtils.isEmpty(sourceText)) {
                    sourceTip = sourceText;
                } else {
                    sourceTip = null;
                }
                localCardId = cid;
                if (cid > 0) {
                    Context context = getActivity();
                    String selection = AppUtils.concatStringLong("contact_id=", cid);
                    // Orders rows by mimetype, then data2 value 2 before 3 before the rest.
                    Cursor c = context.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                            null, selection, null,
                            "content_mimetype ASC, case when data2=2 then 0 when data2=3 then 1 else 2 end");
                    if (c != null) {
                        localCardInfo = ECardSyncHelper.buildCardFromCursor(context, c, true);
                        localCardInfo.setSyncCid(syncCid);
                        c.close();
                    }
                }
                // Placeholder shown until the real card loads; a work entry is added only when at
                // least one of company, department or title is present.
                CardInfoData data = new CardInfoData();
                data.setFullName(cardName);
                if (!TextUtils.isEmpty(cardCompanyName)
                        || !TextUtils.isEmpty(cardDepartment)
                        || !TextUtils.isEmpty(cardTitle)) {
                    data.addWork(null, null, null, cardCompanyName, cardDepartment, cardTitle,
                            2, "", "", -1L);
                }
                if (!TextUtils.isEmpty(avatarPath)) {
                    data.setFrontPhoto(avatarPath, null);
                }
                cardInfo = data;
            } else {
                localCardId = bundle.getLong("contact_id", -1L);
                hasPickButton = bundle.getBoolean("EXTRA_HAS_PICK_BUTTON", false);
                editFrom = bundle.getInt("edit_contact_from", -1);
                // Normal mode needs a contact id; without one the activity is closed.
                if (localCardId < 0) {
                    getActivity().finish();
                    return;
                }
                loadCardState();

                // Reports which kind of card was opened: from the card holder it is one of three
                // events by card kind, elsewhere only the nonzero-cardtype kind is reported.
                if (fromCardHolder) {
                    if (isLocalCard) {
                        LogAgent2.onEvent(101215);
                    } else {
                        if(eCardId > 0){
                            LogAgent2.onEvent(101214);
                        } else {
                            LogAgent2.onEvent(101216);
                        }
                    }
                } else {
                    if(isLocalCard){
                        LogAgent2.onEvent(101217);
                    }
                }

                setHasOptionsMenu(true);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending uiHandler messages are removed so none arrives after the views are gone.
        groupNoteView.restartLoaders();
        getLoaderManager().destroyLoader(1);
        getLoaderManager().destroyLoader(2);
        uiHandler.removeCallbacksAndMessages(null);

        if (guideLayerManager != null) {
            guideLayerManager.dismiss();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Menu ids from the bottom sheet are handled first; any other id except menu_more goes to
        // the base class.
        if (handleMenuAction(itemId)) {
            return true;
        } else if (itemId == R.id.menu_more) {
            // The menu is built off-screen in a MenuBuilder and shown in a bottom sheet, so
            // visibility is set on each item before showing.
            Menu menu = new MenuBuilder(getActivity());
            android.view.MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.card_view_menu, menu);
            // Preview mode offers only report, blacklist and, outside the international version,
            // the scope info item.
            if (fromContactHint == true) {
                AppUtils.setMenuItemsVisible(menu, R.id.menu_card_view_group, false, R.id.menu_card_view_note, false);
                AppUtils.setMenuItemsVisible(menu, R.id.menu_card_view_todo, false, R.id.menu_card_view_system, false);
                AppUtils.setMenuItemsVisible(menu, R.id.menu_card_view_share, false, R.id.menu_card_view_report, true);
                AppUtils.setMenuItemsVisible(menu, R.id.menu_card_view_black, true, R.id.menu_card_view_edit, false);
                MenuItem deleteTab = menu.findItem(R.id.menu_card_view_delete);
                deleteTab.setVisible(false);

                if (!AppConfig.getInstance().isInternationalVersion()) {
                    menu.findItem(R.id.menu_ecard_scope_info).setVisible(true);
                } else {
                    menu.findItem(R.id.menu_ecard_scope_info).setVisible(false);
                }
            } else {
                AppUtils.setMenuItemsVisible(menu, R.id.menu_card_view_group, true, R.id.menu_card_view_note, true);
                AppUtils.setMenuItemsVisible(menu, R.id.menu_card_view_todo, true, R.id.menu_card_view_system, true);
                AppUtils.setMenuItemsVisible(menu, R.id.menu_card_view_share, true, R.id.menu_card_view_delete, true);
                // A card with nonzero cardtype hides edit; a card without cardtype hides report
                // and blacklist unless it has a linked ecard.
                if (isLocalCard) {
                    AppUtils.setMenuItemsVisible(menu, R.id.menu_card_view_edit, false, R.id.menu_card_view_report, true);
                    menu.findItem(R.id.menu_card_view_black).setVisible(true);
                    if (!AppConfig.getInstance().isInternationalVersion()) {
                        menu.findItem(R.id.menu_ecard_scope_info).setVisible(true);
                    } else {
                        menu.findItem(R.id.menu_ecard_scope_info).setVisible(false);
                    }
                } else {
                    menu.findItem(R.id.menu_card_view_edit).setVisible(true);
                    if (eCardId > 0) {
                        menu.findItem(R.id.menu_card_view_report).setVisible(true);
                        menu.findItem(R.id.menu_card_view_black).setVisible(true);
                        if (!AppConfig.getInstance().isInternationalVersion()) {
                            menu.findItem(R.id.menu_ecard_scope_info).setVisible(true);
                        } else {
                            menu.findItem(R.id.menu_ecard_scope_info).setVisible(false);
                        }
                    } else {
                        AppUtils.setMenuItemsVisible(menu, R.id.menu_card_view_report, false, R.id.menu_card_view_black, false);
                        menu.findItem(R.id.menu_ecard_scope_info).setVisible(false);
                    }
                }

                // The same item reads as sync or as save depending on whether the card is already
                // in system contacts.
                if (isSyncedToSystem) {
                    menu.findItem(R.id.menu_card_view_system).setTitle(R.string.a_label_sync_to_system);
                } else {
                    menu.findItem(R.id.menu_card_view_system).setTitle(R.string.c_cardview_save_to_local);
                }
            }

            // The blacklist flag is read again on each opening so the title reflects the latest
            // state.
            if (!TextUtils.isEmpty(cardSource))
                inBlacklist = ChatHelper.isInBlacklist(getActivity(), cardSource);
            if (inBlacklist == true) {
                menu.findItem(R.id.menu_card_view_black).setTitle(R.string.c_chat_detail_blacklist_cancel);
            } else {
                menu.findItem(R.id.menu_card_view_black).setTitle(R.string.c_chat_detail_blacklist);
            }

            BottomSheetBuilder builder = new BottomSheetBuilder(getActivity(), R.style.AppTheme_BottomSheetDialog);
            builder.setMode(1);
            builder.setBackgroundColor(R.color.color_white);
            builder.setMenu(menu);
            builder.setItemListener(new CardDetailCallback(this));
            builder.build().show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume in preview mode checks whether the user has since been saved as a local
        // contact, for example after an exchange, and then switches to saved-card mode.
        if (fromContactHint && !TextUtils.isEmpty(cardSource)) {
            setHasOptionsMenu(true);
            long card_id = ChatHelper.getContactIdByUserId(getActivity(), cardSource);
            if (card_id > 0) {
                fromContactHint = false;
                // A contact id already set keeps priority over the one looked up by user id.
                if (localCardId < 0) {
                    localCardId = card_id;
                }
                updateBottomPanelVisibility();
                refreshData(localCardId, false);
            } else {
                // Still not saved: the exchange status is queried again so the buttons follow it.
                ChatHelper.queryExchangeStatus(getActivity(), cardSource, new ExchangeStatusNotifier(this));
            }
        }
        if (contactView != null) {
            contactView.expand();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop so notifications reach only a visible fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static bridges like this let the helper callback classes reach private members of a given
     * fragment.
     */
    static void handleCardsCursor(CardViewFragment fragment, Cursor cursor) {
        fragment.updateCardsFromCursor(cursor);
    }

    private void fetchCardByUserId(String user_id) {
        new CardExchangeTask(getActivity(), user_id, new CardViewActionListener(this)).execute(new String[0]);
    }

    // IM中交换名片并保存名片之后的处理
    private int resolveCardIdBySyncCid(String syncCid) {
        // Returns -1 when the sync id is empty, no friend row has it, or no card has that user's
        // ecard id.
        int cardId = -1;
        boolean syncFlag = true;
        // cardSource and scrollState are reset first so a failed lookup leaves no stale user.
        cardSource = null;
        scrollState = 0;
        if (TextUtils.isEmpty(syncCid)) {
            return cardId;
        }
        String[] projection = new String[]{"user_id"};
        // Only friend rows of type 0 are matched.
        String selection = "sync_cid=? AND type =?";
        Cursor cursor = getActivity().getContentResolver().query(CardContract.Friend.CONTENT_URI,
                projection, selection, new String[]{syncCid, String.valueOf(0)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cardSource = cursor.getString(0);
            }
            cursor.close();
        }

        if (TextUtils.isEmpty(cardSource)) {
            return cardId;
        }
        // A found friend sets scrollState 3, which bindCardInfo and updateButtons treat as already
        // connected.
        scrollState = 3;

        final String[] cardQuery = {"_id", "upload_time"};
        cursor = getActivity().getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI, cardQuery,
                "ecardid=?", new String[]{cardSource}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cardId = cursor.getInt(0);
                long uploadTime = cursor.getLong(1);
                syncFlag = false;
                startSyncCard(getActivity(), cardId, uploadTime, cardSource);
            }
            cursor.close();
        }

        // Without a local card for the user, the sync is started with -1 ids.
        if (syncFlag) {
            startSyncCard(getActivity(), -1L, -1L, cardSource);
        }
        return cardId;
    }

    /**
     * Called after an exchange finishes for user_id; synchronized with refreshCardInfo since both
     * write the card fields.
     */
    synchronized final void onExchangeUpdated(String user_id) {
        // The user id may not be known yet if only the sync id was loaded, so it is looked up
        // again.
        if (TextUtils.isEmpty(cardSource) && !TextUtils.isEmpty(syncCid)) {
            resolveCardIdBySyncCid(syncCid);
        }
        if(TextUtils.equals(user_id, cardSource)){
            long card_id = ECardSyncHelper.getCardIdByEcardId(getActivity(), user_id);
            // Once a card exists for that user the preview ends: a fresh screen loads it through
            // refreshData, a screen with a contact id only swaps cardInfo.
            if (card_id > 0) {
                fromContactHint = false;
                updateBottomPanelVisibility();
                sourceTip = null;
                sourceTipView.setVisibility(View.GONE);
                if (localCardId < 0) {
                    refreshData(card_id, false);
                } else {
                    eCardId = card_id;
                    cardInfo = ECardSyncHelper.loadCardByContactId(getActivity(), eCardId);
                    refreshCardInfo();
                }
            }
        }
    }

    synchronized final void refreshCardInfo() {
        // Merges the card loaded for eCardId with the local contact data; nothing is drawn when
        // both merge to null.
        CardInfoData displayData = ECardSyncHelper.mergeCards(cardInfo, localCardInfo, false);
        if (displayData == null) {
            return;
        }
        bindCardInfo(displayData);
    }

    // 开启聊天
    final void openChat() {
        ContactInfo ti = new ContactInfo();
        ti.setUserId(cardSource);
        ti.setName(cardName);
        long sessionId = ChatHelper.getSessionId(getActivity(), cardSource, null, null);
        Intent i = new Intent(getActivity(), ChatsDetailFragment.Activity.class);
        i.putExtra("EXTRA_CARD_INFO", ti); //用于初始化用户信息
        i.putExtra("EXTRA_SESSION_TYPE", 0);
        i.putExtra("EXTRA_SESSION_ID", sessionId);
        // Request 272 opens the chat for cardSource with session type 0.
        startActivityForResult(i, 272);
    }

    // 初始化名片loader
    private void initCardLoader() {
        // Loader 1 reads contact data only for cards without cardtype; others drop localCardInfo
        // and redraw from cardInfo alone.
        if (!isLocalCard && localCardId > 0) {
            if(contactLoaderCallbacks == null){
                contactLoaderCallbacks = new ContactDataLoaderCallback(this);
            }

            if (getActivity() != null) {
                getLoaderManager().initLoader(1, null, contactLoaderCallbacks);
            }
        } else {
            localCardInfo = null;
            getLoaderManager().destroyLoader(1);
            contactLoaderCallbacks = null;
            refreshCardInfo();
        }
    }

    private void initGroupLoader() {
        // Loader 2 runs only for a saved card outside preview mode, and only while the fragment is
        // attached.
        if (localCardId > 0 && !fromContactHint) {
            if(groupLoaderCallbacks == null){
                groupLoaderCallbacks = new RecognizeStateLoaderCallback(this);
            }

            if (isAdded()) {
                getLoaderManager().initLoader(2, null,groupLoaderCallbacks);
            }
        } else {
            getLoaderManager().destroyLoader(2);
            groupLoaderCallbacks = null;
        }
    }

    final void showExchangeFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AppUtils.showDialogThreeButtons(builder, R.string.dlg_title, R.string.c_exchange_failed, R.string.ok_button, null);
    }

    final void updateDpsPanel() {
        if (Util.isActivityFinished(getActivity())) {
            return;
        }
        // The dps views are bound in initContentViews, so calls before that return early.
        if (dpsStateClose == null || dpsStateContent == null) {
            return;
        }
        // Padding is cleared and the views hidden after the next layout pass.
        cloudTipLayout.setPadding(0, 0, 0, 0);
        cloudTipLayout.post(new HideViewsTask(this));
    }

    public void showCardImageSlideShow() {
        if (guideLayerManager != null) {
            guideLayerManager.dismiss();
        }
    }

    public void showExchangeDialog() {
        try {
            ArrayList<String> emailsList = new ArrayList<String>();
            ArrayList<String> phonesList = new ArrayList<String>();
            // Only the local contact's phones and emails are offered; without local data both
            // lists stay empty.
            if (localCardInfo != null) {
                List<PhoneData> phones = localCardInfo.getPhones();
                for (PhoneData phone : phones) {
                    phonesList.add(phone.getValue());
                }

                List<EmailData> emails = localCardInfo.getEmails();
                for (EmailData email : emails) {
                    emailsList.add(email.getValue());
                }
            }

            Util.d("CardViewFragment", " emails =  " + emailsList.toString() + " mobiles =  " + phonesList.toString());

            // The dialog is not cancelable, so it closes only through its own buttons and
            // callback.
            ExchangeRequestDialog myExchangeDialog = ExchangeRequestDialog.newInstance(cardName, emailsList, phonesList, syncCid, 0, true);
            myExchangeDialog.setCallback(exchangeListener);
            myExchangeDialog.setCancelable(false);
            myExchangeDialog.show(getFragmentManager().beginTransaction(), "TAG_EXCHANGE_ONE_CARD");

            // The event time is passed in seconds.
            CloudUtil.sendUserhaviorEvent(getActivity(), System.currentTimeMillis() / 1000L, 110048, null);

        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged and the screen stays as
            // it was.
            e.printStackTrace();
        }

    }

    public boolean isExchangeClicked() {
        return exchangeClicked;
    }

    public void startCardCapture() {
        BcrApplication application = (BcrApplication) getActivity().getApplication();
        // Nothing happens when the application limits capturing.
        if (application.isCaptureLimited(getActivity())) {
            return;
        }
        LogAgent2.onEvent(1078);
        Intent captureIntent = new Intent(getActivity(), BcrCaptureActivity.class);
        captureIntent.putExtra("INTENT_CAPTURE_CARD_FROM_CH", true);
        // The default of -1 means no group is passed to capture.
        if (categoryId > 0L) {
            captureIntent.putExtra("group_id", categoryId);
        }
        startActivity(captureIntent);
        getActivity().finish();

    }

    public boolean isNeedRefreshResult() {
        return needRefreshResult;
    }

    static boolean performMenuAction(CardViewFragment fragment, int actionId) {
        return fragment.handleMenuAction(actionId);
    }

    /**
     * Looks up contact info by the saved contact id, not by the user id.
     */
    public ContactInfo getContactInfo() {
        return ChatHelper.getContactInfo(localCardId);
    }

    static void runBlacklistTask(CardViewFragment fragment, boolean black, CardRefreshCallback callback) {
        fragment.checkBlacklistThen(black, callback);
    }

    static void postExchangeResult(CardViewFragment fragment, String itemId, boolean isExchanged) {
        fragment.setExchangeResult(itemId, isExchanged);
    }

    static void startFetchCard(CardViewFragment fragment, String user_id) {
        fragment.fetchCardByUserId(user_id);
    }

    /**
     * Posts the given string as message 102 to uiHandler instead of handling it here, so callers
     * on any thread reach the UI thread.
     */
    public void dialPhone(String phoneNum) {
        uiHandler.sendMessage(uiHandler.obtainMessage(102, phoneNum));
    }

    static void refreshButtons(CardViewFragment fragment, int scrollState, boolean isFriend) {
        fragment.updateButtons(scrollState, isFriend);
    }

    private void bindCardInfo(CardInfoData displayData) {
        if (displayData == null) {
            return;
        }
        bindCardData(displayData);
        // Preview mode: shows the source tip and sets buttons from scrollState, asking for the
        // exchange status first when it is -1.
        if (fromContactHint) {
            if (TextUtils.isEmpty(sourceTip)) {
                sourceTipView.setVisibility(View.GONE);
            } else {
                sourceTipView.setText(sourceTip);
                sourceTipView.setVisibility(View.VISIBLE);
            }
            if (scrollState == -1) {
                if (!TextUtils.isEmpty(cardSource)) {
                    ChatHelper.queryExchangeStatus(getActivity(), cardSource, new ExchangeStatusUpdater(this));
                }
            } else {
                updateButtons(scrollState, true);
            }
        } else {
            // Saved-card mode starts from all buttons hidden except share, then shows send-message
            // for a linked ecard or a friend (scrollState 3).
            acceptButton.setVisibility(View.GONE);
            exchangeButton.setVisibility(View.GONE);
            pickNextButton.setVisibility(View.GONE);
            sendMsgButton.setVisibility(View.GONE);
            shareCardButton.setVisibility(View.VISIBLE);
            if ((eCardId > 0) || (scrollState == 3)) {
                sendMsgButton.setVisibility(View.VISIBLE);
                exchangeButton.setVisibility(View.GONE);
            } else {
                // The send-card button shows everywhere outside the international version, and in
                // it only when not from the card holder, editFrom is 3 and opened from a card
                // exchange; its text changes only while enabled so a pending request keeps its
                // label.
                if (!AppConfig.getInstance().isInternationalVersion()
                        || !fromCardHolder && editFrom == 3 && sendCardEnabled) {
                    exchangeButton.setVisibility(View.VISIBLE);
                    if (exchangeButton.isEnabled()) {
                        exchangeButton.setText(R.string.cc_ecard_send_card);
                    }
                }
                sendMsgButton.setVisibility(View.GONE);
                if (hasPickButton) {
                    pickNextButton.setVisibility(View.VISIBLE);
                    // The guide is created only once per fragment, while the field is null, and
                    // event 110081 is reported only when show returns a manager.
                    if (!AppConfig.getInstance().isInternationalVersion() && guideLayerManager == null) {
                        GuideLayerManager manager = new GuideLayerManager(getActivity(), "cardview_sendcard_key");
                        manager.setMaskEnabled(true);
                        manager.setRootView(rootLayout);
                        manager.setGuideString(getString(R.string.cc_base_1_2_exchange_tips));
                        manager.setAnimate(true);
                        manager.setAttachView(exchangeButton);
                        manager.setGuidePosition(GuideLayerManager.POSITION_RIGHT);
                        guideLayerManager = manager.show();

                        if (guideLayerManager != null) {
                            AppUtils.reportWithTimestamp(1000L, getActivity(), 110081, null);
                        }
                    }
                }
            }
            sourceTipView.setVisibility(View.GONE);
        }
    }

    // 刷新数据
    public void refreshData(long contactId, boolean isch) {
        Util.d("CardViewFragment", "refreshData >>> CardId = " + contactId + ", isch = " + isch);
        // Reopening the same card from the card holder is ignored; any other call reloads even the
        // same id.
        if (localCardId == contactId && isch && contactId > 0) {
            return;
        }
        localCardId = contactId;
        // eCardId and syncCid are cleared before loadCardState so values of the previous card
        // cannot leak in.
        eCardId = -1;
        syncCid = null;
        if (localCardId > 0) {
            loadCardState();
            if (isch) {
                if (isLocalCard) {
                    LogAgent2.onEvent(101215);
                } else {
                    if(eCardId > 0){
                        LogAgent2.onEvent(101214);
                    } else {
                        LogAgent2.onEvent(101216);
                    }
                }
            }
            if (groupNoteView != null) {
                // Group and note loaders are rebound to the new id, or to -1 in preview mode.
                groupNoteView.bindLoaders(getLoaderManager(), !fromContactHint ? localCardId : -1L);
            }

            if (!fromContactHint) {
                initCardLoader();
                initGroupLoader();
            } else {
                sourceTipView.setVisibility(View.GONE);
            }
        } else {
            cardInfo = null;
            localCardInfo = null;
        }
    }

    private void updateBottomPanelVisibility() {
        if (topActionPanel != null) {
            if (fromContactHint) {
                topActionPanel.setVisibility(View.GONE);
            } else {
                topActionPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true for each handled item so the caller stops there; the to-do item starts its
     * screen but still returns false.
     */
    private boolean handleMenuAction(int actionId) {
        if (actionId == R.id.menu_card_view_group) {
            LogAgent.action("CCCardView", "more_group", null);
            if (groupNoteView != null) {
                groupNoteView.openGroupSelector();
            }
            return true;
        } else if (actionId == R.id.menu_card_view_note) {
            LogAgent.action("CCCardView", "more_note", null);
            if (groupNoteView != null) {
                groupNoteView.openNoteList(false);
            }
            return true;
        } else if (actionId == R.id.menu_card_view_system) {
            LogAgent2.onEvent(101220);
            final ArrayList<Long> element = new ArrayList<Long>();
            element.add(localCardId);
            Util.saveToSystemContacts(getActivity(), element, (RemoveGroupListener) null, isSyncedToSystem);
            return true;
        } else if (actionId == R.id.menu_card_view_share) {
            LogAgent2.onEvent(101222);
            LogAgent.action("", "share", null);
            ShareCardPreparer.shareCard(getActivity(), localCardId, 1002);
            return true;
        } else if (actionId == R.id.menu_card_view_report) {
            LogAgent2.onEvent(101225);
            Intent reportIntent = new Intent(getActivity(), ReportActivity.class);
            reportIntent.putExtra("EXTRA_USER_ID", cardSource);
            startActivity(reportIntent);
            return true;
        } else if (actionId == R.id.menu_card_view_black) {
            LogAgent2.onEvent(101224);
            if (!Util.isNetworkAvailable(getActivity())) {
                AppUtils.showFragmentToast(this, R.string.c_tips_title_network_error, 0);
            } else {
                // Removing from the blacklist runs at once; adding asks for confirmation first.
                if (inBlacklist == true) { // 解除黑名单
                    checkBlacklistThen(!inBlacklist, new BlockPersonToastCallback(this));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.c_set_black_title);
                    builder.setMessage(R.string.c_set_black_detail);
                    android.content.DialogInterface.OnClickListener listener = new BlockConfirmListener(this);
                    AppUtils.showDialogTwoButtons(builder, R.string.ok_button, listener, R.string.cancle_button, null);
                }
            }
            return true;
        } else if (actionId == R.id.menu_ecard_scope_info) {
            if (!TextUtils.isEmpty(cardSource)) {
                ContactInfo ti = new ContactInfo();
                // The user id is assigned to the field and passed to the setter in the same
                // statement.
                ti.setUserId(ti.user_id = cardSource);
                ti.setName(cardName);
                if (companyInfo != null) {
                    ti.setOrganization(companyInfo.company, companyInfo.department, companyInfo.title);
                }
                Intent i2 = new Intent(getActivity(), BlackTAInfoFragment.Activity.class);
                i2.putExtra("BlackTAInfoFragment.EXTRAS_BLACK_TA_UINFO", ti);
                startActivity(i2);
            }
            return true;
        } else if (actionId == R.id.menu_card_view_edit) {
            LogAgent2.onEvent(101223);
            Intent intent = new Intent(getActivity(), EditContactActivity2.class);
            intent.putExtra("edit_contact_from", 6);
            intent.putExtra("contact_id", localCardId);
            intent.putExtra("EXTRA_SHOW_DELETE_ENTRANCE", eCardId <= 0);
            getActivity().startActivityForResult(intent, 100);
            return true;
        } else if (actionId == R.id.menu_card_view_delete) {
            LogAgent2.onEvent(101226);
            // Captured before the dialog so the listener works with the values at the time the
            // menu was used.
            boolean showDelete = isLocalCard || eCardId > 0;
            final String name = cardName;
            final String cid = syncCid;
            final String user_id = cardSource;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (TextUtils.isEmpty(name)) {
                getString(R.string.no_name_label);
            }
            int title = R.string.confirm_delete_title;
            int msg = R.plurals.cc_7_12_5_delete_cloud_card_tip;
            // Without login the dialog uses the tips title and the local-deletion message; the
            // plural is taken for a quantity of 1.
            if (Util.isNotLoggedIn(getActivity())) {
                title = R.string.c_text_tips;
                msg = R.plurals.cc_7_12_5_delete_local_card_tip;
            }
            builder.setTitle(title);
            builder.setMessage(getResources().getQuantityString(msg, 1));
            android.content.DialogInterface.OnClickListener listener = new DeleteConfirmListener(this, cid, user_id, showDelete);
            AppUtils.showDialogTwoButtons(builder, R.string.card_delete, listener, R.string.button_cancel, null);
            return true;
        } else if (actionId == R.id.menu_card_view_todo) {
            Intent noteIntent = new Intent(getActivity(), ToDoActivity.class);
            noteIntent.putExtra("contact_id", localCardId);
            getActivity().startActivity(noteIntent);
            LogAgent.action("CCCardView", "more_reminder", null);
        }
        return false;
    }

    static void postHeaderWidthTask(CardViewFragment fragment) {
        fragment.headerNameAuthPanel.post(new HeaderWidthTask(fragment));
    }

    @Override
    protected void initContentViews(View contentView) {
        groupNoteView = (CardGroupAndNoteView) contentView.findViewById(R.id.card_contact_group_note_view);
        // In preview mode the group and note loaders are bound with -1 so they load nothing.
        groupNoteView.bindLoaders(getLoaderManager(), !fromContactHint ? localCardId : -1L);

        cloudTipLayout = (LinearLayout) contentView.findViewById(R.id.cardinfo_cloud_tip);
        headerAuthPanel = (LinearLayout) contentView.findViewById(R.id.cv_header_auth_panel);
        headerNameAuthPanel = (LinearLayout) contentView.findViewById(R.id.cv_header_name_auth_panel);
        dpsStateIcon = (ImageView) contentView.findViewById(R.id.dps_state_icon);
        dpsStateClose = (ImageView) contentView.findViewById(R.id.dps_state_close);
        dpsStateContent = (TextView) contentView.findViewById(R.id.dps_state_content);
        dpsStateClose.setOnClickListener(this);
        sourceTipView = (TextView) contentView.findViewById(R.id.tv_source_tip);
        buttonPanel2 = contentView.findViewById(R.id.panel_btn);
        buttonPanel2.setVisibility(View.VISIBLE);

        sendMsgButton = (Button) contentView.findViewById(R.id.btn_send_msg);
        sendMsgButton.setOnClickListener(this);
        acceptButton = (Button) contentView.findViewById(R.id.btn_accept);
        acceptButton.setOnClickListener(this);
        exchangeButton = (Button) contentView.findViewById(R.id.btn_exchange);
        exchangeButton.setOnClickListener(this);
        pickNextButton = (Button) contentView.findViewById(R.id.btn_pick_next);
        pickNextButton.setOnClickListener(this);
        shareCardButton = (Button) contentView.findViewById(R.id.btn_share_card);
        shareCardButton.setOnClickListener(this);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);

        // editAction and the top panel follow the mode already decided in onCreate, since this
        // runs after it.
        editAction.setVisibility(isLocalCard ? View.GONE : View.VISIBLE);
        updateBottomPanelVisibility();
    }

    // 根据云端识别状态显示或隐藏提示条
    static void showDpsState(CardViewFragment fragment, int state, int flag) {
        // The tip starts collapsed with the default color and each case below sets its own colors.
        fragment.dpsStateClose.setVisibility(View.GONE);
        fragment.dpsStateContent.setVisibility(View.GONE);
        GradientDrawable background = (GradientDrawable) fragment.cloudTipLayout.getBackground();
        background.setColor(fragment.getResources().getColor(R.color.color_00AFFE));
        if (fragment.fromContactHint) {
            fragment.cloudTipLayout.setVisibility(View.GONE);
        } else {
            // state/10 picks the case, and a nonzero flag hides the tip in every case; for example
            // 1003 gives 100 (code 7541), 3001 gives 300 (7542), 2005 gives 200 with 2005/1000 = 2
            // (7543), while 2991 gives 299 and is hidden.
            int stateGroup = state / 10;
            if (stateGroup == 100 && flag == 0) {
                fragment.dpsState = 7541;
                fragment.cloudTipLayout.setVisibility(View.VISIBLE);
                fragment.dpsStateIcon.setImageResource(R.drawable.icon_dps_new);
                fragment.dpsStateIcon.setOnClickListener(fragment);
                fragment.dpsStateContent.setText(R.string.cc_base_3_8_DPS_proofreading);
                AppUtils.setFragmentTextColor(fragment, R.color.color_b6863e, fragment.dpsStateContent);
                fragment.dpsStateContent.setOnClickListener(null);
                background.setColor(fragment.getResources().getColor(R.color.color_F9EBCC));
            } else if (stateGroup == 300 && flag == 0) {
                fragment.dpsState = 7542;
                fragment.cloudTipLayout.setVisibility(View.VISIBLE);
                fragment.dpsStateIcon.setImageResource(R.drawable.icon_dps_over_new);
                fragment.dpsStateIcon.setOnClickListener(fragment);
                fragment.dpsStateContent.setText(R.string.cc_base_3_8_DPS_finish_tips);
                AppUtils.setFragmentTextColor(fragment, R.color.color_1da9ff, fragment.dpsStateContent);
                fragment.dpsStateContent.setOnClickListener(null);
                fragment.dpsStateClose.setImageResource(R.drawable.icon_close_dps_success_new);
                background.setColor(fragment.getResources().getColor(R.color.color_1da9ff_16));
            } else if (stateGroup != 299 && state / 1000 == 2 && flag == 0) {
                fragment.dpsState = 7543;
                fragment.cloudTipLayout.setVisibility(View.VISIBLE);
                fragment.dpsStateIcon.setImageResource(R.drawable.icon_dps_fail_new);
                fragment.dpsStateIcon.setOnClickListener(fragment);
                fragment.dpsStateContent.setText(R.string.bz_2_0_cloud_failed);
                AppUtils.setFragmentTextColor(fragment, R.color.color_fe8f12, fragment.dpsStateContent);
                // Only the failed state makes the text clickable, which opens the web page from
                // onClick.
                fragment.dpsStateContent.setOnClickListener(fragment);
                fragment.dpsStateClose.setImageResource(R.drawable.icon_close_dps_fail_new);
                background.setColor(fragment.getResources().getColor(R.color.color_fe8f12_13));
            } else {
                fragment.cloudTipLayout.setVisibility(View.GONE);
            }
        }
    }

    static void onContactDataLoaded(CardViewFragment fragment, Cursor cursor) {
        // Result of loader 1: the saved contact data gets the current sync id before the merged
        // card is drawn again.
        fragment.localCardInfo = ECardSyncHelper.buildCardFromCursor(fragment.getActivity(), cursor, true);
        CardInfoData data = fragment.localCardInfo;
        if (data != null) {
            data.setSyncCid(fragment.syncCid);
        }
        fragment.refreshCardInfo();
    }

    private void checkBlacklistThen(boolean black, CardRefreshCallback callback) {
        // The network request runs on a new thread; the callback gets onComplete when it ends.
        new Thread(new StokenRequestRunnable(this, black, callback)).start();
    }

    private void startSyncCard(Context context, long cid, long uploadTime, String user_id) {
        new Thread(new EcardSyncRunnable(this, user_id, uploadTime, context, cid)).start();
    }

    /**
     * Sets the activity result so the previous connection list can update the item's button; an
     * empty id or finishing activity does nothing.
     */
    private void setExchangeResult(String itemId, boolean isExchanged) {
        if (TextUtils.isEmpty(itemId) || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // 成功后通知上一个 ConnectionItem 页面改变按钮
        Intent intent = new Intent();
        intent.putExtra("INTENT_CONNECTION_ITEM_ID", itemId);
        intent.putExtra("INTENT_CONNECTION_ITEM_IS_EXCHANGED", isExchanged);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    private void updateButtons(final int scrollState, boolean isFriend) {
        // Messaging needs a user id, so the button hides without one.
        if (TextUtils.isEmpty(cardSource)) {
            sendMsgButton.setVisibility(View.GONE);
        } else {
            sendMsgButton.setVisibility(View.VISIBLE);
        }
        // scrollState 3 is already connected: only send-message stays, and the result marks the
        // connection item as exchanged.
        if (scrollState == 3) {
            // 已经是好友
            exchangeButton.setVisibility(View.GONE);
            acceptButton.setVisibility(View.GONE);
            sendMsgButton.setText(R.string.cc_665_send_message);
            if (contactItem != null) {
                setExchangeResult(contactItem.id, true);
            }
        } else if (scrollState == 2) {
            // 收到交换请求
            exchangeButton.setVisibility(View.GONE);
            sendMsgButton.setText(R.string.cc_665_send_message);
            sendMsgButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_blue_stoken));
            sendMsgButton.setTextColor(getResources().getColor(R.color.btn_blue_stoken_color));

            acceptButton.setVisibility(View.VISIBLE);
            acceptButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_blue));
            acceptButton.setTextColor(getResources().getColor(R.color.btn_blue_color));
        } else if (scrollState == 1) {
            // 已经交换过，等待对方接收
            exchangeButton.setEnabled(isFriend);
            exchangeButton.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.GONE);
            if (fromSource == 3) {
                sendMsgButton.setText(R.string.cc_665_send_message);
            }
            sendMsgButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_blue_stoken));
            sendMsgButton.setTextColor(getResources().getColor(R.color.btn_blue_stoken_color));
            if (isFriend) {
                if (localCardId > 0) {
                    exchangeButton.setText(R.string.c_im_btn_send_card);
                } else {
                    exchangeButton.setText(R.string.c_msg_save_intro);
                }
            } else {
                exchangeButton.setText(R.string.cc_630_group_exchange_btn);
            }
        } else {
            // Any other state, such as 0, offers sending the own card for a saved card or the save
            // text otherwise.
            if (localCardId > 0) {
                exchangeButton.setText(R.string.c_im_btn_send_card);
            } else {
                exchangeButton.setText(R.string.c_msg_save_intro);
            }
            exchangeButton.setVisibility(View.VISIBLE);
            if (fromSource == 3) {
                sendMsgButton.setText(R.string.cc_665_send_message);
            }
            sendMsgButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_blue_stoken));
            sendMsgButton.setTextColor(getResources().getColor(R.color.btn_blue_stoken_color));
            acceptButton.setVisibility(View.GONE);
        }
    }

    public void updateGroups(ArrayList<GroupData> groupDatas) {
        if (groupNoteView != null) {
            groupNoteView.saveGroups(groupDatas);
        }
    }

    private void updateCardsFromCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        // Every row is passed in turn, so the last row's column 2 is the company code left
        // displayed.
        while (cursor.moveToNext()) {
            contactView.showTwCompanyCode(getActivity(), cursor.getString(2));
        }
    }

    @Override
    protected boolean isFromMyCard() {
        return false;
    }

    /**
     * Completion callback for blacklist requests started by checkBlacklistThen.
     */
    interface CardRefreshCallback {
        void onComplete();
    }
}
