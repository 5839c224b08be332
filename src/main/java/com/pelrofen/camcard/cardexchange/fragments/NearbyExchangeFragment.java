package com.pelrofen.camcard.cardexchange.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import app.callback.BundleListener;
import location.LocationCallback;
import location.LocationClient;
import location.LocationInfo;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.cardexchange.NearByUserEntity;
import com.pelrofen.camcard.cardexchange.data.ExchangeHostManager;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.camcard.chat.image.CardExchangeTask;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.service.ProgressCallback;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.imhttp.notification.ExchangeCompleteMsg;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.message.MsgChannelMsg;
import com.pelrofen.tianshu.message.data.RequestExchangeMessage;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.view.ProgressWheel;
import com.pelrofen.view.RoundRectImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The fragment is its own location callback, and its own click listener for every row button and
 * row body the adapter builds.
 */
public class NearbyExchangeFragment extends Fragment implements
        LocationCallback, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "NearbyExchangeFragment";
    /**
     * Replaced with a new instance on every onStart and stopped in onStop, so a location request
     * started in one start–stop cycle does not run into the next.
     */
    LocationClient locationService;
    /**
     * Latest fix from onLocation, or null before the first one. FindUserRunnable reads it to build
     * the "lat,lng" string, and onResume skips message 4 while it is still null.
     */
    private LocationInfo currentLocation;
    /**
     * Filled from the current account in onCreate; accountId scopes the sync-state query in
     * onCreateView.
     */
    private long accountId;
    String myUserId = null;
    private String myAccountName = null;
    /**
     * User id of the row body clicked last. The next FindUserRunnable run queries its exchange
     * status once and then resets it to null.
     */
    private String selectedUserId;
    ListView userListView;
    /**
     * Set true in onResume once a location provider is usable and false in stopFinding; onLocation
     * checks it before replacing currentLocation.
     */
    boolean isFinding = false;
    /**
     * Once true it is never set back to false in this class. Each change from false to true sends
     * message 11 one time, and a true value ends the FindUserRunnable retry loop.
     */
    private boolean isExchangeDisabled = false;
    /**
     * Loop condition for FindUserRunnable: onResume sets it and stopFinding clears it, so a pause
     * stops further fetch attempts.
     */
    private boolean isActive = true;
    /**
     * The exchange button clicked last. The nested Activity reads it back in onBundle once the
     * pre-operation dialog returns action 101.
     */
    private View preOperationView;
    View pressLayout = null;
    // 现已加入人列表
    LinkedList<NearByUserEntity> nearbyUsers = new LinkedList<NearByUserEntity>();
    // 我请求的人
    HashMap<RequestMsgTmpEntity, Boolean> requestEntityMap = new HashMap<RequestMsgTmpEntity, Boolean>();

    /**
     * 发出请求的userId
     */
    private List<String> requestedUserIds = new ArrayList<String>();
    /**
     * Created lazily on the first location fix, so onStart can only reconnect it on a later start,
     * and onDestroy unregisters uiHandler from it when it exists.
     */
    ExchangeHostManager nearbyDataManager;
    /**
     * True while FindUserRunnable runs, including its retries; reset at the end of every run
     * whether it succeeded or not.
     */
    boolean isFindRunning = false;

    List<ExchangeStatus> exchangeStatusList;

    /**
     * Gets integer message codes from this class: 3 with Integer 1 when there is no network, 1 and
     * 4 on resume, 5 from stopFinding, 7 with a list of new users, 9 after a status change and 11
     * when exchange gets disabled.
     */
    Handler uiHandler = new NearbyUiHandler(this);

    /**
     * One-shot timer set on every resume and cancelled in stopFinding and onStop.
     */
    private Timer findTimer;

    boolean isPaused = false;

    /**
     * Keeps showKickedOffDialog from showing its dialog more than once for this fragment instance.
     */
    boolean kickedOffShown = false;
    LinearLayout failedLayout;
    TextView failedTextView;
    private FrameLayout guideLayout;
    private ContactInfo myContactInfo = null;

    TextView tipsTextView;
    TextView tipsCountTextView;
    ImageView myCardImage;
    View starsFlyView;

    /**
     * These three runnables start the pulse animation in stages. They are posted at 0, 1000 and
     * 2000 ms on resume or when the fragment is shown again, and removed together when it is
     * hidden or stopped.
     */
    Runnable startAnimTask = new AnimStartRunnable(this);

    Runnable midAnimTask = new AnimMidRunnable(this);

    Runnable lateAnimTask = new AnimLateRunnable(this);

    /**
     * Milliseconds from the last onResume to the last recordNearbyStats call.
     */
    long pausedDuration = 0;
    private long resumeTime = 0;

    /**
     * Number of nearby users at the previous stats record, so the next record can log only how
     * many were added since then.
     */
    private int lastNearbyCount = 0;

    ImageView animImage1;
    ImageView animImage2;
    ImageView animImage3;
    ImageView animImage4;
    ImageView animImage5;
    /**
     * Set when a no-network message was sent. The next resume that has network calls stopFinding
     * first, and recordNearbyStats logs nothing while it is set.
     */
    private boolean noNetworkPending = false;

    /**
     * Counts non-null fixes. When it reaches locationFixLimit (4), onLocation stops listening, so
     * at most four fixes are handled per client unless a new request is made.
     */
    private int locationFixCount = 0;
    private int locationFixLimit = 4;
    /**
     * User ids from the latest fetch whose exchange status is being queried in the background.
     */
    private ArrayList<String> pendingUserIds;

    /**
     * Assigned in the adapter constructor and released in onDestroy.
     */
    ImageLoader2 imageLoader;

    /**
     * Reads the current account before any view exists, because the ids and email are needed by
     * the fetch and the preference keys.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BcrApplication.AccountState accountState = ((BcrApplication) getActivity().getApplication())
                .getCurrentAccount();
        // With no account, or with the placeholder default uid, the activity finishes. Only a null
        // account returns early, because the placeholder account can still fill the fields below
        // without a null dereference.
        if (accountState == null || "noaccount@default".equals(accountState.getUid())) {
            getActivity().finish();
            if (accountState == null) {
                return;
            }
        }
        myUserId = accountState.getUid();
        myAccountName = accountState.getEmail();
        accountId = accountState.getId();
        new Thread(new NetworkTypeRunnable(this)).start();
    }

    /**
     * Wires the views, sets the initial visibility (card image shown, list and failure layout
     * hidden) and checks whether the user's own card can be used for exchange.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nearby_exchange, null, false);
        pressLayout = rootView.findViewById(R.id.nearby_press_layout);
        myCardImage = (ImageView) rootView.findViewById(R.id.mycard_imageview);
        userListView = (ListView) rootView.findViewById(R.id.near_user_list);
        failedLayout = (LinearLayout) rootView.findViewById(R.id.nearby_failed_layout);
        failedTextView = (TextView) rootView.findViewById(R.id.exchange_failed_textview);
        tipsTextView = (TextView) rootView.findViewById(R.id.nearby_tips_textview);
        tipsCountTextView = (TextView) rootView.findViewById(R.id.nearby_tips_textview_count);
        starsFlyView = rootView.findViewById(R.id.exchange_starsflyview);
        animImage1 = (ImageView) rootView.findViewById(R.id.nearby_btn_anim1);
        animImage2 = (ImageView) rootView.findViewById(R.id.nearby_btn_anim2);
        animImage3 = (ImageView) rootView.findViewById(R.id.nearby_btn_anim3);
        animImage4 = (ImageView) rootView.findViewById(R.id.nearby_btn_anim4);
        animImage5 = (ImageView) rootView.findViewById(R.id.nearby_btn_anim5);
        // On one device manufacturer matched by Build.MANUFACTURER, two of the animated images are
        // forced to software rendering; other devices keep their default layer type.
        if ("meizu".equals(Build.MANUFACTURER.toLowerCase())){
            animImage4.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            animImage5.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        guideLayout = (FrameLayout) rootView.findViewById(R.id.incude_guide);
        myCardImage.setVisibility(View.VISIBLE);
        userListView.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
        // Sending disconnection message
        if (!Util.isNetworkAvailable(getActivity())) {
            uiHandler.sendMessage(uiHandler.obtainMessage(
                    3, new Integer(1)));
            noNetworkPending = true;
        }
        // The adapter wraps nearbyUsers itself, so adding to or changing that list shows up after
        // the adapter is notified.
        userAdapter = new NearbyUserAdapter(getActivity(), R.layout.nearby_user_item, nearbyUsers);

        // A blank, non-selectable footer with the height of nearby_bottom_height adds empty space
        // below the last row; the null data and the false flag keep it from taking clicks.
        LinearLayout footer = new LinearLayout(getActivity());
        AbsListView.LayoutParams layoutParams
                = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.nearby_bottom_height);

        footer.setLayoutParams(layoutParams);
        userListView.addFooterView(footer, null, false);
        userListView.setFooterDividersEnabled(false);
        userListView.setAdapter(userAdapter);
        if (getActivity() != null) {
            // A card id above zero means the user has a card of their own; otherwise exchange is
            // disabled and myContactInfo stays null.
            long cardId = Util.getMyCardId(getActivity(), true);
            if (cardId > 0) {
                // Looks up the sync state of the own card's file for this account. A state of 1
                // disables exchange and sends message 11 unless it was already disabled.
                Cursor cursor = getActivity().getContentResolver().query(ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI,
                        new String[]{"sync_state"},
                        new StringBuilder("file_uid='mycard' AND sync_account_id=").
                                append(accountId).toString(),
                        null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        int state = cursor.getInt(0);
                        if (state == 1
                                && !isExchangeDisabled) {
                            isExchangeDisabled = true;
                            uiHandler.sendEmptyMessage(11);
                        }
                    }
                    cursor.close();
                }

                // Name, company, title and avatar path from this contact are sent with every
                // nearby fetch.
                myContactInfo = CloudUtil.buildContactInfo(getActivity(),
                        cardId);
            } else if (!isExchangeDisabled) {
                isExchangeDisabled = true;
                uiHandler.sendEmptyMessage(11);
            }
        }

        guideLayout.setVisibility(View.GONE);
        return rootView;
    }


    /**
     * Saves each pending exchange request whose map value is true, then tears down the handler
     * link and requests an auto sync. RequestMsgTmpEntity does not override equals or hashCode, so
     * map keys match by identity.
     */
    @Override public void onDestroy() {
        Iterator<RequestMsgTmpEntity> iterator = requestEntityMap.keySet().iterator();
        while (iterator.hasNext()) {
            RequestMsgTmpEntity entity = iterator.next();
            Boolean flag = requestEntityMap.get(entity);
            if (flag != null && flag) {
                MessageUtil.saveCardExchangeMessage(getActivity(), entity.name, entity.requestExchangeMessage, entity.msgChannelMsg, 0);
            }
        }
        // A null token removes every pending runnable and message, so no animation step or handler
        // message runs after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        if (nearbyDataManager != null) {
            nearbyDataManager.unregisterHandler(uiHandler);
        }
        ProviderSyncHelper.requestAutoSync(getActivity());

        if (imageLoader != null)imageLoader.release();
        super.onDestroy();
    }

    /**
     * Hiding stops the same animations stopFinding stops but leaves the timer and flags alone;
     * showing again restarts the 0/1000/2000 ms animation schedule.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            uiHandler.removeCallbacks(startAnimTask);
            uiHandler.removeCallbacks(midAnimTask);
            uiHandler.removeCallbacks(lateAnimTask);
            animImage1.clearAnimation();
            animImage2.clearAnimation();
            animImage3.clearAnimation();
            animImage4.setVisibility(View.GONE);
            animImage4.clearAnimation();
            animImage5.clearAnimation();
        } else {
            uiHandler.post(startAnimTask);
            uiHandler.postDelayed(midAnimTask, 1000);
            uiHandler.postDelayed(lateAnimTask, 2000);
        }
    }

    /**
     * recordNearbyStats also calls stopFinding unless a no-network state is pending.
     */
    @Override public void onPause() {
        super.onPause();
        isPaused = true;
        recordNearbyStats();
    }

    /**
     * Restarts the IM channel when it is offline, stamps resumeTime for the stats, and starts
     * finding only when the network is up and a location provider is enabled.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!CCIMPolicy.isOnline()) {
            GroupHeadUtil.startChannelService(getActivity());
        }
        resumeTime = System.currentTimeMillis();
        isActive = true;
        LogAgent2.action(5156);
        Util.info("NearbyExchangeFragment", "MotionEvent.ACTION_DOWN");
        if (!Util.isNetworkAvailable(getActivity())) {
            uiHandler.sendMessage(uiHandler.obtainMessage(3, new Integer(1)));
            noNetworkPending = true;
        } else {
            // Recovers from an earlier no-network state: stopFinding resets the animations and
            // timer, clears isFinding and isActive, and sends message 5 before the flag is
            // dropped.
            if (noNetworkPending) {
                stopFinding();
                noNetworkPending = false;
            }
            // A null client counts as usable, so finding starts as long as either the GPS or the
            // network provider is enabled.
            if (locationService == null
                    || locationService.isGpsEnabled()
                    || locationService.isNetworkEnabled()) {
                isFinding = true;

                uiHandler.post(startAnimTask);
                uiHandler.postDelayed(midAnimTask, 1000);
                uiHandler.postDelayed(lateAnimTask, 2000);
                uiHandler.sendEmptyMessage(1);

                // A new Timer each resume runs FindTimerTask once after 1 × 60 × 1000 = 60000 ms.
                findTimer = new Timer();
                findTimer.schedule(new FindTimerTask(this), 1L * 60 * 1000);
                if (currentLocation != null) {
                    // A fix older than 3 × 60 × 1000 = 180000 ms triggers a fresh location
                    // request; for example, a fix taken 200 s ago is refreshed while one from 100
                    // s ago is kept.
                    if (System.currentTimeMillis() - currentLocation.getTime() > 3L * 60 * 1000) {
                        locationService.requestLocation();
                    }
                    // hasMessages keeps message 4 from being queued twice when resumes follow each
                    // other quickly.
                    if (!uiHandler.hasMessages(4)) {
                        Util.info("NearbyExchangeFragment", "startFind() MSG_FIND_ING");
                        uiHandler.sendEmptyMessage(4);
                    }
                }
            } else {
                // No provider enabled: a long toast in the middle of the screen asks the user to
                // turn on location, and nothing else starts.
                Toast toast = Toast.makeText(getActivity(),
                        R.string.c_tips_no_location_setting, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override public void onStart() {
        // Reconnects a manager made during an earlier start; on the first start it is still null
        // until a fix arrives.
        if (nearbyDataManager != null) {
            nearbyDataManager.connect(uiHandler,null,null);
        }
        // The application context keeps the location client from holding on to the activity.
        locationService = new LocationClient(getActivity().getApplicationContext());

        locationService.setCallback(this);
        System.currentTimeMillis();
        locationService.requestLocation();

        checkLocationSettings();
        super.onStart();

        //register EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Stops location updates and the timer, logs event 5180 once if any listed user still has
     * status 1, then unregisters from EventBus.
     */
    @Override public void onStop() {
        locationService.stopUpdates();
        try {
            // Clearing the callback is wrapped so that an exception there cannot stop the rest of
            // the teardown.
            locationService.setCallback(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (findTimer != null) {
            findTimer.cancel();
        }
        Iterator<NearByUserEntity> iterator = nearbyUsers.iterator();
        while (iterator.hasNext()) {
            NearByUserEntity user = iterator.next();
            if (user.getStatus() == 1) {
                LogAgent2.action(5180);
                break;
            }

        }
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stops the animations and the timer and clears isFinding and isActive, which ends any
     * FindUserRunnable loop at its next check; message 5 then tells the handler that finding
     * stopped.
     */
    void stopFinding() {
        uiHandler.removeCallbacks(startAnimTask);
        uiHandler.removeCallbacks(midAnimTask);
        uiHandler.removeCallbacks(lateAnimTask);
        animImage1.clearAnimation();
        animImage2.clearAnimation();
        animImage3.clearAnimation();
        animImage4.setVisibility(View.GONE);
        animImage4.clearAnimation();
        animImage5.clearAnimation();

        myCardImage.clearAnimation();

        isFinding = false;
        isActive = false;

        if (findTimer != null) {
            findTimer.cancel();
        }
        uiHandler.sendEmptyMessage(5);
    }

    /**
     * Background fetch of nearby users. It needs currentLocation and myContactInfo to be non-null;
     * if either is null, the NullPointerException is caught by the generic handler and counted as
     * a failed attempt.
     */
    class FindUserRunnable implements Runnable {
        final NearbyExchangeFragment fragment = NearbyExchangeFragment.this;

        Context context;

        public FindUserRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            isFindRunning = true;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            try {
                if (!TextUtils.isEmpty(selectedUserId)) {
                    // The clicked user's status is queried once per run, and the id is cleared
                    // whether or not a query was made.
                    ChatHelper.queryExchangeStatus(getActivity(), selectedUserId, new UserStatusCallback(this));
                }
                selectedUserId = null;
                List<String> allUseId = new ArrayList<String>();
                allUseId.add(myUserId);
                // Up to six attempts while active and enabled. Each failure sleeps 2 s plus the
                // 100 ms pause, so six failures take about 6 × 2.1 = 12.6 s; success sets retry to
                // 0 and ends the loop.
                int retry = 6;
                while (retry > 0 && isActive && !isExchangeDisabled) {
                    try {
                        //发送请求
                        boolean isSendcard = false;
                        // A per-account preference flag: the fetch sends 1 until the first
                        // successful fetch, after which the flag is committed and later fetches
                        // send 0.
                        if (!sp.getBoolean("key_is_used_nearby_card_" + myAccountName, false)) {
                            isSendcard = true;
                        }

                        List<NearByUserEntity> responseUsers = CardExchangeUtil
                                .fetchNearbyUsers(myUserId, currentLocation.getLatitude() + "," + currentLocation.getLongitude(),
                                        myContactInfo.getName(),
                                        myContactInfo.getCompany(),
                                        myContactInfo.getTitle(),
                                        !TextUtils.isEmpty(myContactInfo.getAvatarLocalPath()),
                                        CardExchangeUtil.getLanguageCode(), isSendcard ? 1 : 0);
                        retry = 0;
                        isFindRunning = false;
                        Util.info(TAG, "users.size=" + responseUsers.size());
                        if (isSendcard) {
                            sp.edit()
                                    .putBoolean("key_is_used_nearby_card_" + myAccountName, true)
                                    .commit();
                        }
                        // Users already in nearbyUsers are skipped, so only new users reach the
                        // handler.
                        List<NearByUserEntity> users = new ArrayList<NearByUserEntity>();
                        for (NearByUserEntity user : responseUsers) {
                            if (nearbyUsers.contains(user)) {
                                continue;
                            }
                            Util.info(TAG, "user id=" + user);
                            // A positive contact id means the user is already in the card holder;
                            // that id is kept on the entity for later dialogs.
                            long cardId = ChatHelper.getContactIdByUserId(context.getApplicationContext(), user.getUserId());
                            Util.info(TAG, "inCardHolderId=" + cardId);
                            if (cardId > 0) {
                                user.setCardIdInCardHolder(cardId);
                            }
                            //检查该IM联系人是否在名片夹中，如果存在则状态显示已保存
                            if (ChatHelper.hasLocalCard(user.getUserId(), context.getApplicationContext())) {
                                // Status 3 makes the row show the saved label and turns off its
                                // button.
                                user.setStatus(3);
                            }
                            users.add(user);
                            if (allUseId.contains(user.getUserId())) {
                                continue;
                            }
                            allUseId.add(user.getUserId());
                        }
                        // Message 7 carries only the new users and is not sent for an empty batch.
                        if (users.size() > 0) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(7,
                                    users));
                        }
                        // Statuses of the new users are fetched in the background, and results
                        // come back through ExchangeStatusListener.
                        pendingUserIds = CardExchangeUtil.getUserIds(users);
                        //后台获取列表状态
                        ChatHelper
                                .queryExchangeStatus(context, pendingUserIds, new ExchangeStatusListener(this));
                        retry = 0;
                    } catch (TianShuException e) {
                        e.printStackTrace();
                        // Error code 304 disables exchange once, logging event 5185 and sending
                        // message 11. Because isExchangeDisabled is now true, the loop ends after
                        // the sleep even with retries left.
                        if (e.getErrorCode() == 304) {
                            if (!isExchangeDisabled) {
                                LogAgent2.action(5185);
                                isExchangeDisabled = true;
                                uiHandler.sendEmptyMessage(11);
                            }
                            Thread.sleep(2L * 1000);
                            retry--;
                            Util.d(TAG, "nearbyStart ,but " + e.getErrorMsg());
                        } else {
                            Thread.sleep(2L * 1000);
                            retry--;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Thread.sleep(2L * 1000);
                        retry--;
                        Util.error(TAG, "e=" + e.getMessage());
                    }
                    // A short pause between loop checks that applies after every iteration, even a
                    // successful one.
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isFindRunning = false;
            Util.info(TAG, "FindUserRunnable end");
        }
    }

    NearbyUserAdapter userAdapter;

    /**
     * Binds each nearby user to a row: avatar, name, optional title and company, and an action
     * button whose text, style and clickability depend on the user's status.
     */
    class NearbyUserAdapter extends ArrayAdapter<NearByUserEntity> {
        LayoutInflater inflater;

        public NearbyUserAdapter(Context context, int resource,
                                 List<NearByUserEntity> objects) {
            super(context, resource, objects);
            // Handler() binds to the constructing thread's looper, which is the main thread here
            // because the adapter is built in onCreateView.
            imageLoader = ImageLoader2.getInstance(new Handler());
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            Bitmap bitmap = null;
            View view;
            // Reuses the row and its ViewHolder when one is recycled, so findViewById runs only
            // for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.nearby_user_item, parent, false);
                holder.avatarView = (RoundRectImageView) view
                        .findViewById(R.id.img_card_info_head);
                holder.nameView = (TextView) view.findViewById(R.id.tv_card_info_name);
                holder.titleView = (TextView) view.findViewById(R.id.tv_card_info_title);
                holder.companyView = (TextView) view.findViewById(R.id.tv_card_info_org);
                holder.exchangeButton = (Button) view.findViewById(R.id.request_exchange_btn);
                holder.progressWheel = (ProgressWheel) view.findViewById(R.id.request_progress_bar);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            NearByUserEntity user = getItem(position);

            // Avatar bytes on the entity are decoded first. If they are missing or cannot be
            // decoded, a text avatar from the name is shown, and a remote load is started when the
            // user has an avatar and a URL can be built.
            if (user.getAvatarByte() != null) {
                bitmap = BitmapFactory.decodeByteArray(
                        user.getAvatarByte(), 0, user.getAvatarByte().length);
            }

            holder.avatarView.setTag(holder.avatarView.getId(), "");

            if (bitmap == null) {
                holder.avatarView.setTextAvatar(ChatMediaUtils.getNameIndexKey(user.getName()), user.getName());
                getActivity();
                String url = buildPhotoUrl(user.getProfileKey());
                if (!TextUtils.isEmpty(url) && user.isHasAvatar()) {
                    imageLoader.load(url, user.getUserId(), holder.avatarView, true, new AvatarLoadCallback(this, user));
                }
            } else {
                holder.avatarView.setImageBitmap(bitmap);
            }

            holder.nameView.setText(user.getName());
            if (TextUtils.isEmpty(user.getTitle())) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(user.getTitle());
            }

            if (TextUtils.isEmpty(user.getCompany())) {
                holder.companyView.setVisibility(View.GONE);
            } else {
                holder.companyView.setVisibility(View.VISIBLE);
                holder.companyView.setText(user.getCompany());
            }

            holder.progressWheel.setVisibility(View.GONE);
            int status = user.getStatus();
            Util.info("NearbyExchangeFragment", "getView status==" + status);
            // The row position goes on the button so handleRequestClick can find the user after
            // the pre-operation dialog returns.
            holder.exchangeButton.setTag(position);
            holder.exchangeButton.setVisibility(View.VISIBLE);
            // Status 0 (no exchange yet): the button offers sending the card when the user is
            // already a local contact, otherwise exchange-and-save.
            if (status == 0) {
                long cardId = ChatHelper.getContactIdByUserId(getActivity(), user.getUserId());
                if (cardId > 0) {
                    holder.exchangeButton.setText(R.string.c_im_btn_send_card);
                } else {
                    holder.exchangeButton.setText(R.string.cc_61_exchange_save);
                }
                holder.exchangeButton.setEnabled(true);
                holder.exchangeButton.setBackgroundResource(R.drawable.btn_bg_blue);
                holder.exchangeButton.setTextColor(getResources().getColor(R.color.color_white));
            } else if (status == 1) {

                holder.exchangeButton.setText(R.string.cc_630_group_exchange_btn);
                holder.exchangeButton.setBackgroundResource(android.R.color.transparent);
                holder.exchangeButton.setTextColor(getResources().getColor(R.color.color_A0A0A0));
                holder.exchangeButton.setEnabled(false);
            } else if (status == 2) {
                holder.exchangeButton.setEnabled(true);
                holder.exchangeButton.setTextColor(getResources().getColor(R.color.color_white));
                holder.exchangeButton.setText(R.string.c_text_exchange_agree);
                holder.exchangeButton.setBackgroundResource(R.drawable.btn_bg_blue);
            } else if (status == 3) {
                holder.exchangeButton.setText(getString(R.string.cc_62_saved));
                holder.exchangeButton.setBackgroundResource(android.R.color.transparent);
                holder.exchangeButton.setTextColor(getResources().getColor(R.color.color_A0A0A0));
            } else if (status == 5 || status == 6) {
                holder.exchangeButton.setVisibility(View.GONE);
                holder.progressWheel.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams layoutParams = holder.exchangeButton.getLayoutParams();
            // Saved rows (status 3) get a non-clickable, wrap-height button; all other statuses
            // get a fixed height and the fragment's click listener.
            if (3 == status) {
                holder.exchangeButton.setClickable(false);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                holder.exchangeButton.setClickable(true);
                holder.exchangeButton.setOnClickListener(NearbyExchangeFragment.this);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.nearby_request_btn_height);
            }
            holder.exchangeButton.setLayoutParams(layoutParams);
            // The row body also carries its position, which onClick uses to open the user's card.
            View clickView = view.findViewById(R.id.item_click_layout);
            clickView.setTag(position);
            // 保存或者查看个人名片
            clickView.setOnClickListener(NearbyExchangeFragment.this);

            return view;
        }

    }

    /**
     * Returns null for an empty key; otherwise builds a download URL on the current API host that
     * asks for the PHOTO field of the profile vcard belonging to person_id equal to the key.
     */
    public static String buildPhotoUrl(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String url = TianShuAPI.getUserInfo().getSAPI() + "/download_person_field?"
                + "person_id=" + key
                + "&folder_name=" + "CamCard_Profile"
                + "&file_name=" + "mycard.vcf"
                + "&field=" + "PHOTO";

        AppUtils.logStringPair("url=", url, TAG);

        return url;
    }

    /**
     * Only code 1 shows the kicked-off dialog, at most once per fragment instance; its OK, cancel
     * and dismiss listeners are given this fragment.
     */
    public void showKickedOffDialog(int code) {
        if (code == 1 && !kickedOffShown) {
            kickedOffShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setTitle(R.string.c_im_kickoff_dialog_title);
            builder.setMessage(R.string.cc_630_kicked_off);
            builder.setPositiveButton(R.string.ok_button, new OkKickedClickListener(this));
            builder.setNegativeButton(R.string.cancle_button, new CancelKickedClickListener(this));
            AppUtils.showDialogOnDismiss(builder, new DismissKickedListener(this));
        }
    }

    private class ViewHolder {
        RoundRectImageView avatarView;
        TextView nameView;
        TextView titleView;
        TextView companyView;
        Button exchangeButton;
        ProgressWheel progressWheel;
    }

    /**
     * Host activity. It asks for fine-location permission on create and only adds the fragment
     * once that permission is granted, then passes IM progress codes and pre-operation dialog
     * results to the fragment.
     */
    public static class Activity extends ActionBarActivity
            implements ProgressCallback, BundleListener {
        NearbyExchangeFragment fragment = null;

        @Override protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LogAgent2.action(100085);
            setContentView(R.layout.new5d_layout);
            //检测权限，申请Location权限之后在生成fragment
            PermissionRequester.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 123, true, this.getString(R.string.cc659_open_location_permission_warning));
        }

        /**
         * Only progress flagged "IM" is forwarded, and only after the fragment exists.
         */
        @Override
        public void onProgress(String flag, int code) {
            if (TextUtils.equals(flag, "IM")) {
                if (fragment != null) {
                    fragment.showKickedOffDialog(code);
                }
            }
        }

        /**
         * For request code 123, permission is checked again with checkSelfPermission instead of
         * trusting grantResults. If granted, the fragment is created with the intent's extras as
         * arguments; every other outcome finishes the activity.
         */
        @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == 123) {
                if (grantResults.length > 0) {
                    for(int n = 0; n < permissions.length; n++) {
                        if (TextUtils.equals(permissions[n], Manifest.permission.ACCESS_FINE_LOCATION)) {
                            int check = androidx.core.content.ContextCompat.checkSelfPermission(this, permissions[n]);
                            if (check == PackageManager.PERMISSION_GRANTED) {
                                fragment = new NearbyExchangeFragment();
                                Intent intent = getIntent();
                                if (intent != null && intent.getExtras() != null) {
                                    fragment.setArguments(intent.getExtras());
                                }
                                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                                trans.add(R.id.content, fragment, "NearbyExchangeFragmentfagment");
                                // commitAllowingStateLoss lets the transaction go through even if
                                // the activity state was already saved when the permission result
                                // arrives.
                                trans.commitAllowingStateLoss();
                                return;
                            }
                        }
                    }
                }

                this.finish();
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        /**
         * Action 101 matches the EXTRA_ACTION_ID put in onClick, so the confirmed pre-operation
         * dialog continues with the button that was stored when it opened.
         */
        @Override public void onBundle(int action, Bundle data) {
            if (action == 101) {
                fragment.handleRequestClick(fragment.getPreOperationView());
            }
        }
        @Override public void onTimeout(int action) {

        }
    }

    /**
     * Null fixes are ignored. Each other fix is stored and sent to the server, and after
     * locationFixLimit fixes the client stops listening.
     */
    @Override
    public void onLocation(LocationInfo location) {
        Util.info(TAG, "location=" + location);
        if (location != null) {

            System.currentTimeMillis();
            if (!location.equals(currentLocation) && isFinding) {
                currentLocation = location;
            }

            // 不管变不变，都需要上传位置
            if (nearbyDataManager == null) {
                nearbyDataManager = new ExchangeHostManager(
                        getActivity());
                String localtion = location.getLatitude() + ","
                        + location.getLongitude();
                TelephonyManager tm = (TelephonyManager) getActivity()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String carrier = tm.getSimOperator();
                new Thread(new LocationUpdateRunnable(this, carrier, localtion)).start();
            } else {
                String localtion = location.getLatitude() + ","
                        + location.getLongitude();
                nearbyDataManager.updateLocation(localtion);
            }
            currentLocation = location;

            Util.info(TAG, "location=" + location.getLatitude() + ","
                    + location.getLongitude());
            Util.info(TAG, "location.getLocType()=" + location.getType());
            locationFixCount++;
            if (locationFixCount >= locationFixLimit) {
                locationService.stopListening();
            }
        }

    }

    /**
     * An exchange-button click goes through the pre-operation dialog before any request is made. A
     * row-body click opens the user's card: the full card when saved locally, otherwise a short
     * card built from the row's fields.
     */
    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        if (itemId == R.id.request_exchange_btn) {//点击交换按钮
            // Without network a short toast is shown and no dialog opens.
            if (!Util.isNetworkAvailable(getActivity())) {
                AppUtils.showFragmentToast(
                        NearbyExchangeFragment.this,
                        R.string.c_global_toast_network_error,
                        Toast.LENGTH_SHORT);
                return;
            }
            preOperationView = v;
            PreOperationDialogFragment dialogFragment = new PreOperationDialogFragment();
            dialogFragment.setFromType(0);
            Bundle bundle = new Bundle();
            // Action id 101 is what the host activity's onBundle checks before calling
            // handleRequestClick.
            bundle.putInt("EXTRA_ACTION_ID", 101);
            dialogFragment.setArguments(bundle);
            dialogFragment.setAutoLoadMyCard(true);
            dialogFragment.show(getFragmentManager(), "NearbyExchangeFragment_PreOperationDialogFragment");
        } else if (itemId == R.id.item_click_layout) {//保存或者查名片
            int position = (Integer) v.getTag();
            final NearByUserEntity user = userAdapter.getItem(position);
            int status = user.getStatus();
            selectedUserId = user.getUserId();
            // Rows with a request or acceptance in progress (statuses 5 and 6) ignore body clicks,
            // though selectedUserId is still set.
            if (status != 5 && status != 6) {
                // A saved user with a local contact opens the full card by contact id; a saved
                // user without one falls through to the short card.
                if (status == 3) {
                    long cardId = ChatHelper.getContactIdByUserId(getActivity(), selectedUserId);
                    if (cardId > 0) {
                        Intent intent = new Intent(getActivity(),
                                CardViewFragment.Activity.class);
                        intent.putExtra("EXTRA_FROM_RADER", true);
                        intent.putExtra("contact_id", cardId);
                        startActivity(intent);
                        return;
                    }
                }

                Intent intent = new Intent(getActivity(), CardViewFragment.Activity.class);
                intent.putExtra("EXTRA_IS_SHORTCARD_TYPE", true);
                intent.putExtra("EXTRA_FROM_RADER", true);
                intent.putExtra("EXTRA_USER_ID", selectedUserId);
                intent.putExtra("EXTRA_COMPANY_NAME", user.getCompany());
                intent.putExtra("EXTRA_TITLE", user.getTitle());
                intent.putExtra("EXTRA_PERSONAL_NAME", user.getName());
                intent.putExtra("RELATION_TYPE", user.getStatus());
                startActivity(intent);
            }
        }
    }


    /**
     * Logs which location providers are on, and shows a one-time dialog when a provider the device
     * has is turned off.
     */
    void checkLocationSettings() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // After the dialog has been shown once, this preference makes every later call return
        // early, so the provider logging stops too.
        boolean allowTips = sp.getBoolean("key_location_tips_allow", false);

        if (locationService == null || allowTips) {
            return;
        }
        boolean gpsOn = locationService.isGpsEnabled();
        boolean networkOn = locationService.isNetworkEnabled();
        // Logs one of four events by provider state; for example, GPS off with network on logs
        // 5176.
        if (!gpsOn && !networkOn) {
            LogAgent2.action(5179);
        } else if (gpsOn && !networkOn) {
            LogAgent2.action(5177);
        } else if (!gpsOn && networkOn) {
            LogAgent2.action(5176);
        } else if (gpsOn && networkOn) {
            LogAgent2.action(5178);
        }
        // Shows the dialog only for a provider the device actually has; for example, with no GPS
        // provider and network on, no dialog appears.
        if (locationService.hasGpsProvider() && !gpsOn ||
                locationService.hasNetworkProvider() && !networkOn) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.c_text_tips);
            builder.setMessage(R.string.c_tips_open_location_setting);
            builder.setPositiveButton(R.string.button_ok, new OkClickListener(this));
            builder.create().show();

            sp.edit().putBoolean("key_location_tips_allow", true).commit();
        }
    }

    public View getPreOperationView() {
        return preOperationView;
    }

    /**
     * The view is the exchange button whose tag holds the row position; the progress wheel is
     * looked up in the button's parent row.
     */
    public void handleRequestClick(View view) {
        int position = (Integer) view.getTag();
        NearByUserEntity user = userAdapter.getItem(position);
        Util.d(TAG, "Position = " + position + "  UserName = " + user.getName());
        ProgressWheel progressWheel = (ProgressWheel) ((View) view.getParent())
                .findViewById(R.id.request_progress_bar);
        ExchangeActionHolder holder = new ExchangeActionHolder();
        holder.button = (Button) view;
        holder.user = user;
        holder.progressWheel = progressWheel;
        int status = user.getStatus();
        // Status 0 starts a request on a background thread, swaps the button for the progress
        // wheel and records the user id as requested.
        if (status == 0) {
            LogAgent2.action(5158);
            progressWheel.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            new Thread(new RequestExchangeRunnable(this, holder)).start();
            String userId = user.getUserId();
            requestedUserIds.add(userId);
            Util.d(TAG, "requestExchange " + userId + user.getName());
            Util.d(TAG,
                    "requestExchange to " + userId + " " + user.getName() + ", at " + System.currentTimeMillis());
        } else if (status == 2) {
            LogAgent2.action(5159);
            NearByUserEntity requester = holder.user;
            requester.setStatus(6);
            holder.progressWheel.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.GONE);
            Util.d(TAG,
                    "click accept request from : " + requester.getUserId() + ", at " + System.currentTimeMillis());
            new CardExchangeTask(getActivity(), requester.getUserId(), new AcceptExchangeCallback(this, requester, holder), true)
                    .execute(new String[0]);
        }
    }

    /**
     * Skipped while no network is pending. Otherwise it stops finding and logs the session length,
     * the users added since the last record and the total; for example, with 3 recorded before and
     * 5 now it logs 2 and 5 and stores 5.
     */
    final void recordNearbyStats() {
        if (noNetworkPending) {
            return;
        }
        pausedDuration = System.currentTimeMillis() - resumeTime;
        stopFinding();
        LogAgent2.action(5157);
        LogAgent2.actionWithValue(5187, nearbyUsers.size() - lastNearbyCount);
        LogAgent2.actionWithValue(5188, nearbyUsers.size());
        LogAgent2.actionWithValue(5189, (int) (System.currentTimeMillis() - resumeTime));
        lastNearbyCount = nearbyUsers.size();
    }

    // Logs the kind of the active network connection
    static void logNetworkType(NearbyExchangeFragment fragment) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) fragment.getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            LogAgent2.action(5175);
        } else {
            int type = activeNetworkInfo.getType();
            int subtype = activeNetworkInfo.getSubtype();
            Util.info(TAG, "type =" + type + " subType=" + subtype);
            if (type == ConnectivityManager.TYPE_WIFI) {
                LogAgent2.action(5174);
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // Only the listed mobile subtypes log an event; any other mobile subtype and any
                // other connection type log nothing.
                if (subtype == 1 || subtype == 2 || subtype == 4) {
                    // 2G
                    LogAgent2.action(5172);
                } else if (subtype == 5 || subtype == 6 || subtype == 12 || subtype == 8 || subtype == 3) {
                    // 3G
                    LogAgent2.action(5173);
                }
            }
        }
    }

    /**
     * Without network a toast is shown. Otherwise the user is marked 5 (request in progress) and
     * the request dialog opens with the best known local card id.
     */
    static void showRequestExchangeDialog(NearbyExchangeFragment fragment, ExchangeActionHolder holder) {
        if (!Util.isNetworkAvailable(fragment.getActivity())) {
            AppUtils.showFragmentToast(fragment, R.string.c_tips_title_network_error, Toast.LENGTH_SHORT);
        } else {
            NearByUserEntity user = holder.user;
            user.setStatus(5);
            String userId = user.getUserId();
            long cardId = -1L;
            // The card-holder id wins, then the merge card id, and finally a lookup by user id;
            // the sync card id is looked up only when one of these is positive.
            if (user.getCardIdInCardHolder() > 0L) {
                cardId = user.getCardIdInCardHolder();
            } else if (user.getToMegreCardId() > 0L) {
                cardId = user.getToMegreCardId();
            } else if (user.getToMegreCardId() <= 0L) {
                cardId = ChatHelper.getContactIdByUserId(holder.button.getContext(), userId);
            }
            String syncCardId = cardId > 0L ? CardUpdateHelper.getSyncCardId(holder.button.getContext(), cardId) : null;
            // No icon: the dialog does not show one.
            ExchangeRequestDialog dialog = ExchangeRequestDialog.newInstance(userId, null, null, userId, syncCardId,
                    user.getName(), null, cardId, false, null, false, 7, null);
            dialog.setCallback(new RequestDialogCallback(fragment, user, holder));
            dialog.show(fragment.getFragmentManager(), "NearbyExchangeFragment_RequestExchange");
        }
    }

    /**
     * A pending exchange-request message kept as a key of requestEntityMap; onDestroy saves the
     * ones whose value is true.
     */
    public static class RequestMsgTmpEntity implements Serializable {
        private static final long serialVersionUID = 5804694716788763175L;
        public String userId;
        public RequestExchangeMessage requestExchangeMessage;
        public MsgChannelMsg msgChannelMsg;
        public String name;

        public RequestMsgTmpEntity(String userId, RequestExchangeMessage requestExchangeMessage, MsgChannelMsg msgChannelMsg, String name) {
            this.userId = userId;
            this.requestExchangeMessage = requestExchangeMessage;
            this.msgChannelMsg = msgChannelMsg;
            this.name = name;
        }

    }


    /**
     * Groups the row's button, user and progress wheel so background work and callbacks can change
     * the same row.
     */
    public static class ExchangeActionHolder {
        public Button button;
        public NearByUserEntity user;
        public ProgressWheel progressWheel;
    }


    /**
     * Runs for EventBus events only between onStart and onStop, and returns when the fragment is
     * detached.
     */
    @Subscribe
    public void handleNotification(NotificationList.NotifiMsg notifiMsg) {
        int type = notifiMsg.type;
        JSONObject content = notifiMsg.getContent();

        if (getActivity() == null) {
            return;
        }
        // Type 10 is an incoming request and sets the sender to status 2; type 9 is a completed
        // exchange and sets status 3. Message 9 then asks the handler to refresh, and other types
        // are ignored.
        if (type == 10
                || type == 9) {
            String from = null;
            int status = 0;
            if (type == 10) {
                status = 2;
                RequestExchangeCardMsg requestExchangeMsg = new RequestExchangeCardMsg(content);
                from = requestExchangeMsg.uid;

                Util.d(TAG, "receive request notification type " + type + " " + from + " " + requestExchangeMsg.from_name + ", at " + System.currentTimeMillis());
            } else if (type == 9) {
                ExchangeCompleteMsg exchangeCompleteMsg = new ExchangeCompleteMsg(content);
                from = exchangeCompleteMsg.uid;
                status = 3;
                Util.d(TAG, "receive accept notification type " + type + " " + from + ", at " + System.currentTimeMillis());
            }
            CardExchangeUtil.setUserStatus(nearbyUsers, from, status);
            uiHandler.sendEmptyMessage(9);
        }

    }
}
