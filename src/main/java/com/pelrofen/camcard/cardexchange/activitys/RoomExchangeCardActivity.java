/*
 * Screen for a card-exchange room identified by a four-character code: it lists the other users
 * found in the room and lets the user request, accept or view their cards. onCreate reads the room
 * from the Intent, seeds the list with any users passed in, and checks that the code has exactly
 * four characters and that an account is signed in. onStart starts location updates and posts
 * message 9101. The search runnable waits for a location fix, joins the room with it and passes
 * newly found users to the handler. Each user's numeric status chooses the row's button. Clicks,
 * server notifications and callbacks change that status, and the field nearUsers, which backs the
 * adapter, is shared between the UI thread and worker threads.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.cardexchange.NearByUserEntity;
import com.pelrofen.camcard.cardexchange.data.ExchangeHostManager;
import com.pelrofen.camcard.cardexchange.fragments.NearbyExchangeFragment;
import com.pelrofen.camcard.cardexchange.helper.CardExchangeHelper;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.camcard.chat.image.CardExchangeTask;
import com.pelrofen.camcard.chat.image.BoolCallback;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.service.ProgressCallback;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.imhttp.notification.ExchangeCompleteMsg;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.view.ProgressWheel;
import com.pelrofen.view.RoundRectImageView;
import com.pelrofen.view.ScrollHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import ui.progress.ProgressDialog2;
import location.LocationCallback;
import location.LocationClient;
import location.LocationInfo;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Implements LocationCallback to receive fixes in onLocation. The two ScrollHost listeners let the
 * collapsing header report its expansion in onPercentChanged. OnClickListener handles both the row
 * buttons and the row bodies bound in the adapter, and ProgressCallback receives chat channel
 * state in onProgress.
 */
public class RoomExchangeCardActivity extends ActionBarActivity implements LocationCallback,
        ScrollHost.PercentListener, ScrollHost.VisibilityListener, View.OnClickListener, ProgressCallback {
    View joinChatGroupButton;
    View noPersonView;
    String roomId;
    String groupId;
    String roomName;
    NearbyUserAdapter adapter;
    /**
     * roomIdChar0 to roomIdChar3 hold one character each of the four-character room code, split in
     * onCreate and re-applied on every header resize.
     */
    String roomIdChar0;
    String roomIdChar1;
    String roomIdChar2;
    String roomIdChar3;
    /**
     * Ids of the users added in the latest search pass; the full status query uses this list.
     */
    ArrayList<String> nearUserIds;
    /**
     * Set when a row is tapped and cleared by the next search run, which first queries that user's
     * exchange status.
     */
    String selectedUserId;
    List<ExchangeStatus> exchangeStatuses;
    ProgressDialog2 exchangeTask;
    ExchangeHostManager exchangeDataLoader;
    LocationInfo currentLocation;
    LocationClient locationClient;
    private LinearLayout normalContentLayout;
    private TextView roomInLabel;
    private TextView roomIdLabel1;
    private TextView roomIdLabel2;
    private TextView roomIdLabel3;
    private TextView roomIdLabel4;
    ListView listView;
    private LinearLayout roomIdLayout;
    ImageLoader2 imageLoader;
    /**
     * Uid of the signed-in account; joinRoom sends it, and it seeds the search's seen-id list.
     */
    String accountId = null;

    /**
     * Counts non-null fixes; once it reaches locationUpdateThreshold (2), listening stops, so at
     * most two fixes are taken per count.
     */
    private int locationUpdateCount = 0;
    private int locationUpdateThreshold = 2;
    boolean joinedChatGroup = false;

    // set once the nearby search quota is used up
    boolean nearbyStopped = false;
    /**
     * Cleared in onStop; the search loop checks it on every pass, so stopping the screen ends the
     * search.
     */
    boolean isStarted = true;
    /**
     * Display density, used to turn the dp values in onPercentChanged into pixels.
     */
    float density = 1.0f;
    /**
     * The adapter's backing list: ArrayAdapter keeps this same list, so changes to it appear after
     * notifyDataSetChanged. Users are matched with contains, which relies on NearByUserEntity's
     * equals.
     */
    LinkedList<NearByUserEntity> nearUsers = new LinkedList<NearByUserEntity>();
    /**
     * Exchange requests keyed to a flag; onDestroy saves a chat message only for entries whose
     * flag is true.
     */
    HashMap<NearbyExchangeFragment.RequestMsgTmpEntity, Boolean> pendingRequests = new HashMap<NearbyExchangeFragment.RequestMsgTmpEntity, Boolean>();
    Handler handler = new RoomHandler(this);
    /** Told whether the chat came back online; on success the group is joined again. */
    BoolCallback imListener = new ToggleCallback(this);
    /**
     * Set the first time the IM channel reports state 1, so the kicked-off dialog appears at most
     * once per activity instance.
     */
    boolean kickedOff = false;
    ContactInfo myContactInfo = null;
    /**
     * Remaining search attempts. Constructing a FindUserRunnable resets it to 4, and the search
     * loop runs while it is above zero.
     */
    int searchRetryCount = 6;
    /**
     * User ids the user has sent a request to from a status-0 row.
     */
    private List<String> requestedUserIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roomexchangecard);

        normalContentLayout = (LinearLayout) findViewById(R.id.ll_normal_content);

        // The header and content layouts are passed with the numbers 114 and 48; ScrollHost then
        // reports the header's expansion percentage to this activity.
        ScrollHost scrollHost = new ScrollHost(this, R.layout.room_exchage_layout,
                R.layout.room_exchange_header_layout, 114, 48);

        View view = scrollHost.getContentView();
        scrollHost.setVisibilityListener((ScrollHost.VisibilityListener) this);
        scrollHost.setPercentListener((ScrollHost.PercentListener) this);
        normalContentLayout.addView(view);

        Util.info("RoomExchangeCardActivity", "onCreate");
        roomInLabel = (TextView) findViewById(R.id.label_roomin);
        roomIdLabel1 = (TextView) findViewById(R.id.label_roomid1);
        roomIdLabel2 = (TextView) findViewById(R.id.label_roomid2);
        roomIdLabel3 = (TextView) findViewById(R.id.label_roomid3);
        roomIdLabel4 = (TextView) findViewById(R.id.label_roomid4);
        roomIdLayout = (LinearLayout) findViewById(R.id.label_roomid_layout);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        noPersonView = findViewById(R.id.no_person_in_room);
        // With an empty adapter the ListView shows the no-person view in its place.
        listView.setEmptyView(noPersonView);
        density = getResources().getDisplayMetrics().density;

        Intent intent = this.getIntent();

        if (intent != null) {
            roomId = intent.getStringExtra("RoomExchangeCardActivity.room_id");
            groupId = intent.getStringExtra("RoomExchangeCardActivity.group_id");
            roomName = intent.getStringExtra("RoomExchangeCardActivity.room_name");
            // A room the user has just created starts with the empty view shown and the list
            // hidden. Otherwise the list is shown.
            if (intent.getBooleanExtra("RoomExchangeCardActivity.isroomCreate", false)) {
                noPersonView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                roomInLabel.setText(R.string.c_text_label_u_create_room);
            } else {
                noPersonView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                roomInLabel.setText(R.string.c_text_label_u_create_room);
            }
            // Users already present at join time arrive in this serialized entity. Each one gets
            // its card-holder id, if any, and status 3 when a local card exists, before it is
            // added to nearUsers.
            RoomExchangeInputPWActivity.RoomExchangeEntity ree = (RoomExchangeInputPWActivity.RoomExchangeEntity) intent.getSerializableExtra("RoomExchangeCardActivity.room_id_user");
            if (ree != null) {
                ArrayList<NearByUserEntity> list = (ArrayList<NearByUserEntity>) ree.nearList;
                //如果有，房间名变成标题
                setTitle(ree.roomName);
                Util.info("RoomExchangeCardActivity", "list=" + list);
                long inCardHolderId;
                if (list != null) {
                    for (NearByUserEntity idTmp : list) {
                        inCardHolderId = ChatHelper.getContactIdByUserId(getApplicationContext(), idTmp.getUserId());

                        Util.info("RoomExchangeCardActivity", "inCardHolderId=" + inCardHolderId);
                        if (inCardHolderId > 0) {
                            idTmp.setCardIdInCardHolder(inCardHolderId);
                        }
                        if (ChatHelper.hasLocalCard(idTmp.getUserId(), getApplicationContext())) {
                            idTmp.setStatus(3);
                        }
                        nearUsers.add(idTmp);
                        // Requests exchange statuses for the ids of the whole passed list;
                        // ExchangeListCallback receives the answer.
                        ChatHelper.queryExchangeStatus(RoomExchangeCardActivity.this, CardExchangeUtil.getUserIds(list), new ExchangeListCallback(this));
                    }
                }
            }
        }
        // Everything below splits the code into four characters, so any other length, or a missing
        // code, closes the screen at once.
        if (roomId == null || roomId.length() != 4) {
            finish();
            return;
        }
        roomIdChar0 = roomId.substring(0, 1);
        roomIdChar1 = roomId.substring(1, 2);
        roomIdChar2 = roomId.substring(2, 3);
        roomIdChar3 = roomId.substring(3, 4);
        // Each character goes into its own label followed by a zero-width space (U+200B).
        roomIdLabel1.setText(roomIdChar0 + "\u200b");
        roomIdLabel2.setText(roomIdChar1 + "\u200b");
        roomIdLabel3.setText(roomIdChar2 + "\u200b");
        roomIdLabel4.setText(roomIdChar3 + "\u200b");

        final BcrApplication.AccountState account = ((BcrApplication) getApplication()).getCurrentAccount();
        // An absent account or the default "noaccount@default" uid closes the screen, since
        // joining a room needs a real uid.
        if (account == null || "noaccount@default".equals(account.getUid())) {
            finish();
            return;
        }
        accountId = account.getUid();

        account.getEmail();
        adapter = new NearbyUserAdapter(this, R.layout.nearby_user_item, nearUsers);
        listView.setAdapter(adapter);

        // The user's own card, if one exists, supplies the name, company, title and avatar flag
        // sent with joinRoom. Without it those are sent as null and false.
        long cardholderId = Util.getMyCardId(this, true);
        if (cardholderId > 0) {
            myContactInfo = CloudUtil.buildContactInfo(this, cardholderId);
        }

        // A room with a chat group posts message 23 and wires the join button. Without one, the
        // list fills the parent with zero margins and the bottom bar is hidden.
        if (!TextUtils.isEmpty(groupId)) {
            LogAgent2.trace(100087);
            handler.sendEmptyMessage(23);
            joinedChatGroup = true;

            joinChatGroupButton = findViewById(R.id.btn_join_chat_group);
            joinChatGroupButton.setOnClickListener(new JoinChatGroupClickListener(this));
        } else {
            View list = listView;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            list.setLayoutParams(params);
            findViewById(R.id.rl_bottom).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {

        // Pending requests flagged true are saved as card-exchange chat messages before the screen
        // goes away.
        for (NearbyExchangeFragment.RequestMsgTmpEntity tmpEntity : pendingRequests.keySet()) {
            boolean isSaved = pendingRequests.get(tmpEntity).booleanValue();
            if (isSaved) {
                MessageUtil.saveCardExchangeMessage(RoomExchangeCardActivity.this, tmpEntity.name,
                        tmpEntity.requestExchangeMessage, tmpEntity.msgChannelMsg, 0);
            }
        }
        // Clearing the queue first means no queued search or refresh messages run after destroy.
        // The handler is then detached from the data loader so it gets no further events.
        handler.removeCallbacksAndMessages(null);
        if (exchangeDataLoader != null) {
            exchangeDataLoader.unregisterHandler(handler);
        }

        try {
            // Message 5 is posted after the clear above, so that call does not remove it.
            handler.sendEmptyMessage(5);
        } catch (Exception e) {
            AppUtils.logException(e, new StringBuilder("e="), "RoomExchangeCardActivity");
        }

        // Requests a sync so that cards saved in the room are uploaded. The image loader created
        // by the adapter is released here, if it exists.
        ProviderSyncHelper.requestAutoSync(this);
        if (imageLoader != null)
            imageLoader.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the IM channel is offline, the channel service is started again each time the screen
        // resumes.
        if (!CCIMPolicy.isOnline()) {
            GroupHeadUtil.startChannelService(this);
        }
    }

    @Override
    protected void onStart() {
        Util.info("RoomExchangeCardActivity", "onStart");
        super.onStart();

        // Without a network only a toast is shown; startup goes on, and the search keeps retrying.
        if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
        }

        // A new client is created on every start because onStop clears the callback of the
        // previous one.
        locationClient = new LocationClient(getApplicationContext());
        locationClient.setCallback(this);
        locationClient.requestLocation();
        checkLocationTips();

        this.isStarted = true;

        // The loader is created once and reconnected to the handler on each start.
        if (exchangeDataLoader == null) {
            exchangeDataLoader = new ExchangeHostManager(this);
            exchangeDataLoader.connect(handler, null, null);
        } else {
            exchangeDataLoader.connect(handler, null, null);
        }

        // Skipped when message 9101 is already queued, so repeated starts or an early location fix
        // do not stack duplicates.
        if (!handler.hasMessages(9101))
            handler.sendEmptyMessage(9101);

        // Registration here pairs with the unregister in onStop, so notifications arrive only
        // while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        Util.info("RoomExchangeCardActivity", "onStop");
        locationClient.stopUpdates();
        try {
            locationClient.setCallback(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.isStarted = false;
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void handleNotification(NotificationList.NotifiMsg nmsg) {
        int type = nmsg.type;
        int status = 0;
        JSONObject content = nmsg.getContent();
        String uid = null;
        if (type == 10 || type == 9) {
            //刷新
            if (type == 10) {
                RequestExchangeCardMsg msg = new RequestExchangeCardMsg(content);
                uid = msg.uid;
                status = 2;
            } else if (type == 9) {
                ExchangeCompleteMsg msg = new ExchangeCompleteMsg(content);
                uid = msg.uid;
                status = 3;
            }
            CardExchangeUtil.setUserStatus(nearUsers, uid, status);
            handler.sendEmptyMessage(9);
        }
    }

    /**
     * Traces which location providers are on and shows the settings dialog at most once. The
     * preference "key_location_tips_allow" is set when the dialog is shown, and the method returns
     * early once it is true or while no client exists.
     */
    void checkLocationTips() {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isAllow = share.getBoolean("key_location_tips_allow", false);
        LocationClient locationClient = this.locationClient;
        if (locationClient == null || isAllow) return;
        boolean gpsEnabled = locationClient.isGpsEnabled();
        boolean networkEnabled = locationClient.isNetworkEnabled();

        // Each of the four on/off combinations of GPS and network gets its own trace id, so
        // exactly one trace is logged per call.
        if (gpsEnabled == false && networkEnabled == false) {
            LogAgent2.trace(5179);
        } else if (gpsEnabled && networkEnabled == false) {
            LogAgent2.trace(5177);
        } else if (gpsEnabled == false && networkEnabled) {
            LogAgent2.trace(5176);
        } else if (gpsEnabled && networkEnabled) {
            LogAgent2.trace(5178);
        }

        // The dialog appears only when a provider exists on the device but is switched off. For
        // example, a device with GPS hardware and GPS disabled gets the dialog, while a device
        // with no GPS provider and network enabled does not.
        if (locationClient.hasGpsProvider() && !gpsEnabled ||
                locationClient.hasNetworkProvider() && !networkEnabled) {
            AlertDialog.Builder builder = AppUtils.createAlertBuilderWithMessage(this, R.string.c_text_tips, R.string.c_tips_open_location_setting);
            builder.setPositiveButton(R.string.button_ok, new LocationSettingsListener(this));
            builder.create().show();
            share.edit().putBoolean("key_location_tips_allow", true).commit();
        }
    }

    @Override
    public void onProgress(String channelType, int state) {
        // Only the IM channel's state 1 counts, and only once. Either button of the dialog is
        // handled by listener objects, and dismissing it goes to DismissListener.
        if (TextUtils.equals(channelType, "IM") && state == 1 && !kickedOff) {
            kickedOff = true;
            AlertDialog.Builder builder = AppUtils.createAlertBuilderWithMessage(RoomExchangeCardActivity.this, R.string.c_im_kickoff_dialog_title, R.string.cc_630_kicked_off);
            builder.setPositiveButton(R.string.ok_button, new ConfirmClickListener(this));
            builder.setNegativeButton(R.string.cancle_button, new CloseActivityListener(this));
            AppUtils.showDialogOnDismiss(builder, new DismissListener(this));
        }
    }

    /**
     * Saves the group for the user and adds a system message naming the group, unless the existing
     * session already has one. It returns true when saving yields a positive id, and false when
     * the id is 0 or negative or a BaseException is thrown.
     */
    boolean fullyCreateGroup(String userId, String groupName) {
        boolean result = false;
        try {
            long l = CCIMPolicy.saveGroupInfo(this.getContentResolver(), userId, -1L);

            if (l > 0) {
                result = true;
                l = ChatHelper.getSessionId(this, userId);
                boolean addSystemMessage = false;
                String systemMessage;
                // No session yet (id 0 or below) means there can be no earlier message, so it is
                // always added. An existing session only gets it when hasSystemMessage finds none
                // with this group name, so repeated calls do not duplicate it.
                if (l <= 0) {
                    addSystemMessage = true;
                } else {
                    addSystemMessage = CardExchangeHelper.hasSystemMessage(this, l, groupName) == false;
                }

                systemMessage = getString(R.string.cc_62_0210d, groupName);
                if (addSystemMessage) {
                    ChatHelper.insertSystemMessage(this, userId, systemMessage, System.currentTimeMillis());
                }
                result = true;
            }
        } catch (BaseException e) {
            Util.error("RoomExchangeCardActivity", "fullyCreateGroup", e);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request 928 returns, whatever its result code, this screen finishes with RESULT_OK.
        if (requestCode == 928) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onPercentChanged(float percent) {
        Util.d("RoomExchangeCardActivity", "percentage=" + percent);
        // The 0.65 to 0.95 band changes nothing, so the "room" label does not flicker while the
        // header hovers near one threshold.
        if (percent > 0.95f) {
            roomInLabel.setVisibility(View.VISIBLE);
        } else if (percent < 0.65f) {
            roomInLabel.setVisibility(View.GONE);
        }
        // Alpha follows the percentage: 1.0 gives 255 (opaque) and 0.5 gives 127.
        roomInLabel.setTextColor(Color.argb((int) (percent * 0xff), 0x66, 0x66, 0x66));
        // Text size grows linearly from 20 when collapsed to 45 when fully open.
        // setTextSize(float) treats it as sp.
        float idSize = 20 + 25 * percent;
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) roomIdLayout.getLayoutParams();
        if (param != null) {
            // Top margin of 10 dp plus up to 30 dp more as the header opens, converted with
            // density. With density 2 that is 20 px when collapsed and 80 px when open.
            param.topMargin = (int) (30 * percent * density + 10 * density);
            roomIdLayout.setLayoutParams(param);
        }
        // Left padding of up to 16 dp separates the characters; the first label gets none, so the
        // group stays left-aligned.
        int paddingInPixel = (int) (16 * percent * density);
        roomIdLabel1.setText(roomIdChar0 + "\u200b");
        roomIdLabel2.setText(roomIdChar1 + "\u200b");
        roomIdLabel3.setText(roomIdChar2 + "\u200b");
        roomIdLabel4.setText(roomIdChar3 + "\u200b");
        roomIdLabel1.setTextSize(idSize);
        roomIdLabel2.setTextSize(idSize);
        roomIdLabel3.setTextSize(idSize);
        roomIdLabel4.setTextSize(idSize);

        roomIdLabel2.setPadding(paddingInPixel, 0, 0, 0);
        roomIdLabel3.setPadding(paddingInPixel, 0, 0, 0);
        roomIdLabel4.setPadding(paddingInPixel, 0, 0, 0);
    }

    /**
     * The row position comes from the tag set on the button in getView, and the progress wheel is
     * found in the button's parent row. The holder bundles user, button and wheel for the
     * background work.
     */
    void handleRequestClick(View v) {
        int position = (Integer) v.getTag();
        NearByUserEntity user = adapter.getItem(position);
        View parent = (View) v.getParent();
        ProgressWheel progressWheel = (ProgressWheel) parent
                .findViewById(R.id.request_progress_bar);

        NearbyExchangeFragment.ExchangeActionHolder holder = new NearbyExchangeFragment.ExchangeActionHolder();
        holder.user = user;
        holder.button = (Button) v;
        holder.progressWheel = progressWheel;
        switch (user.getStatus()) {
            // Status 0: the row moves to 5, which the adapter shows as a spinning wheel. An
            // UpdateNearbyRunnable thread does the work, and the id is recorded in
            // requestedUserIds.
            case 0: {
                LogAgent2.trace(5254);
                user.setStatus(5);
                adapter.notifyDataSetChanged();
                new Thread(new UpdateNearbyRunnable(this, holder)).start();
                String userId = holder.user.getUserId();
                requestedUserIds.add(userId);
                Util.d("RoomExchangeCardActivity", "requestExchange " + userId + holder.user.getName());
                break;
            }
            // Status 2 (the other user has asked): the row moves to 6, also shown as a wheel.
            // CardExchangeTask accepts, and StatusCallback receives the result. target is the same
            // object as user, so both setStatus calls change one entry.
            case 2: {
                LogAgent2.trace(5255);
                user.setStatus(6);
                adapter.notifyDataSetChanged();
                NearByUserEntity target = holder.user;
                target.setStatus(6);
                new CardExchangeTask(this, target.getUserId(), new StatusCallback(this, target, holder), true).execute(new String[0]);
                break;
            }
            // Status 1 and 3, and the in-progress statuses 5 and 6, ignore clicks here.
            default:
                break;

        }
    }

    /**
     * 请求名片交换
     *
     * @param holder
     */
    void requestExhange(final NearbyExchangeFragment.ExchangeActionHolder holder) {
        // With no network it shows a toast and returns without a dialog.
        if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.c_tips_title_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        final NearByUserEntity user = holder.user;
        String avatarPath = null;
        String syncCardId = null;
        String userId = user.getUserId();
        long cardId = -1;
        // The card id is taken from the first source that has one: the card-holder id, then the
        // merge candidate, then a lookup by user id. All three failing leaves -1, so no sync id or
        // avatar is looked up.
        if (user.getCardIdInCardHolder() > 0) {
            cardId = user.getCardIdInCardHolder();
        } else if (user.getToMegreCardId() > 0) {
            cardId = user.getToMegreCardId();
        } else if (user.getToMegreCardId() <= 0) {
            cardId = ChatHelper.getContactIdByUserId(holder.button.getContext(), userId);
        }
        if (cardId > 0) {
            // The card's sync id lets the dialog find the saved card's type and phone, as on the
            // nearby screen; its avatar goes in as the icon, as the chat screens pass it.
            syncCardId = CardUpdateHelper.getSyncCardId(holder.button.getContext(), cardId);
            avatarPath = CardUpdateHelper.getAvatarPath(holder.button.getContext(), cardId);
        }
        // The user id is passed in two argument slots. Everything else about the request comes
        // from this user's row and the optional saved card.
        ExchangeRequestDialog dialog = ExchangeRequestDialog.newInstance(userId, null, null, userId, syncCardId,
                user.getName(), avatarPath, cardId, false, null, false, 8, null);
        // RequestCallback receives the dialog's outcome together with the user and the row views.
        dialog.setCallback(new RequestCallback(this, user, holder));
        dialog.show(getSupportFragmentManager(), "RoomExchangeCardActivity_RequestExchange");
    }

    // Joins the room and polls the users in it, retrying a limited number of times.
    class FindUserRunnable implements Runnable {
        /**
         * Reference to the enclosing activity, for code that receives the runnable instead of the
         * activity.
         */
        final RoomExchangeCardActivity activity = RoomExchangeCardActivity.this;

        public FindUserRunnable(Context context) {
            // Resets the shared attempt count to 4 each time a runnable is built; the context is
            // not used.
            searchRetryCount = 4;
        }

        @Override
        public void run() {
            try {
                // A row tapped since the last run has its status refreshed once here, and then the
                // selection is cleared.
                if (!TextUtils.isEmpty(selectedUserId)) {
                    ChatHelper.queryExchangeStatus(RoomExchangeCardActivity.this, selectedUserId, new StatusUpdateCallback(this));
                }
                selectedUserId = null;
                // Ids seen during this run, seeded with the user's own uid.
                List<String> userIds = new ArrayList<String>();
                userIds.add(accountId);
                RoomExchangeInputPWActivity.RoomExchangeEntity ree = null;
                // Ends when attempts run out, the screen stops, or nearbyStopped is set. Waiting
                // for a location does not use an attempt, so without a fix this loops once a
                // second until the screen stops.
                while (searchRetryCount > 0 && isStarted && !nearbyStopped) {
                    long tm = System.currentTimeMillis();
                    /*拿不到位置不扫描*/
                    if (currentLocation == null) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();

                        }
                    } else {
                        try {
                            // Location is sent as "latitude,longitude"; name, company and title
                            // are sent only when the user's own card was loaded.
                            ree = CardExchangeUtil.joinRoom(roomId, accountId, currentLocation.getLatitude() + "," + currentLocation.getLongitude(), myContactInfo != null ? myContactInfo.getName() : null, myContactInfo != null ? myContactInfo.getCompany() : null, myContactInfo != null ? myContactInfo.getTitle() : null, myContactInfo != null && !TextUtils.isEmpty(myContactInfo.getAvatarLocalPath()));
                            // A group id in the reply posts message 23.
                            if (!TextUtils.isEmpty(ree.groupId)) {
                                handler.sendEmptyMessage(23);
                            }
                            List<NearByUserEntity> list = ree.nearList;
                            // A successful join uses up the attempts, so the loop ends after this
                            // pass.
                            searchRetryCount = 0;
                            if (list != null) {
                                List<NearByUserEntity> list2 = new ArrayList<NearByUserEntity>();
                                for (NearByUserEntity idTmp : list) {
                                    // Users already on the list are skipped; new ones get their
                                    // card-holder id, and status 3 when a local card exists.
                                    if (nearUsers.contains(idTmp)) {
                                        continue;
                                    } else {
                                        Util.info("RoomExchangeCardActivity", "FindUserRunnable user = " + idTmp);

                                        long inCardHolderId = ChatHelper.getContactIdByUserId(getApplicationContext(), idTmp.getUserId());
                                        Util.info("RoomExchangeCardActivity", "inCardHolderId=" + inCardHolderId);

                                        if (inCardHolderId > 0) {
                                            idTmp.setCardIdInCardHolder(inCardHolderId);
                                        }
                                        if (ChatHelper.hasLocalCard(idTmp.getUserId(), getApplicationContext())) {
                                            idTmp.setStatus(3);
                                        }
                                        Util.info("RoomExchangeCardActivity", "FindUserRunnable inCardHolderId=" + inCardHolderId);
                                        list2.add(idTmp);
                                        if (userIds.contains(idTmp.getUserId()))
                                            continue;
                                        else {
                                            userIds.add(idTmp.getUserId());

                                            Util.info("RoomExchangeCardActivity", "FindUserRunnable getUserId " + idTmp.getUserId());
                                        }
                                    }
                                }
                                // New users go to the handler as message 7 with the list as its
                                // object. Their statuses are queried, and NearbyListCallback
                                // receives the answer.
                                if (list2.size() > 0)
                                    handler.sendMessage(handler.obtainMessage(7, list2));
                                nearUserIds = CardExchangeUtil.getUserIds(list2);
                                ChatHelper.queryExchangeStatus(RoomExchangeCardActivity.this, nearUserIds, new NearbyListCallback(this));
                            }
                        } catch (TianShuException e) {

                            e.printStackTrace();
                            // Error 304 sets nearbyStopped and posts message 11 once. The loop
                            // then ends at its next check, after a 2-second pause.
                            if (e.getErrorCode() == 304) {
                                if (!nearbyStopped) {
                                    nearbyStopped = true;
                                    handler.sendEmptyMessage(11);
                                }
                                Thread.sleep(2000);
                                searchRetryCount--;
                                Util.d("RoomExchangeCardActivity", "nearbyStart ,but " + e.getErrorMsg());
                            } else {
                                // Error 102 ends the search at once and posts message 15. Any
                                // other server error waits 2 seconds and uses one attempt.
                                if (e.getErrorCode() == 102) {
                                    searchRetryCount = 0;
                                    handler.sendEmptyMessage(15);

                                } else {
                                    Thread.sleep(2000);
                                    searchRetryCount--;
                                }
                            }

                        } catch (Exception e) {
                            // An interrupt during this sleep is caught by the outer catch and ends
                            // the runnable.
                            Thread.sleep(2000);
                            searchRetryCount--;
                            e.printStackTrace();
                            Util.warn("RoomExchangeCardActivity", "e=" + e.getMessage());
                        }
                    }
                    // Paces the loop to about one pass per second. A join that took 300 ms adds a
                    // 700 ms sleep, while a pass that already slept 1000 ms adds none.
                    long tmshift = System.currentTimeMillis() - tm;
                    if (tmshift < 1000 && tmshift > 0) {
                        try {
                            Thread.sleep(1000 - tmshift);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocation(LocationInfo location) {
        Util.info("RoomExchangeCardActivity", "location=" + location);
        if (location != null) {
            if (currentLocation == null) {
                currentLocation = location;
                handler.sendEmptyMessage(9101);
                Util.info("RoomExchangeCardActivity", "onReceivedLocation MSG_EVENT_3100_ROOMIN");

            }
            currentLocation = location;
            Util.info("RoomExchangeCardActivity", "location=" + location.getLatitude() + "," + location.getLongitude());
            Util.info("RoomExchangeCardActivity", "location.getLocType()=" + location.getType());
            if (++locationUpdateCount >= locationUpdateThreshold) {
                locationClient.stopListening();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Request button: it needs a network and at least one enabled location provider. Each
        // failure shows its own toast and returns.
        if (vId == R.id.request_exchange_btn) {
            if (!Util.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (locationClient != null && !locationClient.isGpsEnabled() && !locationClient.isNetworkEnabled()) {
                Toast toast = Toast.makeText(this, R.string.c_tips_no_location_setting, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // Before the request the pre-operation dialog loads the user's own card;
            // AvatarViewCallback receives the result with the clicked button.
            PreOperationDialogFragment pdf = PreOperationDialogFragment.newInstance(new AvatarViewCallback(this, v));
            pdf.setFromType(0);
            pdf.setAutoLoadMyCard(true);
            pdf.show(getSupportFragmentManager(), "RoomExchangeCardActivity_PreOperationDialogFragment");
        } else if (vId == R.id.item_click_layout) {
            int position = (Integer) v.getTag();
            NearByUserEntity item = adapter.getItem(position);
            selectedUserId = item.getUserId();
            // A saved user (status 3) with a local card opens the full card by contact id.
            // Otherwise a short card is built from the row's fields, with the status passed as
            // RELATION_TYPE.
            if (item.getStatus() == 3) {
                long cardId = -1;
                cardId = ChatHelper.getContactIdByUserId(this, selectedUserId);
                if (cardId > 0) {
                    Intent intent_name_detail = new Intent();
                    intent_name_detail.setClass(this, CardViewFragment.Activity.class);
                    intent_name_detail.putExtra("contact_id", cardId);
                    startActivity(intent_name_detail);
                    return;
                }
            }
            Intent intent_name_detail = new Intent();
            intent_name_detail.setClass(this, CardViewFragment.Activity.class);
            intent_name_detail.putExtra("EXTRA_IS_SHORTCARD_TYPE", true);
            intent_name_detail.putExtra("EXTRA_USER_ID", selectedUserId);
            intent_name_detail.putExtra("EXTRA_COMPANY_NAME", item.getCompany());
            intent_name_detail.putExtra("EXTRA_TITLE", item.getTitle());
            intent_name_detail.putExtra("EXTRA_PERSONAL_NAME", item.getName());
            intent_name_detail.putExtra("RELATION_TYPE", item.getStatus());

            this.startActivity(intent_name_detail);
        }

    }

    /**
     * 启动找寻用户
     */
    final void startFindUserThread() {
        // Each call starts a new ExchangeStartThread; nothing here stops a second call from
        // running alongside the first.
        Thread findUserThread = new ExchangeStartThread(this);

        findUserThread.start();
    }

    // accessors used by the listener classes of this package
    static boolean callFullyCreateGroup(RoomExchangeCardActivity activity, String userId, String groupName) {
        return activity.fullyCreateGroup(userId, groupName);
    }

    static void callHandleRequestClick(RoomExchangeCardActivity activity, View v) {
        activity.handleRequestClick(v);
    }

    static void callRequestExchange(RoomExchangeCardActivity activity, NearbyExchangeFragment.ExchangeActionHolder holder) {
        activity.requestExhange(holder);
    }

    /**
     * Adapter over nearUsers. Each row's button text, color and clickability follow the user's
     * status: 0 send or save, 1 disabled, 2 agree, 3 saved, and 5 or 6 a spinner.
     */
    class NearbyUserAdapter extends ArrayAdapter<NearByUserEntity> {

        LayoutInflater inflater;

        public NearbyUserAdapter(Context context, int textViewResourceId,
                                 List<NearByUserEntity> objects) {
            super(context, textViewResourceId, objects);
            // Creates the activity's image loader, which onDestroy releases, with a Handler for
            // the thread that builds the adapter.
            imageLoader = ImageLoader2.newInstance(new Handler());
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old state, so every property below that some status changes
            // is set again on each bind.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.nearby_user_item,
                        parent, false);
            }

            RoundRectImageView avatar = (RoundRectImageView) view
                    .findViewById(R.id.img_card_info_head);
            TextView name = (TextView) view
                    .findViewById(R.id.tv_card_info_name);
            TextView title = (TextView) view
                    .findViewById(R.id.tv_card_info_title);
            TextView org = (TextView) view
                    .findViewById(R.id.tv_card_info_org);
            Button btnRequest = (Button) view
                    .findViewById(R.id.request_exchange_btn);
            ProgressWheel progressWheel = (ProgressWheel) view
                    .findViewById(R.id.request_progress_bar);

            NearByUserEntity item = getItem(position);
            Bitmap avatarBitmap = null;
            // Avatar bytes that are absent or fail to decode lead to a text avatar from the name.
            // A remote photo is then loaded only when a URL can be built and the user has an
            // avatar.
            if (item.getAvatarByte() != null) {
                avatarBitmap = BitmapFactory.decodeByteArray(item.getAvatarByte(), 0, item.getAvatarByte().length);
            }
            avatar.setTag(avatar.getId(), "");
            if (avatarBitmap == null) {
                avatar.setTextAvatar(ChatMediaUtils.getNameIndexKey(item.getName()), item.getName());
                String url = NearbyExchangeFragment.buildPhotoUrl(item.getProfileKey());
                if (!TextUtils.isEmpty(url) && item.isHasAvatar()) {

                    imageLoader.load(url, item.getUserId(), avatar, true, new NearbyAvatarCallback(this, item));

                }
            } else {
                avatar.setImageBitmap(avatarBitmap);
            }
            name.setText(item.getName());
            if (!TextUtils.isEmpty(item.getTitle())) {
                title.setVisibility(View.VISIBLE);
                title.setText(item.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.getCompany())) {
                org.setVisibility(View.VISIBLE);
                org.setText(item.getCompany());
            } else {
                org.setVisibility(View.GONE);
            }
            // Defaults for a recycled row: wheel hidden, button visible, blue background and this
            // activity as listener. Setting the listener also makes the button clickable again
            // after a status-3 bind.
            progressWheel.setVisibility(View.GONE);
            int status = item.getStatus();
            btnRequest.setTag(position);
            btnRequest.setBackgroundResource(R.drawable.btn_bg_blue);
            item.getCardIdInCardHolder();
            btnRequest.setVisibility(View.VISIBLE);
            btnRequest.setOnClickListener(RoomExchangeCardActivity.this);
            if (status == 0) {
                btnRequest.setEnabled(true);
                btnRequest.setVisibility(View.VISIBLE);
                // An unsaved user whose card already exists in the card holder gets the send-card
                // label; any other gets the save label.
                long inCardHolderId = ChatHelper.getContactIdByUserId(RoomExchangeCardActivity.this, item.getUserId());
                if (inCardHolderId > 0) {
                    btnRequest.setText(R.string.c_im_btn_send_card);
                } else {
                    btnRequest.setText(R.string.cc_62_save);
                }
                btnRequest.setBackgroundResource(R.drawable.btn_bg_blue);
                btnRequest.setTextColor(getResources().getColor(R.color.color_white));
            } else if (status == 3) {
                btnRequest.setText(getString(R.string.cc_62_saved));
                btnRequest.setBackgroundResource(android.R.color.transparent);
                btnRequest.setTextColor(getResources().getColor(R.color.color_A0A0A0));
                btnRequest.setOnClickListener(null);
                btnRequest.setClickable(false);
            } else if (status == 1) {
                btnRequest.setText(R.string.cc_630_group_exchange_btn);
                btnRequest.setBackgroundResource(android.R.color.transparent);
                btnRequest.setTextColor(getResources().getColor(R.color.color_gray));
                btnRequest.setEnabled(false);
            } else if (status == 2) {

                btnRequest.setEnabled(true);
                btnRequest.setTextColor(getResources().getColor(R.color.color_white));
                btnRequest.setText(R.string.c_text_exchange_agree);
                btnRequest.setBackgroundResource(R.drawable.btn_bg_blue);
            } else if (status == 5 || status == 6) {
                btnRequest.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams layoutParams = btnRequest.getLayoutParams();
            // The saved label wraps its text; every other status uses the fixed request-button
            // height.
            if (status == 3) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.nearby_request_btn_height);
            }
            btnRequest.setLayoutParams(layoutParams);

            View viewLayout = view.findViewById(R.id.item_click_layout);
            // The row body carries its position too, so onClick can find the item.
            viewLayout.setTag(position);
            viewLayout.setOnClickListener(RoomExchangeCardActivity.this);
            return view;
        }
    }
}
