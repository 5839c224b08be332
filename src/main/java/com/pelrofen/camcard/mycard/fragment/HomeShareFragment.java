/*
 * Shows the signed-in user's own card on a home share screen. With no card id it shows an intro
 * block with a QR code for a fixed page and a create button; with a card id it shows the card, a
 * share QR code and edit, preview, share and switch controls. loadCardAndRefreshUi is the one
 * refresh path: onCreateView calls it once, and the EventBus subscribers call it again when card
 * or profile data changes. For a card, showCardState starts HomeShareQrTask for the QR image and a
 * CardStyleLoadTask for the style, and the static setCardImage picks an image view or a WebView to
 * draw the card. Edit and share taps pass through a PreOperationDialogFragment and act only in its
 * onConfirm callback.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.infoflow.util.NameFormatUtil;
import com.pelrofen.camcard.login.guide.LoginGuideCache;
import com.pelrofen.camcard.main.MessageCenterActivity;
import com.pelrofen.camcard.multiCards.MultiCardsBottomSheetFragment;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.cardedit.CardEditActivity;
import com.pelrofen.cardedit.CardEditShareState;
import com.pelrofen.cardedit.CardStyleChangeEvent;
import com.pelrofen.jcard.SharedCardUrl;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.message.data.PersonalEcardInfoUpdatedMessage;
import com.pelrofen.util.SharedCardUtil;
import com.pelrofen.view.NotificationView;
import com.tencent.mmkv.MMKV;

import tracking.TrackLogger;
import tracking.UserTypeHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import logging.AppLog;
import com.pelrofen.log.LogAgent2;
import display.DisplayUtil;
import com.pelrofen.util.executor.AppExecutors;
import executor.MessageCenter;
import startup.TaskInitialize;
import merge.PhoneDataMerger;
import cardstyle.CardStyleData;
import task.CardStyleLoadTask;
import api.ShareApi;
import com.pelrofen.util.glide.RotateTransformation;
import events.MyCardUpdateEvent;
import profile.PersonalInfoSavedEvent;

/**
 * The fragment handles every tap itself and tells taps apart by view id. mMyCardId,
 * hasCompleteCard and mCardState are shared by the refresh path and the click handlers, and the
 * card id is read again at several points instead of relying on an earlier read.
 */
public class HomeShareFragment extends Fragment implements View.OnClickListener {

    /**
     * Code HomeShareQrTask returns when a QR bitmap was made. The failure code is the instance
     * field resultFailed, which is -1.
     */
    public final static int RESULT_SUCCESS = 0;

    private ImageView scanCardQrView;

    private ImageView qrLogoView;

    private View switchView;

    private View noCardView;

    private View createCardView;

    private View shareCardCvView;

    ImageView vipIconView;

    private View editCardView;

    private View previewCardView;

    private View shareCardView;

    private View shareCardContainerView;

    private WebView profileCardWebView;

    private ImageView profileCardImageView;

    private LinearLayout cardContainerLayout;

    private TextView qrLoaderFailedView;

    private NotificationView notificationView;

    /**
     * Code HomeShareQrTask returns when no bitmap exists; onPostExecute compares the result
     * against it to show the failure text.
     */
    private int resultFailed = -1;

    /**
     * Time of the last accepted card style load, in milliseconds. showCardState starts no new load
     * within 500 ms of it.
     */
    private long lastShowTime = 0L;

    /**
     * Set while a card style load is under way so showCardState starts no second one.
     * showCardState clears it only on the paths that start no task or that throw.
     */
    boolean isLoadingCardStyle = false;

    /**
     * Inner and non-static, so onPostExecute writes straight into the fragment's QR views.
     * doInBackground builds the bitmap off the main thread and leaves it in qrBitmap for
     * onPostExecute to read.
     */
    public final class HomeShareQrTask extends AsyncTask<Long, Void, Integer> {
        private Bitmap qrBitmap;
        private Context context;

        public HomeShareQrTask(FragmentActivity fragmentActivity) {
            context = fragmentActivity;
        }

        @Override
        protected Integer doInBackground(Long... params) {
            Context context = this.context;
            // The card id is only compared with -1 here. It is not sent with the share request,
            // which is keyed by the account's user id.
            long cardId = params[0];
            int resultCode = 0;
            String qrContent = null;
            AppLog.i("genQrBitmap", String.valueOf(cardId));
            // With the default id of -1 no request is made, so qrContent stays null and the task
            // reports failure.
            if (cardId != -1) {
                String userId = ((BcrApplication) context.getApplicationContext()).getCurrentAccount().getUid();
                TaskInitialize.init(context);
                SharedCardUrl cardUrl = null;
                try {
                    JSONObject request = new JSONObject();
                    request.put("user_id", userId);
                    // If this request throws, cardUrl stays null. Reading short_url below then
                    // throws into the second catch, and qrContent stays null, so no bitmap is
                    // made.
                    cardUrl = ShareApi.getSharedCardUrl(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    qrContent = cardUrl.short_url;
                    // Appends the source marker with the separator that fits: content abc becomes
                    // abc?from=qrcode, while abc?k=1 becomes abc?k=1&from=qrcode.
                    if (!TextUtils.isEmpty(qrContent)) {
                        if (qrContent.contains("?")) {
                            qrContent += "&from=qrcode";
                        } else {
                            qrContent += "?from=qrcode";
                        }
                    }
                    AppLog.i("HomeShareFragment", "qr content=" + qrContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (qrContent != null) {
                // Square bitmap 114 dp on each side, the same size as the no-card QR code built in
                // onCreateView.
                int realQrSize = DisplayUtil.dpToPx(114);
                qrBitmap = QREngine.generateBitmap(qrContent, realQrSize, realQrSize, true);
            }
            // A null bitmap covers both a missing qrContent and a failed generation, so both cases
            // map to resultFailed.
            if (qrBitmap == null) {
                resultCode = resultFailed;
            } else {
                AppLog.i("BackTask", "Success");
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On success the bitmap and the logo overlay are shown; on failure the failure text is
            // shown and the logo hidden. doInBackground returns only 0 or resultFailed, so exactly
            // one branch runs.
            int resultCode = result;
            if (resultCode == RESULT_SUCCESS) {
                qrLoaderFailedView.setVisibility(View.GONE);
                qrLogoView.setVisibility(View.VISIBLE);
                scanCardQrView.setImageBitmap(qrBitmap);
            } else if (result == resultFailed) {
                AppLog.debug("HomeShareFragment", "uploadSharedVcf failed!!!");
                qrLoaderFailedView.setVisibility(View.VISIBLE);
                qrLogoView.setVisibility(View.GONE);
            }
        }
    }

    String qrCodeUrl;

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment; updateMyCardItem posts through it to reach that thread. Message 1000 loads
     * qrCodeUrl into the logo view, and every message is dropped once the activity is invalid.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (Util.isActivityInvalid(getActivity()))
                return;
            switch (msg.what) {
                case 1000:
                    Glide.with(getActivity()).load(qrCodeUrl).h(R.drawable.cclogo).into(qrLogoView);
                    break;
            }
        }
    };

    /**
     * True when the card has a type 1 entry with non-empty data, or when its recognition mark
     * counts as complete. It lets the switch button open the card list directly. Only an id of 0
     * or below resets it to false.
     */
    private boolean hasCompleteCard = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the card id first so the click handlers have a value even before
        // loadCardAndRefreshUi assigns it again.
        View rootView = inflater.inflate(R.layout.fragment_home_share, container, false);
        mMyCardId = Util.getMyCardId(getActivity(), false);
        switchView = rootView.findViewById(R.id.home_share_switch);
        shareCardCvView = rootView.findViewById(R.id.share_card_cv);
        profileCardImageView = rootView.findViewById(R.id.iv_profile_card);
        cardContainerLayout = rootView.findViewById(R.id.wb_card_ll);
        editCardView = rootView.findViewById(R.id.edit_card_rl);
        previewCardView = rootView.findViewById(R.id.preview_card_rl);
        shareCardView = rootView.findViewById(R.id.share_card_tv);
        vipIconView = rootView.findViewById(R.id.icon_vip);
        // The animated crown drawable is loaded into the VIP icon through a VipIconTarget, and
        // only while the fragment is still valid.
        if (!DisplayUtil.isFragmentInvalid(this)) {
            Glide.with(getActivity()).f().load(R.drawable.vip_crown_gif).j0(new VipIconTarget(this, vipIconView));
        }
        qrLoaderFailedView = rootView.findViewById(R.id.tv_qr_loader_failed);
        notificationView = rootView.findViewById(R.id.notification_view);
        createCardView = rootView.findViewById(R.id.create_card_tv);
        scanCardQrView = rootView.findViewById(R.id.scan_card_qr_iv);
        qrLogoView = rootView.findViewById(R.id.iv_qrcode_logo);
        noCardView = rootView.findViewById(R.id.no_card_sv);
        shareCardContainerView = rootView.findViewById(R.id.share_card_sv);
        profileCardWebView = rootView.findViewById(R.id.wb_profile_card);
        ImageView noCardQrContainerView = rootView.findViewById(R.id.no_card_qr_iv);

        String localUrl;
        Bitmap bitmap;
        // Picks the intro page address by server environment. 0 and any value other than 1 or 2
        // share one address; 1 and 2 each have their own.
        int flavor = BcrApplication.getServerEnv();
        switch (flavor) {
            case 0:
                localUrl = "https://m.bizprofile.example/static_page/no_card_intro";
                break;
            case 1:
                localUrl = "https://m-test.bizprofile.example/static_page/no_card_intro";
                break;
            case 2:
                localUrl = "https://m12013.bizprofile.example/static_page/no_card_intro";
                break;
            default:
                localUrl = "https://m.bizprofile.example/static_page/no_card_intro";
                break;
        }
        AppLog.i("getNoCardQrBitmap", localUrl);
        int qrSize = DisplayUtil.dpToPx(114);
        // The no-card QR code is built on the main thread, once per view creation, at the same 114
        // dp size as the card QR code.
        bitmap = QREngine.generateBitmap(localUrl, qrSize, qrSize, true);
        noCardQrContainerView.setImageBitmap(bitmap);


        // The WebView is set up before loadEcardHtml can load any card HTML into it.
        CardEditShareState.setupWebView(profileCardWebView);
        // Every view in this array routes its taps to onClick.
        View[] onClickViews = {switchView, editCardView, previewCardView, shareCardView, createCardView,
                notificationView, vipIconView, shareCardCvView};
        for (View onClickView : onClickViews) {
            onClickView.setOnClickListener(this);
        }
        notificationView.setOnClickListener(this);
        // The first refresh runs only after every view reference is set, because showCardState
        // toggles these views and the QR task writes into them.
        loadCardAndRefreshUi();

        final View scrollSpaceView = rootView.findViewById(R.id.scroll_space_view);
        // Posted so the screen sizes are read once the view is attached. The fragment is checked
        // again because it may be gone by the time this runs.
        scrollSpaceView.post(new Runnable() {
            @Override
            public void run() {
                if (DisplayUtil.isFragmentInvalid(HomeShareFragment.this)) {
                    return;
                }
                int w = getActivity().getResources().getDisplayMetrics().widthPixels;
                int h = getActivity().getResources().getDisplayMetrics().heightPixels;
                // Adds blank scroll space when the computed height exceeds the screen height.
                // Example on a 1080 by 2340 screen where dpToPx(520) gives 1560: 1080 x 1.3866667
                // truncates to 1497, and 1497 + 1560 = 3057, so the spacer gets 3057 - 2340 = 717
                // px. When the computed height fits, the layout is left unchanged.
                int tmpH = (int) (w * 1.3866667f) + DisplayUtil.dpToPx(520);
                if (tmpH > h) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollSpaceView.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = tmpH - h;
                    scrollSpaceView.setLayoutParams(params);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive after the fragment is invalid are ignored, since every branch needs the
        // activity.
        if (DisplayUtil.isFragmentInvalid(this)) {
            return;
        }
        final int viewId = v.getId();
        if (viewId == R.id.home_share_switch) {
            LogAgent.action("CCShareHomeOS", "click_switch_card", null);
            // Without a card id the user goes through the pre-operation dialog. With one, the card
            // list opens directly if the card is complete or other card ids exist; this path first
            // checks the network, shows a toast and stops when offline.
            if (mMyCardId < 0) {
                showExchangeDialog();
            } else {
                if (hasCompleteCard || Util.getMultiCardIds(getActivity()).size() != 0) {
                    LogAgent.action("OS_CH", "click_exchange_card", LogAgent
                            .json().add("ecard_id", (String) null)
                            .get());
                    if (!Util.isNetworkAvailable(getActivity())) {
                        Util.showToast(getActivity(), 1, getActivity().getString(R.string.c_global_toast_network_error));
                        return;
                    }
                    MultiCardsBottomSheetFragment fragment = new MultiCardsBottomSheetFragment();
                    try {
                        fragment.show(getFragmentManager(), "MultiCardsBottomSheetFragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showExchangeDialog();
                }
            }
        } else if (viewId == R.id.create_card_tv) {
            if (!DisplayUtil.isFragmentInvalid(this)) {
                LogAgent.action("CCShareHomeOS", "click_create_a_card", LogAgent.json().add("login", Util.isNotLoggedIn(getContext()) ? 0 : 1).add("user_type", UserTypeHelper.isOldUser(getContext()) ? "old" : "new").get());
                startCreateCard(getActivity());
            }
        } else if (viewId == R.id.edit_card_rl || viewId == R.id.share_card_tv || viewId == R.id.share_card_cv) {
            // Edit and share both wait for the dialog's confirmation. onConfirm reads the card id
            // again so editing and sharing use the id current at confirm time, not the one read
            // when the tap happened.
            PreOperationDialogFragment dialogFragment =
                    PreOperationDialogFragment.newInstance(new PreOperationDialogFragment.ResultListener() {
                        @Override
                        public void onConfirm() {
                            if (DisplayUtil.isFragmentInvalid(HomeShareFragment.this)) {
                                return;
                            }
                            mMyCardId = Util.getMyCardId
                                    (getActivity().getApplicationContext(), false);
                            if (viewId == R.id.share_card_tv || viewId == R.id.share_card_cv) {
                                if(viewId == R.id.share_card_tv){
                                    LogAgent.action("CCShareHomeOS", "click_share_card", null);
                                }

                                TrackLogger.track(110025, getActivity());
                                if (!DisplayUtil.isFragmentInvalid(HomeShareFragment.this)) {
                                    SharedCardUtil.shareMyCard(getActivity());
                                }
                                AppLog.debug("SendMyCardFragment", "\u901a\u8fc7\u66f4\u591a\u5206\u4eab\u81ea\u5df1\u7684\u540d\u7247");
                            } else if (viewId == R.id.edit_card_rl) {
                                LogAgent.action("CCShareHomeOS", "click_card_edit_tab", null);
                                openCardEditor(HomeShareFragment.this);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_ACTION_INTERCEPT_BY_LISTENER", true);
            dialogFragment.setFromType(9);
            // Always true here, because this branch is entered only for these three ids, so
            // setOnlyNeedLogin always receives false.
            boolean isCardCheck = viewId == R.id.edit_card_rl || viewId == R.id.share_card_tv || viewId == R.id.share_card_cv;
            dialogFragment.setOnlyNeedLogin(!(isCardCheck));
            dialogFragment.setActionId(viewId);
            try {
                dialogFragment.show(getFragmentManager(), "HomeShareFragment_PreOperationDialogFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewId == R.id.preview_card_rl) {
            LogAgent.action("CCShareHomeOS", "click_preview_tab", null);
            // Preview skips the pre-operation dialog and opens at once, as does the message center
            // below.
            CardEditShareState.previewCard(getActivity());
        } else if (viewId == R.id.notification_view) {
            LogAgent.action("CCShareHomeOS", "click_message", null);
            if (!DisplayUtil.isFragmentInvalid(this)) {
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));
            }
        } else if (viewId == R.id.icon_vip) {
            LogAgent.action("CCShareHomeOS", "click_premium_icon", null);
            kotlinx.coroutines.g0_2.c(getActivity(), "");
        }
    }

    public final void loadCardAndRefreshUi() {
        if (DisplayUtil.isFragmentInvalid(this)) {
            return;
        }
        // The card id is read again on every refresh. A negative id selects the no-card state; any
        // other value selects the card state.
        AppLog.i("startLoaderAndFreshUi", String.valueOf(mMyCardId = Util.getMyCardId(getActivity(), false)));
        if (mMyCardId < 0) {
            showCardState(1);
            // mCardState still holds the previous state at this point, so the no-card trace is
            // logged only on a change into state 1. Its initial value of 3 means the first no-card
            // refresh logs it.
            if (mCardState != 1 && !DisplayUtil.isFragmentInvalid(this)) {
                LogAgent.trace("CCShareHomeOS", "show_no_ecardid", LogAgent.json()
                        .add("login", Util.isNotLoggedIn(getContext()) ? 0 : 1)
                        .add("user_type", UserTypeHelper.isOldUser(getContext()) ? "old" : "new").get());
            }
            mCardState = 1;
        } else {
            // showCardState runs before hasCompleteCard is recomputed below, so a style load it
            // starts logs the value from the previous refresh.
            showCardState(3);
            mCardState = 3;
            if (!DisplayUtil.isFragmentInvalid(this)) {
                // An id of exactly 0 reaches this point and still shows the card state. It only
                // clears hasCompleteCard and skips the data query.
                if ((mMyCardId = Util.getMyCardId(getActivity(), false)) <= 0) {
                    hasCompleteCard = false;
                }
                int loginType = ((BcrApplication) getActivity().getApplication
                        ()).getCurrentAccount().getState();
                String accountName = PreferenceManager.getDefaultSharedPreferences
                        (getActivity()).getString("KEY_ACCOUNT_NAME", null);
                if (mMyCardId > 0) {
                    Uri uri = ContentUris.withAppendedId(CardContract.DataUris.CONTENT_URI, mMyCardId);
                    // Reads a fixed set of mimetypes, primary entries first. Any row of type 1
                    // with non-empty data1 marks the card complete. Nothing here sets the flag
                    // back to false, so an earlier true survives.
                    String selection = "content_mimetype IN (1,4,15,2,24)";
                    Cursor imCursor = getActivity().getContentResolver().query(uri, null, selection,
                            null,
                            "is_primary DESC");
                    if (imCursor != null) {
                        int typeColumnIndex = imCursor.getColumnIndex("content_mimetype");
                        int detailCcolumnIndex = imCursor.getColumnIndex("data1");
                        while (imCursor.moveToNext()) {
                            int type = imCursor.getInt(typeColumnIndex);
                            String detail = imCursor.getString(detailCcolumnIndex);
                            if (type == 1 && !TextUtils.isEmpty(detail)) {
                                hasCompleteCard = true;
                            }
                        }
                        imCursor.close();
                    }
                }
                // The login state decides the remaining check. State -1 or 0 with no stored
                // account name only logs a trace. State 2, or -1 or 0 with an account name, does
                // nothing. Any other state reads the recognition mark.
                if ((loginType == -1 || loginType == 0) && accountName == null) {
                    LogAgent.trace("OS_CH", "show_create_my_digital_card", null);
                } else if (loginType == 2 || ((loginType == -1 || loginType == 0) && accountName != null)) {
                } else {
                    int missItemsMark = 0;
                    if (mMyCardId > 0) {
                        missItemsMark = Util.getRecognizeState(mMyCardId, getActivity());
                    }
                    // The mark counts as complete when its tens part is 100 or 110, meaning 1000
                    // to 1009 or 1100 to 1109, or when Util.isCompleteMark accepts it. Example:
                    // 1004 / 10 = 100, so it passes; 1050 / 10 = 105, so it depends on
                    // isCompleteMark. With no positive id the mark stays 0.
                    if (missItemsMark / 10 == 100 || missItemsMark / 10 == 110 || Util.isCompleteMark(missItemsMark)) {
                        hasCompleteCard = true;
                    }
                }
            }
        }
    }

    /**
     * Current card id, -1 until first read; values below 0 mean no card. HomeShareQrTask receives
     * it and openCardEditor sends it on.
     */
    long mMyCardId = -1;

    /**
     * Sets the persisted flag and the in-memory guide flags, and resets the guide to step 0, all
     * before the guide is launched.
     */
    public static void startCreateCard(Activity fragmentActivity) {
        MMKV.defaultMMKV().encode("KEY_HAS_ENTER_CREATE_CARD_ACTION_NEW_PROCESS", true);
        LoginGuideCache.getInstance().hasEnterCreateCardNewProcess = true;
        LoginGuideCache.getInstance().isInCreateCardNewProcess = true;
        LoginGuideCache.getInstance().encodeStep(0);
        LoginGuideCache.getInstance().doLaunchDigitalCardGuide(fragmentActivity);
    }

    /**
     * Static, so it takes the fragment as a parameter. The contact_id extra carries whatever
     * mMyCardId holds; the edit onConfirm path reads the id again just before calling this.
     */
    static void openCardEditor(HomeShareFragment fragment) {
        if (DisplayUtil.isFragmentInvalid(fragment)) {
            return;
        }
        LogAgent.action("OS_Me", "edit", null);
        LogAgent2.onEvent(100343);
        Intent intent = new Intent(fragment.getActivity(), CardEditActivity.class);
        intent.putExtra("contact_id", fragment.mMyCardId);
        fragment.startActivity(intent);
    }

    /**
     * Uses the same pre-operation gate as edit and share, but without setOnlyNeedLogin or
     * setActionId. On confirm it reads the card id again, logs the exchange click, checks the
     * network, and opens the card list only if the activity is still valid.
     */
    private void showExchangeDialog() {
        PreOperationDialogFragment dialogFragment =
                PreOperationDialogFragment.newInstance(new PreOperationDialogFragment.ResultListener() {
                    @Override
                    public void onConfirm() {
                        if (DisplayUtil.isFragmentInvalid(HomeShareFragment.this)) {
                            return;
                        }
                        mMyCardId = Util.getMyCardId
                                (getActivity().getApplicationContext(), false);
                        LogAgent.action("OS_CH", "click_exchange_card", LogAgent
                                .json().add("ecard_id", (String) null)
                                .get());
                        if (!Util.isActivityInvalid(getActivity())) {
                            if (!Util.isNetworkAvailable(getActivity())) {
                                Util.showToast(getActivity(), 1, getActivity().getString(R.string.c_global_toast_network_error));
                                return;
                            }
                            MultiCardsBottomSheetFragment fragment = new MultiCardsBottomSheetFragment();
                            try {
                                LogAgent.trace("CCShareHomeOS", "show_owned_card_info", null);
                                fragment.show(getFragmentManager(), "MultiCardsBottomSheetFragment");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_ACTION_INTERCEPT_BY_LISTENER", true);
        dialogFragment.setFromType(9);
        try {
            dialogFragment.show(getFragmentManager(), "HomeShareFragment_PreOperationDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // stateFlag 1: no card yet, 3: show the user's card
    private void showCardState(int stateFlag){
        AppLog.i("showCard", String.valueOf(stateFlag));
        switch (stateFlag){
            case 3:
                if (!DisplayUtil.isFragmentInvalid(this)) {
                    // Every call with state 3 on a valid fragment starts a fresh QR task and
                    // registers a MessageCenterListener, even when the style load below is
                    // throttled.
                    HomeShareQrTask homeShareQrTask = new HomeShareQrTask(getActivity());
                    homeShareQrTask.execute(mMyCardId);
                    MessageCenter.getInstance().addListener(new MessageCenterListener(this));
                    try {
                        AppLog.i("loadCurrentCardStyle", "enter");
                        // Throttles the style load: it runs only if at least 500 ms have passed
                        // since the last accepted load and no load is in flight. Example: with
                        // calls at 1000 ms and 1300 ms, the second is skipped. lastShowTime is
                        // stamped before the login check, so a logged-out attempt also starts the
                        // 500 ms window.
                        if (System.currentTimeMillis() - lastShowTime >= 500 && !isLoadingCardStyle) {
                            AppLog.i("loadCurrentCardStyle", "mMyCardId:" + mMyCardId + "---comple:" + hasCompleteCard);
                            isLoadingCardStyle = true;
                            lastShowTime = System.currentTimeMillis();
                            if (DisplayUtil.isFragmentInvalid(this) || Util.isNotLoggedIn(getActivity())) {
                                AppLog.e("loadCurrentCardStyle","logOut");
                                isLoadingCardStyle = false;
                            } else {
                                // The card id is read afresh here instead of using mMyCardId. A
                                // null result ends the load and clears the busy flag.
                                CardStyleData cardInfo = PhoneDataMerger.getCardData(getActivity(), Util.getMyCardId(getActivity(), false));
                                if(cardInfo == null){
                                    AppLog.e("cardStyleCurrentViewTask", "cardData is null");
                                    isLoadingCardStyle = false;
                                } else {
                                    String smlUrl = cardInfo.getSmlUrl();
                                    String nameEnUrl = cardInfo.getNameEnUrl();
                                    String nameCnUrl = cardInfo.getNameCnUrl();

                                    AppLog.e("loadCurrentCardStyle", "cardData:" + new Gson().toJson(cardInfo));

                                    // The style task runs on AppExecutors.getDefault() rather than
                                    // the executor that plain execute uses. Its callback receives
                                    // this fragment.
                                    CardStyleLoadTask currentTask = new CardStyleLoadTask(getActivity(), smlUrl, nameEnUrl, nameCnUrl, new CardStyleLoadCallback(this));
                                    currentTask.executeOnExecutor(AppExecutors.getDefault(), new Void[0]);
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any exception from the lookup or the task setup clears the busy flag so
                        // a later refresh can try again.
                        AppLog.e("loadCurrentCardStyle", "Exception:" + e.toString());
                        isLoadingCardStyle = false;
                        e.printStackTrace();
                        AppLog.e("HomeShareFragment", e.toString());
                    }
                }
                // These toggles run even when the fragment is invalid. The null checks let them
                // run when a view reference is unset.
                if (switchView != null) {
                    switchView.setVisibility(View.VISIBLE);
                }
                if(noCardView != null){
                    noCardView.setVisibility(View.GONE);
                }
                if(createCardView != null){
                    createCardView.setVisibility(View.GONE);
                }

                if (shareCardContainerView != null) {
                    shareCardContainerView.setVisibility(View.VISIBLE);
                }
                if (shareCardView != null) {
                    shareCardView.setVisibility(View.VISIBLE);
                }
                break;
            // State 1 mirrors state 3: it hides the switch, card and share views and shows the
            // intro block and create button. Any other flag changes nothing.
            case 1:
                if (switchView != null) {
                    switchView.setVisibility(View.GONE);
                }
                if(noCardView != null){
                    noCardView.setVisibility(View.VISIBLE);
                }
                if(createCardView != null){
                    createCardView.setVisibility(View.VISIBLE);
                }
                if (shareCardContainerView != null) {
                    shareCardContainerView.setVisibility(View.GONE);
                }
                if (shareCardView != null) {
                    shareCardView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Last state applied by loadCardAndRefreshUi, either 1 or 3. It starts at 3 so the first
     * no-card refresh counts as a change.
     */
    private int mCardState = 3;


    /**
     * Chooses how to draw the card from CardEditShareState's card info, checking in this order. If
     * isQiyeCard is true, the image view shows getQiye_card_url. For type "1" it shows the card
     * photo rotated by its stored angle. For type "2", or any card with ecard HTML, the WebView
     * shows the HTML. Only the first match applies, and with no card info or no match the views
     * stay as they were. Any exception is logged to Crashlytics instead of being thrown.
     */
    static void setCardImage(HomeShareFragment homeShareFragment) {
        try {
            if (CardEditShareState.getCardInfo() != null) {
                if (CardEditShareState.isQiyeCard()) {
                    AppLog.i("HomeShareFragment", "setCardImage use qiye photo");
                    homeShareFragment.profileCardImageView.setVisibility(View.VISIBLE);
                    homeShareFragment.profileCardWebView.setVisibility(View.GONE);
                    homeShareFragment.updateCardPadding();

                    String url = CardEditShareState.getCardInfo().getQiye_card_url();
                    if (!DisplayUtil.isFragmentInvalid(homeShareFragment)) {
                        Glide.with(homeShareFragment.getActivity()).load(url).into(homeShareFragment.profileCardImageView);
                        CardEditShareState.saveCardImageUrl(homeShareFragment.getActivity(), url);
                    }
                } else if ("1".equals(CardEditShareState.getCardInfo().getType())) {
                    AppLog.i("HomeShareFragment", "setCardImage use card photo");
                    homeShareFragment.profileCardImageView.setVisibility(View.VISIBLE);
                    homeShareFragment.profileCardWebView.setVisibility(View.GONE);
                    homeShareFragment.updateCardPadding();

                    // An empty photo leaves the image view shown but not reloaded, and no URL is
                    // saved.
                    if (!TextUtils.isEmpty(CardEditShareState.getCardInfo().getCardPhoto())) {
                        String url = NameFormatUtil.getPhotoUrl(CardEditShareState.getCardInfo().getCardPhoto());
                        if (!DisplayUtil.isFragmentInvalid(homeShareFragment)) {
                            Glide.with(homeShareFragment)
                                    .load(url)
                                    .transform(new RotateTransformation(CardEditShareState.getCardInfo().getCardPhotoRotate()))
                                    .into(homeShareFragment.profileCardImageView);
                            CardEditShareState.saveCardImageUrl(homeShareFragment.getActivity(), url);
                        }
                    }
                } else if ("2".equals(CardEditShareState.getCardInfo().getType())) {
                    AppLog.i("HomeShareFragment", "setCardImage use ecard style");
                    homeShareFragment.profileCardImageView.setVisibility(View.GONE);
                    homeShareFragment.profileCardWebView.setVisibility(View.VISIBLE);
                    homeShareFragment.updateCardPadding();
                    homeShareFragment.loadEcardHtml(homeShareFragment.profileCardWebView);
                } else if (CardEditShareState.getCardInfo().getEcard_html() != null) {
                    AppLog.i("HomeShareFragment", "setCardImage use ecard style");
                    homeShareFragment.profileCardImageView.setVisibility(View.GONE);
                    homeShareFragment.profileCardWebView.setVisibility(View.VISIBLE);
                    homeShareFragment.updateCardPadding();
                    homeShareFragment.loadEcardHtml(homeShareFragment.profileCardWebView);
                }
            }
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("setCardImage"); com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Wide padding is 32 dp left and right, otherwise 24 dp; top is 24 dp and bottom is 0 in both
     * cases. setCardImage calls this each time it switches the shown view.
     */
    private void updateCardPadding() {
        if (CardEditShareState.needWidePadding()) {
            cardContainerLayout.setPadding(DisplayUtil.dpToPx(32),
                    DisplayUtil.dpToPx(24), DisplayUtil.dpToPx(32), 0);
        } else {
            cardContainerLayout.setPadding(DisplayUtil.dpToPx(24),
                    DisplayUtil.dpToPx(24), DisplayUtil.dpToPx(24), 0);
        }
    }

    private void loadEcardHtml(WebView wv) {
        // Names the file from the user id and the card's request time. For example, user u1 with
        // request time 123 gives u1_123.html inside htmlDirectory, so a different request time
        // writes a separate file. The HTML is written there first and then loaded by a file URL
        // with an EcardLoadCallback.
        String timeStr = CardEditShareState.getCardInfo().getRequest_time() + ".html";
        final String path = CardEditShareState.htmlDirectory + TianShuAPI.getUserInfo().getUserID() + "_" + timeStr;
        String html = CardEditShareState.getCardInfo().getEcard_html();
        CardEditShareState.writeHtmlFile(html, path);
        EcardLoadCallback onLoadBackCallBack = new EcardLoadCallback(this, wv);
        String url = "file://" + path;
        CardEditShareState.loadUrl(wv, url, onLoadBackCallBack);
    }

    /**
     * Any positive count shows the red dot; zero or a negative count hides it. Before the view
     * exists the call does nothing.
     */
    public final void setNotificationCount(int count) {
        if (notificationView != null) {
            notificationView.showRedDot(count > 0);
        }
    }

    /**
     * Uses EventBus's default posting thread mode, so it runs on the poster's thread. Posting
     * through refreshHandler moves the refresh onto the handler's thread before any view is
     * touched.
     */
    @Subscribe
    public void updateMyCardItem(MyCardUpdateEvent event) {
        refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.i("startLoaderAndFreshUi", "updateMyCardItem");
                loadCardAndRefreshUi();
            }
        });
    }

    /**
     * This handler and the two below follow one pattern: they are delivered on the main thread,
     * skip the work once the activity is invalid, and otherwise rerun the full refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersonInfoUpdateEvent(PersonalEcardInfoUpdatedMessage message) {
        if (Util.isActivityInvalid(getActivity()))
            return;
        AppLog.i("startLoaderAndFreshUi", "onPersonInfoUpdateEvent");
        loadCardAndRefreshUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersonalInfoSavedEvent(PersonalInfoSavedEvent event) {
        if (Util.isActivityInvalid(getActivity()))
            return;
        AppLog.i("startLoaderAndFreshUi", "onPersonalInfoSavedEvent");
        loadCardAndRefreshUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardStyleChangeEvent(CardStyleChangeEvent event) {
        if (Util.isActivityInvalid(getActivity()))
            return;
        AppLog.i("startLoaderAndFreshUi", "onCardStyleChangeEvent");
        loadCardAndRefreshUi();
    }

    /**
     * Unregisters to match the registration in onCreate, so no event reaches the fragment after it
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registers before super.onCreate, so events can arrive before any view exists. The handlers
     * check the activity, and the refresh path checks the fragment, before touching views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
