/*
 * Shows the user's own card in one of three panels (create, plain or styled), plus an
 * auto-scrolling banner and action buttons that lead to login, card editing, sharing, QR display
 * or card switching. refreshCardInfo reads the card's rows from the content provider, the account
 * state and a stored account name. From these it sets userState, hasEcard and the name, title and
 * company texts, then picks a panel through setDisplayState and starts checkReplyDialog. A refresh
 * runs on resume when the application's card version has changed, and on EventBus events; the
 * subscription lasts from onCreate to onDestroy. The banner's auto-scroll task shares one Handler:
 * it is posted when the view is built and on resume, and removed on pause and while the user
 * drags.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.pelrofen.advancedaccount.widget.NoScrollViewPager;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.entity.ContactName;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.infoflow.util.NameFormatUtil;
import com.pelrofen.camcard.login.LoginActivity;
import com.pelrofen.camcard.multiCards.MultiCardsBottomSheetFragment;
import com.pelrofen.camcard.mycard.IncompleteUserBannerAdapter;
import com.pelrofen.camcard.mycard.MyCardQrCodeActivity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.thirdpartlogin.ThirdPartLoginPrefs;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.cardedit.CardEditActivity;
import com.pelrofen.cardedit.CardEditShareState;
import com.pelrofen.cardedit.CardStyleChangeEvent;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.util.SharedCardUtil;
import com.pelrofen.view.RoundRectImageView;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import account.AccountManager;
import account.InnerUserHelper;
import contacts.PhoneDataMerger;
import display.DisplayUtil;
import com.pelrofen.util.executor.AppExecutors;
import loader.CardImageLoader;
import guide.GreyGuideSwitch;
import logging.AppLog;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import notice.CardStateChangedEvent;
import com.pelrofen.isshare.NumberUtil;
import app.prefs.PrefsManager;
import profile.InfoSavedEvent;
import refresh.MyCardUpdateEvent;
import reply.ReplyCheckTask;
import scroller.BannerScroller;
import session.LoginState;
import share.ShareView;
import tracking.TrackLogger;
import com.pelrofen.util.glide.RotateTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the panels and texts wired up in onCreateView; onClick tells
 * them apart by view id, and in one case by comparing the view itself.
 */
public class MyCardItemFragment extends Fragment implements View.OnClickListener
{
    private View normalCardLayout;
    private RoundRectImageView headerImage = null;
    /**
     * Handed to the banner adapter. onCreateView builds one indicator dot for each page the
     * adapter reports.
     */
    private final int[] bannerImageIds = {R.drawable.img_banner_marketing, R.drawable.img_banner_cardstyle, R.drawable.img_banner_share_card};
    private View cardStyleLayout;
    private ImageView shareCardImage;
    private ImageView vipIcon;
    private TextView nameView;
    private TextView titleView;
    private TextView companyView;
    private LinearLayout sharePanel;
    private LinearLayout editCardPanel;
    private LinearLayout cardStylePanel;
    private LinearLayout cardCodePanel;
    private LinearLayout switchCardPanel;
    private View touchView;
    private View normalCardPanel;
    private ImageView vipLabelImage;
    private TextView editCardText;
    private TextView changeStyleText;
    private TextView switchCardText;
    private LinearLayout shareCardLayout;
    private View createCardPanel;
    private NoScrollViewPager bannerPager;
    private IncompleteUserBannerAdapter bannerAdapter;
    private ImageView profileCardImage;
    private WebView profileWebView;
    private WebView profileCacheWebView;
    private TextView createDigitalCardText;
    private LinearLayout bannerIndicator;
    /**
     * Holds the dot views in page order. It is a raw list, so setIndicatorSelected casts each
     * element back to View.
     */
    private ArrayList indicatorViews = new ArrayList();

    /**
     * Scratch value for scrollBannerNext, taken from the pager's current item on every step rather
     * than counted up.
     */
    private int bannerPosition = 0;
    /**
     * Page whose dot is currently highlighted, kept so onPageSelected can grey it again before it
     * highlights the new page.
     */
    private int selectedPosition = 0;

    /**
     * Id of the user's own card, -1 until read. Checks differ by caller: onCreateView treats 0 as
     * having a card, refreshCardInfo queries only ids above 0, and the switch-card button treats
     * only negative ids as "no card".
     */
    private long contactId = -1;
    /**
     * Time of the last accepted checkReplyDialog call. Together with requesting, it drops repeated
     * calls.
     */
    private long lastClickTime = 0;
    private boolean requesting = false;
    /**
     * 0 when the account state is -1 or 0 and no account name is stored; 1 when the state is 2, or
     * when the state is -1 or 0 and a name is stored; 2 for any other state. The banner and the
     * main card panel send states 0 and 1 to login.
     */
    public int userState = 0;
    /**
     * Set only in the userState 2 branch of refreshCardInfo. It is true for the qualifying
     * recognition statuses, or when the name, phone and title-with-company bits of profileFlag are
     * all present.
     */
    private boolean hasEcard = false;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment. It runs the banner auto-scroll and the refresh requested by MyCardUpdateEvent.
     */
    Handler handler = new Handler();
    /**
     * Put into the pager by reflection in onCreateView; onPageScrollStateChanged changes its
     * duration.
     */
    private BannerScroller bannerScroller;
    private CardImageLoader cardImageLoader = null;
    /**
     * Delay between automatic page advances, and also the pause after the user lifts a finger
     * before auto-scroll starts again.
     */
    private long bannerIntervalMs = 3000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription outlasts the view,
        // which is built later in onCreateView.
        EventBus.getDefault().register(this);
        // The loader receives the same Handler; refreshCardInfo uses it to load the header avatar.
        cardImageLoader = CardImageLoader.create(handler);
        GreyGuideSwitch.getInstance();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mycard_item_fragment, container, false);
        normalCardPanel = rootView.findViewById(R.id.normal_card_layout);
        headerImage = rootView.findViewById(R.id.iv_round_header);
        shareCardLayout = rootView.findViewById(R.id.ll_share_card);
        vipLabelImage = rootView.findViewById(R.id.iv_profile_vip_label);
        editCardText = rootView.findViewById(R.id.tv_home_header_edit_card);
        touchView = rootView.findViewById(R.id.touch_view);
        changeStyleText = rootView.findViewById(R.id.tv_home_header_change_style);
        switchCardText = rootView.findViewById(R.id.tv_home_header_switch_card);
        createCardPanel = rootView.findViewById(R.id.create_my_card_panel);
        bannerPager = rootView.findViewById(R.id.vp_incomplete_user);
        // bannerListener is an instance field initialiser, so it has already been assigned when
        // this runs, even though it is declared further down.
        bannerAdapter = new IncompleteUserBannerAdapter(getActivity(), bannerListener, bannerImageIds);
        bannerPager.setAdapter(bannerAdapter);
        profileCardImage = rootView.findViewById(R.id.iv_profile_card);
        profileCacheWebView = rootView.findViewById(R.id.wb_profile_cache_card);
        profileWebView = rootView.findViewById(R.id.wb_profile_card);
        createDigitalCardText = rootView.findViewById(R.id.tv_create_digital_card);
        bannerIndicator = rootView.findViewById(R.id.ll_banner_indicator);
        // Both web views get the same setup before updateCardImage or loadEcardHtml loads anything
        // into them.
        CardEditShareState.setupWebView(profileWebView);
        CardEditShareState.setupWebView(profileCacheWebView);
        touchView.setOnClickListener(this);

        // Clears old dots first, so a rebuilt view does not stack a second row. Each page gets a 6
        // dp grey circle. For example, three pages give three dots, with dot 0 highlighted just
        // below.
        bannerIndicator.removeAllViews();
        for (int i = 0; i < bannerAdapter.getCount(); i++) {
            View view = new View(getActivity());
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(DisplayUtil.dp2px
                    (getActivity(), 6), DisplayUtil
                    .dp2px(getActivity(), 6));
            // These margins are raw pixels, not dp, unlike the 6 dp size.
            layoutParams.setMargins(8, 0, 8, 0);
            view.setLayoutParams((layoutParams));
            view.setBackgroundResource(R.drawable.shape_circle_e7e7e7_6);
            indicatorViews.add(view);

            bannerIndicator.addView(view);
        }

        try {
            // Replaces ViewPager's private mScroller so page changes animate over a set duration.
            // If the field cannot be found or set, the exception is only logged and the pager
            // keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            bannerScroller = new BannerScroller(bannerPager.getContext(), new AccelerateInterpolator());
            bannerScroller.setScrollDuration(800);
            field.set(bannerPager, bannerScroller);
        } catch (Exception e) {
            String errorInfo = e.toString();
            AppLog.e("MyCardItemFragment", errorInfo);
            e.printStackTrace();
        }

        // Starts on page 0 with its dot highlighted. removeCallbacks before postDelayed keeps a
        // single pending auto-scroll task, so advances never run twice per interval.
        if(bannerPager != null) bannerPager.setCurrentItem(0);
        if(bannerIndicator != null) setIndicatorSelected(0, true);
        if(handler != null) {
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, bannerIntervalMs);
        };

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Greys the previous dot before highlighting the new one, then records the new
                // page, so exactly one dot stays highlighted.
                setIndicatorSelected(selectedPosition, false);
                setIndicatorSelected(i, true);
                selectedPosition = i;
                bannerIndicator.invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Once the pager is idle the duration goes back to 800 ms for the next automatic
                // advance. A drag sets 400 ms so the page a user flings to settles faster. The
                // settling state keeps whichever value was set last.
                switch (i) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        bannerScroller.setScrollDuration(800);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        bannerScroller.setScrollDuration(400);
                        break;
                }
            }
        });

        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A finger moving over the banner cancels auto-scroll. Lifting it restarts the
                // task with a full interval, so the page never jumps right after a manual swipe.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        handler.removeCallbacks(autoScrollRunnable);
                        break;

                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(autoScrollRunnable);
                        handler.postDelayed(autoScrollRunnable, bannerIntervalMs);
                        break;
                }
                // Returning false leaves the touch to the pager itself, so swiping still works.
                return false;
            }
        });
        
        // Same view id as normalCardPanel, so both fields hold one view. setDisplayState toggles
        // this field; onClick compares the clicked view with normalCardPanel.
        normalCardLayout = rootView.findViewById(R.id.normal_card_layout);
        cardStyleLayout = rootView.findViewById(R.id.layout_my_card_style);
        vipIcon = rootView.findViewById(R.id.icon_vip);
        nameView = rootView.findViewById(R.id.my_card_name);
        titleView = rootView.findViewById(R.id.my_card_tile);
        companyView = rootView.findViewById(R.id.my_card_company);
        sharePanel = rootView.findViewById(R.id.share_card_panel);
        editCardPanel = rootView.findViewById(R.id.edit_card_panel);
        cardStylePanel = rootView.findViewById(R.id.card_style_panel);
        cardCodePanel = rootView.findViewById(R.id.card_code_panel);
        switchCardPanel = rootView.findViewById(R.id.switch_card_panel);
        shareCardImage = rootView.findViewById(R.id.share_card);

        y0.d_2 requestOptions = new y0.d_2().Y();
        Glide.with(getActivity()).l().o0(R.drawable.new_share_card).f0(requestOptions).l0(new ShareCardImageListener()).into(shareCardImage);

        // Every view registered here is handled by this fragment's onClick.
        sharePanel.setOnClickListener(this);
        cardCodePanel.setOnClickListener(this);
        switchCardPanel.setOnClickListener(this);
        normalCardPanel.setOnClickListener(this);
        vipIcon.setOnClickListener(this);
        editCardPanel.setOnClickListener(this);
        cardStylePanel.setOnClickListener(this);
        shareCardLayout.setOnClickListener(this);
        createDigitalCardText.setOnClickListener(this);
        switchCardText.setOnClickListener(this);
        editCardText.setOnClickListener(this);
        changeStyleText.setOnClickListener(this);

        // The false flag is passed the same way at every call site in this class. A negative
        // result means the user has no card yet.
        contactId = Util.getMyCardId(getActivity(), false);
        if (getContext() != null) {
            int status = ((BcrApplication) (getContext().getApplicationContext())).getCurrentAccount().getState();
            String emailName = PrefsManager.getInstance().getString("KEY_ACCOUNT_NAME", null);
            // The same three-way split as in refreshCardInfo. Here the account name comes from
            // PrefsManager.
            if ((status != -1 && status != 0) || emailName != null) {
                // Example: state 0 with a stored name gives 1; state 3 gives 2 whether or not a
                // name is stored; state -1 without a name skips to the outer else and gives 0.
                if (status == 2 || ((status == -1 || status == 0) && emailName != null)) {
                    userState = 1;
                } else {
                    userState = 2;
                }
            } else {
                userState = 0;
            }
        }
        InnerUserHelper.check(getActivity());
        // Picks the plain card panel or the create panel before any refresh. This relies on
        // contactId having been read just above.
        if (contactId >= 0) {
            setCardInfoVisible(true);
        } else {
            setCardInfoVisible(false);
        }

        return rootView;
    }

    private IncompleteUserBannerAdapter.OnBannerClickListener bannerListener = new IncompleteUserBannerAdapter.OnBannerClickListener() {
        @Override
        public void onBannerClick() {
            // Reacts only when there is no card (id zero or below). States 0 and 1 go to login;
            // otherwise the pre-operation dialog opens. hasCreateCard is true only for a negative
            // id, because the outer check already limits the id to zero or below.
            if (contactId <= 0) {
                if (userState == 1 || userState == 0) {
                        openLoginByState(userState);
                } else {
                    boolean hasCreateCard = true;
                    if (contactId >= 0) {
                        hasCreateCard = false;
                    }
                    showPreOperationDialog(hasCreateCard);
                }
            }
        }
    };

    /**
     * 打开编辑名片
     */
    private void openCardEdit() {
        LogAgent.action("OS_Me", "edit", null);
        LogAgent2.record(100343);
        Intent intent = new Intent(getActivity(), CardEditActivity.class);
        // Sends contactId as it stands. On the click path, onConfirm reads it again just before
        // calling this.
        intent.putExtra("contact_id", contactId);
        startActivity(intent);
    }

    private void enterCardEdit() {
        // Same entry as the touch view and the main panel when a card exists; reached here only
        // after the pre-operation dialog confirms.
        CardEditShareState.openMyCard(getActivity());
    }

    private void showPreOperationDialog(boolean isCreateCard) {
        // Confirming opens the user's card; cancelling does nothing.
        PreOperationDialogFragment dialogFragment = PreOperationDialogFragment.newInstance(new PreOperationDialogFragment
                .ResultListener() {
            @Override
            public void onConfirm() {
                enterCardEdit();
            }

            @Override
            public void onCancel() {

            }
        });
        Bundle bundle = new Bundle();
        dialogFragment.setArguments(bundle);
        dialogFragment.setFromType(0);
        try {
            // Uses the parent's FragmentManager, unlike the other dialogs here, which use the
            // child manager. This dialog is therefore not among the children that onActivityResult
            // forwards results to. A failure to show, such as after the activity saved its state,
            // is only printed.
            dialogFragment.show(getFragmentManager(), "MyCardItemFragment_preoperation");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showExchangeCardDialog() {
        PreOperationDialogFragment dialogFragment = PreOperationDialogFragment.newInstance(new PreOperationDialogFragment
                .ResultListener() {
            @Override
            public void onConfirm() {
                // Reads the card id again after confirmation, so later clicks see the current
                // value.
                contactId = Util.getMyCardId(getActivity().getApplicationContext(),
                        false);
                // The click is logged before the activity and network checks, so it is recorded
                // even when nothing opens.
                LogAgent.action("OS_CH", "click_exchange_card", LogAgent.json().add("ecard_id", null).get());
                if (Util.isActivityUnavailable(getActivity())) {
                    return;
                }
                if (!Util.isNetworkAvailable(getActivity())) {
                    Util.showToast(getActivity(), 1, getActivity()
                            .getString(R.string.c_global_toast_network_error));
                    return;
                }
                // The card chooser opens only when the activity is usable and the network is
                // available; otherwise the user sees a network-error toast.
                DialogFragment chooseEcardDialog = new MultiCardsBottomSheetFragment();
                try {
                    chooseEcardDialog.show(getFragmentManager(),
                            "MultiCardsBottomSheetFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_ACTION_INTERCEPT_BY_LISTENER", true);
        // From type 9 matches the dialog built for the share, QR, edit and style buttons;
        // showPreOperationDialog uses 0.
        dialogFragment.setFromType(9);
        try {
            dialogFragment.show(getChildFragmentManager(),
                    "MyCardItemFragment_PreOperationDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLogin(String name) {
        LogAgent2.record(100341);
        // With a known account name the login screen opens prefilled with that email and shows the
        // register button. Without a name, the LoginState check picks between the LOGIN_WAY 1
        // screen and the plain screen with source 108. In that middle branch the email extra is
        // put as null. Every branch asks for the card to be shared after login.
        if (name != null) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LoginAccountFragment.Login_from", 108);
            intent.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true);
            intent.putExtra("extra_login_email", name);
            intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
            startActivity(intent);
        } else if (!LoginState.isAvailable()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LOGIN_WAY", 1);
            intent.putExtra("extra_login_email", name);
            intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LoginAccountFragment.Login_from", 108);
            intent.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true);
            intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
            startActivity(intent);
        }
    }

    private void openLoginByState(int userState) {
        // Returns early with no activity, because both the last-login lookup and the intents need
        // it.
        if (getActivity() == null) { return; }
        String name = Util.getLastLoginAccount(getActivity());
        // State 1 always defers to openLogin. State 0 repeats openLogin's branches inline, so its
        // no-name branches do not record the event that openLogin records. Any other state does
        // nothing.
        if (userState == 1) {
            openLogin(name);
        } else if (userState == 0) {
            if (name != null) {
                openLogin(name);
            } else if (!LoginState.isAvailable()) {
                LogAgent2.record(100340);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("LOGIN_WAY", 1);
                intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("LoginAccountFragment.Login_from", 108);
                intent.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true);
                intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
                startActivity(intent);
            }
        }
    }

    private void checkReplyDialog() {
        try {
            // Drops calls within 500 ms of the last accepted one, or while a check is running.
            // Calls at 0 ms and 300 ms start only one check. onSuccess, onSkip, onFailure, the early
            // exits and the catch clear requesting.
            if (System.currentTimeMillis() - lastClickTime < 500 || requesting) {
                return;
            }
            requesting = true;
            lastClickTime = System.currentTimeMillis();

            // Stops here when Util.shouldSkipReplyCheck says so; requesting is cleared on that
            // path too. Otherwise the phone, email and name come from the contact behind a freshly
            // read card id.
            if (!Util.shouldSkipReplyCheck(getActivity())) {
                final ContactInfo contact = PhoneDataMerger.getContact(getActivity(),
                        Util.getMyCardId(getActivity(), false));
                if (contact != null) {
                    String phone = contact.getPhone();
                    String email = contact.getEmail();
                    String name = contact.getName();
                    new ReplyCheckTask(getActivity(), phone, email, name, new ShareView() {

                        @Override
                        public void onSuccess() {
                            // Each callback clears requesting first, so a finished activity cannot
                            // leave the guard stuck on. UI work is posted through runOnUiThread,
                            // so it does not depend on the thread the callback runs on.
                            requesting = false;
                            if (DisplayUtil.isActivityFinished(getActivity())) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stores today's date as an eight-digit year-month-day string
                                    // under the reply-dialog key, then redraws the card image.
                                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                    MMKV.defaultMMKV().encode("KEY_LAST_DAY_SHOW_REPLY_DIALOG", dateFormat.format(new Date()));
                                    updateCardImage();
                                }
                            });
                        }

                        @Override
                        public void onSkip() {
                            requesting = false;
                            if (DisplayUtil.isActivityFinished(getActivity())) {
                                return;
                            }
                            // A skip changes nothing on screen.
                            getActivity().runOnUiThread(new EmptyRunnable());
                        }

                        @Override
                        public void onFailure() {
                            requesting = false;
                            if (DisplayUtil.isActivityFinished(getActivity())) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the plain card panel is shown instead of a styled
                                    // one.
                                    setDisplayState(2);
                                }
                            });
                        }

                    }).executeOnExecutor(AppExecutors.getExecutor(), new Void[0]);
                } else {
                    // No contact for the card id: nothing to check, so the guard is released at
                    // once.
                    requesting = false;
                }
            } else {
                requesting = false;
            }
        } catch (Exception e) {
            // Releases the guard if anything above throws, so later calls are not blocked for
            // good.
            requesting = false;
            e.printStackTrace();
            AppLog.e("MyCardItemFragment", e.toString());
        }
    }

    private void updateCardImage() {
        try {
            // Does nothing until CardEditShareState has card info. After that, the VIP label
            // follows the account's VIP flag.
            if (CardEditShareState.getCardInfo() != null) {
                vipLabelImage.setVisibility(AccountManager.getInstance(getActivity().getApplication()).isVip() ? View.VISIBLE : View.GONE);
                boolean isCard = false;
                // A company card wins over the type field. Its image URL is loaded into the image
                // view, and both web views are hidden.
                if (CardEditShareState.isQiyeCard()) { // 企业名片
                    AppLog.i("MyCardItemFragment", "setCardImage use qiye photo");
                    profileCardImage.setVisibility(View.VISIBLE);
                    profileWebView.setVisibility(View.GONE);
                    profileCacheWebView.setVisibility(View.GONE);
                    String url = CardEditShareState.getCardInfo().getQiye_card_url();
                    Glide.with(getActivity()).load(url).into(profileCardImage);
                    CardEditShareState.saveCardImageUrl(getActivity(), url);
                    isCard = true;
                } else if ("1".equals(CardEditShareState.getCardInfo().getType())) { // 名片图片
                    AppLog.i("MyCardItemFragment", "setCardImage use card photo");
                    profileCardImage.setVisibility(View.VISIBLE);
                    profileWebView.setVisibility(View.GONE);
                    profileCacheWebView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(CardEditShareState.getCardInfo().getCardPhoto())) {
                        String path = NameFormatUtil.getPhotoUrl(CardEditShareState.getCardInfo().getCardPhoto());
                        Glide.with(this).load(path).transform(new RotateTransformation(CardEditShareState.getCardInfo().getCardPhotoRotate())).into(profileCardImage);
                        CardEditShareState.saveCardImageUrl(getActivity(), path);
                    }
                    isCard = true;
                } else if ("2".equals(CardEditShareState.getCardInfo().getType())) { // 风格名片
                    // Type "2" renders the card's HTML in the live web view and hides the cache
                    // web view.
                    AppLog.i("MyCardItemFragment", "setCardImage use ecard style");
                    profileCardImage.setVisibility(View.GONE);
                    profileCacheWebView.setVisibility(View.GONE);
                    profileWebView.setVisibility(View.VISIBLE);
                    loadEcardHtml(profileWebView);
                    isCard = true;
                }
                // Any other type falls back to the plain panel. For example, type "3" leaves
                // isCard false and gives state 2.
                setDisplayState(isCard ? 3 : 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("MyCardItemFragment", e.toString());
        }
    }

    private void loadEcardHtml(WebView wbCard) {
        // Makes sure the user's HTML directory exists before the file is written into it.
        CardEditShareState.prepareDir(CardEditShareState.htmlDirectory, TianShuAPI.getUserInfo().getUserID());
        String newName = CardEditShareState.getCardInfo().getRequest_time() + ".html";
        // The file name joins the user id and the card's request time. For example, user 42 with
        // request time 1700 gives htmlDirectory + "42_1700.html", so each request time gets its
        // own file.
        String path = CardEditShareState.htmlDirectory + TianShuAPI.getUserInfo().getUserID() + "_" + newName;

        CardEditShareState.writeHtmlFile(CardEditShareState.getCardInfo().getEcard_html(), path);
        CardEditShareState.loadUrl(wbCard, "file://" + path, new BackgroundClickListener(MyCardItemFragment.this,wbCard));
    }

    // 1 显示创建名片面板，2 显示普通名片，3 显示名片样式
    private void setDisplayState(int state) {
        // Each view is null-checked because setCardInfoVisible and the reply callbacks can call
        // this at any point in the lifecycle. Every handled state posts CardStateChangedEvent; any
        // other value changes no view and posts nothing.
        switch (state) {
            case 1:
                if (createCardPanel != null) {
                    // The create panel is traced each time it is shown, and only when that view
                    // exists.
                    LogAgent.trace("OS_CH", "show_create_my_digital_card", null);
                    createCardPanel.setVisibility(View.VISIBLE);
                }
                if (cardStyleLayout!= null) cardStyleLayout.setVisibility(View.GONE);
                if (normalCardLayout != null) normalCardLayout.setVisibility(View.GONE);
                EventBus.getDefault().post(new CardStateChangedEvent());
                break;

            case 2:
                if (createCardPanel != null) createCardPanel.setVisibility(View.GONE);
                if (cardStyleLayout != null) cardStyleLayout.setVisibility(View.GONE);
                if (normalCardLayout != null) normalCardLayout.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new CardStateChangedEvent());
                break;

            case 3:
                if (createCardPanel != null) createCardPanel.setVisibility(View.GONE);
                if (cardStyleLayout!= null) cardStyleLayout.setVisibility(View.VISIBLE);
                if (normalCardLayout != null) normalCardLayout.setVisibility(View.GONE);
                EventBus.getDefault().post(new CardStateChangedEvent());
                break;
        }
    }

    private void setCardInfoVisible(boolean isVisible) {
        // Besides choosing panel 2 or 1, this shows or hides the name, title and company texts
        // together.
        if (isVisible) {
            setDisplayState(2);
            if(nameView != null) nameView.setVisibility(View.VISIBLE);
            if(titleView !=null) titleView.setVisibility(View.VISIBLE);
            if(companyView != null) companyView.setVisibility(View.VISIBLE);
        } else{
            setDisplayState(1);
            if(nameView != null) nameView.setVisibility(View.GONE);
            if(titleView !=null) titleView.setVisibility(View.GONE);
            if(companyView != null) companyView.setVisibility(View.GONE);
        }
    }

    /**
     * Last card version seen from the application. It starts at 0, so the first resume refreshes
     * unless the application also reports 0.
     */
    private long cardVersion;

    @Override
    public void onResume() {
        super.onResume();
        long tmpVersion = ((BcrApplication) getActivity().getApplicationContext()).getCardVersion();
        // Refreshes only when the version has changed since the last resume; otherwise the last
        // refresh is kept.
        if (tmpVersion != cardVersion) {
            cardVersion = tmpVersion;
            refreshCardInfo();
        }

        if(handler != null) {
            // Restarts auto-scroll with a full interval. onPause removes it, so the banner does
            // not advance while paused.
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, bannerIntervalMs);
        };
    }

    @Override
    public void onPause() {
        super.onPause();

        if(handler != null) handler.removeCallbacks(autoScrollRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardStyleChangeEvent(CardStyleChangeEvent event)
    {
        // MAIN mode delivers this on the UI thread. The refresh is skipped when the activity is
        // gone.
        if (!Util.isActivityUnavailable(getActivity())) {
            refreshCardInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void infoSaved(InfoSavedEvent event) {
        // Subject to the same 500 ms and in-flight guard as every other call.
        checkReplyDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug("MyCardItemFragment", "xxxxxx onActivityResult");
        // Passes results on to attached child fragments that are not being removed, such as the
        // pre-operation dialogs shown through the child manager.
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager != null) {
            List<Fragment> fragments = childFragmentManager
                    .getFragments();
            if (fragments != null && fragments.size() != 0) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && !fragment.isDetached()
                            && !fragment.isRemoving()) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only a negative card id opens the exchange dialog right away. Otherwise the chooser
        // opens if hasEcard is true or any multi-card ids exist (the !hasEcard test adds nothing
        // to that). Example: id 5, hasEcard false and no multi-card ids leads to the exchange
        // dialog.
        if (   id == R.id.switch_card_panel
                || id == R.id.tv_home_header_switch_card) { //切换名片按钮
            LogAgent.action("OS_CH", "click_switch_card", null);
            if (contactId < 0) {
                showExchangeCardDialog();
            } else {
                if (hasEcard || !hasEcard && Util.getMultiCardIds(getActivity()).size() != 0) {
                    LogAgent.action("OS_CH", "click_exchange_card", LogAgent
                            .json().add("ecard_id", null).get());
                    // With no network only a toast appears, and the chooser is not opened.
                    if (Util.isNetworkAvailable(getActivity())) {
                        DialogFragment chooseEcardDialog = new MultiCardsBottomSheetFragment();
                        try {
                            chooseEcardDialog.show(getFragmentManager(),
                                    "MultiCardsBottomSheetFragment");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Util.showToast(getActivity(), 1, getActivity()
                                .getString(R.string.c_global_toast_network_error));
                    }
                } else {
                    showExchangeCardDialog();
                }
            }
        } else if (id == R.id.share_card_panel
                || id == R.id.ll_share_card
                || id == R.id.card_code_panel
                || id == R.id.edit_card_panel
                || id == R.id.card_style_panel
                || id == R.id.tv_home_header_change_style
                || id == R.id.tv_home_header_edit_card) {
            // Share, QR, edit and style all go through the pre-operation dialog. The chosen action
            // runs only in onConfirm.
            PreOperationDialogFragment preOperationDialog = PreOperationDialogFragment.newInstance(new PreOperationDialogFragment
                    .ResultListener() {
                // The chosen action runs only after the dialog confirms. The captured id picks the
                // branch.
                @Override
                public void onConfirm() {
                    // Read again so the actions below use the current card id, not the one from
                    // before the dialog opened.
                    contactId = Util.getMyCardId(getActivity().getApplicationContext(), false);
                    if (id == R.id.share_card_panel || id == R.id.ll_share_card) { // 分享我的名片
                        LogAgent.action("OS_CH", "click_send_my_card",
                                LogAgent.json().add("ecard_id",
                                        Util.getEcardId(getActivity())).get());
                        LogAgent.trace("OS_CH", "show_send_card_pop", null);
                        TrackLogger.log(110025, getActivity());
                        SharedCardUtil.shareMyCard(getActivity());
                        AppLog.debug("SendMyCardFragment", "通过更多分享自己的名片");

                    } else if (id == R.id.card_code_panel) { // 二维码名片
                        LogAgent.action("OS_CH", "click_san_qrcode",null);
                        LogAgent.action("OS_CH", "click_card_code", null);
                        TrackLogger.log(110021, getActivity());
                        // Adds one to the stored send counter: a missing key counts as 0 and
                        // becomes 1, and a stored 4 becomes 5. The source is recorded as the
                        // my-card screen.
                        int sendTimes = PrefsManager.getInstance().getInt("key_send_card_times", 0) + 1;
                        PrefsManager.getInstance().saveInt("key_send_card_times", sendTimes);
                        PrefsManager.getInstance().saveString("key_send_card_last_from", "send_mycard_me");
                        LogAgent2.recordWithLabel(110012, "share.mycard:qrcard");
                        startActivity(new Intent(getActivity(), MyCardQrCodeActivity.class));

                    } else if (id == R.id.edit_card_panel
                            || id == R.id.tv_home_header_edit_card) {// 编辑名片
                        LogAgent.action("OS_CH", "click_edit_card", null);
                        openCardEdit();
                    } else if (id == R.id.card_style_panel
                            || id == R.id.tv_home_header_change_style) { // 名片样式
                        LogAgent.action("OS_CH", "click_card_style", null);
                        // A positive id with no contact shows a toast. A template type of "2"
                        // shows a warning that company cards cannot change style. Otherwise the
                        // editor opens on tab 2; that includes ids of zero or below with no
                        // contact.
                        ContactInfo contact = PhoneDataMerger.getContact(getActivity(), contactId);
                        if (contact == null && contactId > 0) {
                            Toast.makeText(getActivity(), R.string.no_name_label, Toast.LENGTH_SHORT).show();
                        } else if (contact != null && "2".equals
                                (contact.getTemplateType())) {
                            Toast.makeText(getActivity(), R.string.cc_base_6_1_style_qi_ye_card_warning, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(getActivity(), CardEditActivity.class);
                            intent.putExtra("EXTRA_CARD_EDIT_TAB", 2);
                            intent.putExtra("MY_CARD_ID", contactId);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            // The extra-intercept bundle is built here; the dialog then gets the same from type as
            // the exchange dialog.
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_ACTION_INTERCEPT_BY_LISTENER", true);
            preOperationDialog.setFromType(9);
            // Of this group only the QR panel passes true, because every other id in the group
            // appears in the negated list.
            preOperationDialog.setOnlyNeedLogin(!(id == R.id.card_style_panel
                    || id == R.id.share_card_panel
                    || id == R.id.ll_share_card
                    || id == R.id.tv_home_header_change_style
                    || id == R.id.edit_card_panel
                    || id == R.id.tv_home_header_edit_card));
            // Hands the clicked view's id to the dialog.
            preOperationDialog.setActionId(id);
            try {
                preOperationDialog.show(getChildFragmentManager(),
                        "MyCardItemFragment_PreOperationDialogFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.touch_view) {
            // Opens the card directly, with no dialog.
            CardEditShareState.openMyCard(getActivity());
        } else if (id == R.id.vip_panel || id == R.id.icon_vip) {
            // All three branches make the same call with the same label. Only the logged action
            // differs: premium accounts and trial state -1 log click_premium, and anything else
            // logs click_free_trial.
            if (AccountManager.getInstance(getActivity()).isPremium()) {
                LogAgent.action("OS_CH", "click_premium", null);
                kotlinx.coroutines.g0_2.c(getActivity(), "OS_CCVIP_main_vip_icon");
            } else if (AccountManager.getInstance(getActivity().getApplication()).getTrialState() == -1) {
                LogAgent.action("OS_CH", "click_premium", null);
                kotlinx.coroutines.g0_2.c(getActivity(), "OS_CCVIP_main_vip_icon");
            } else {
                LogAgent.action("OS_CH", "click_free_trial", null);
                kotlinx.coroutines.g0_2.c(getActivity(), "OS_CCVIP_main_vip_icon");
            }
        } else if (view == normalCardPanel) {// 名片主面板
            // Reached through the reference comparison with normalCardPanel, because
            // normal_card_layout is in none of the id checks above.
            LogAgent.action("OS_CH", "click_card_header", null);
            // States 0 and 1 go to login. State 2 opens the card when hasEcard is true; otherwise
            // it shows the pre-operation dialog, flagged for creation only when the id is
            // negative.
            if (userState == 1 || userState == 0) {
                LogAgent.action("OS_CH", "click_create_my_digital_card", null);
                openLoginByState(userState);
            } else {
                if (hasEcard) {
                    LogAgent.action("OS_CH", "enter_mycard", null);
                    CardEditShareState.openMyCard(getActivity());
                } else {
                    showPreOperationDialog(contactId < 0);
                }
            }
        } else if (id == R.id.tv_create_digital_card) {
            // With no card, this replays a click on the style panel, so the user goes through the
            // same dialog and style branch.
            if (contactId <= 0) {
                cardStylePanel.callOnClick();
            }
        }
    }

    private void setIndicatorSelected(int position, boolean selected) {
        try {
            // Both branches set the same 6 dp width, so only the background colour shows the
            // selection. A position outside the dot list throws and is caught, for example
            // position 3 with three dots.
            ViewGroup.LayoutParams layoutParams = ((View) indicatorViews.get(position)).getLayoutParams();
            if (selected) {
                layoutParams.width = DisplayUtil.dp2px(getActivity(), 6);
                ((View) indicatorViews.get(position)).setLayoutParams(layoutParams);
                ((View) indicatorViews.get(position)).setBackgroundResource(R.drawable.shape_circle__1da9ff_6);
            } else {
                layoutParams.width = DisplayUtil.dp2px(getActivity(), 6);
                ((View) indicatorViews.get(position)).setLayoutParams(layoutParams);
                ((View) indicatorViews.get(position)).setBackgroundResource(R.drawable.shape_circle_e7e7e7_6);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    /**
     * Advances the banner and then posts itself again, so it repeats every bannerIntervalMs until
     * removeCallbacks removes it on touch or pause.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollBannerNext();
            handler.postDelayed(this, bannerIntervalMs);
        }
    };

    private synchronized void scrollBannerNext() {
        bannerPosition = bannerPager.getCurrentItem();
        // Wraps from the last page to the first. With three pages, page 2 goes to 0 and page 0
        // goes to 1.
        if (bannerPosition >= bannerAdapter.getCount() - 1) {
            bannerPosition = 0;
        } else {
            bannerPosition++;
        }
        bannerPager.setCurrentItem(bannerPosition);
    }

    @Subscribe
    public void updateMyCardItem(MyCardUpdateEvent event) {
        // @Subscribe with no thread mode delivers on the posting thread, so the refresh is passed
        // to the Handler's thread before it touches views.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshCardInfo();
            }
        });
    }

    void refreshCardInfo() {
        // Returns early when detached, because every step below needs the activity.
        if (getActivity() == null) {
            return;
        }
        contactId = Util.getMyCardId(getActivity(), false);
        contactId = Util.getMyCardId(getActivity(), false);
        // The account name comes from default SharedPreferences here, while onCreateView reads it
        // from PrefsManager. The third-party prefs are loaded before their getters are used
        // further down.
        int status = ((BcrApplication) (getActivity().getApplication())).getCurrentAccount().getState();
        ThirdPartLoginPrefs.load(getContext());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String emailName = sp.getString("KEY_ACCOUNT_NAME", null);
        ECardCompanyInfo cardCompanyInfo = null;
        int profileFlag = 0;
        String imageUrl = null;
        String pathF = null;
        String name = null;
        // Only positive ids read card rows. For zero or below, name, avatar and company stay empty
        // and the header image is left as it is.
        if (contactId > 0) {
            Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, contactId);
            // Reads only the mimetypes handled in the switch below. Primary rows come first, so
            // the first company row collected is the primary one when a primary exists.
            Cursor cursor = getActivity().getContentResolver().query(uri,
                    null, "content_mimetype IN (1,4,15,2,24)", null, "is_primary DESC");
            if (cursor != null) {
                List<ECardCompanyInfo> companyInfoList = new ArrayList<>();
                int mimeTypeIndex = cursor.getColumnIndex("content_mimetype");
                int dataIndex = cursor.getColumnIndex("data1");
                while (cursor.moveToNext()) {
                    int mimeType = cursor.getInt(mimeTypeIndex);
                    String value = cursor.getString(dataIndex);
                    switch (mimeType) {
                        case 1:
                            if (!TextUtils.isEmpty(value)) {
                                String lastName = cursor.getString(cursor.getColumnIndex("data3"));
                                String firstName = cursor.getString(cursor.getColumnIndex("data2"));
                                // profileFlag collects bits: 2 for a name, 4 for a phone whose
                                // data2 type is 2 or 17, and 1 for a company row with both data6
                                // and data4. Example: name plus phone gives 6; all three give 7,
                                // which is the value hasEcard checks for.
                                profileFlag |= 2;
                                // Each row with a non-empty name overwrites the last, so the final
                                // such row wins.
                                name = value;
                            }
                            break;
                        case 2:
                            int type = NumberUtil.toInt(cursor
                                    .getString(cursor.getColumnIndex("data2")));
                            if (!TextUtils.isEmpty(value)
                                    && (type == 2 || type == 17)) {
                                profileFlag |= 4;
                            }
                            break;
                        case 15:
                            if (!TextUtils.isEmpty(value)) {
                                String avatarPath = cursor.getString(cursor.getColumnIndex("data4"));
                                pathF = Util.getAvatarPath(getActivity(), avatarPath);
                                // The last row with a non-empty avatar wins. The data4 path
                                // becomes the local cache path given to the loader.
                                imageUrl = value;
                            }
                            break;
                        case 4:
                            String name1 = cursor.getString(cursor.getColumnIndex("data13"));
                            String phonetics = cursor.getString(cursor.getColumnIndex("data14"));
                            int priamry = cursor.getInt(cursor.getColumnIndex("data16"));
                            // Skips a row only when data13 and data14 are both non-empty and the
                            // row is not primary; every other company row is collected.
                            if (!TextUtils.isEmpty(name1) && (!TextUtils.isEmpty(phonetics) || priamry == 1)) {
                                if (priamry != 1) {
                                    break;
                                }
                            }
                            String name2 = cursor.getString(cursor.getColumnIndex("data4"));
                            String title = cursor.getString(cursor.getColumnIndex("data6"));
                            String companyCountry = cursor.getString(cursor.getColumnIndex("data8"));
                            String companyCity = cursor.getString(cursor.getColumnIndex("data9"));
                            ECardCompanyInfo cardCompanyTmp = new ECardCompanyInfo(companyCountry, companyCity, title, "", name2, "", priamry, name1, phonetics);
                            companyInfoList.add(cardCompanyTmp);
                            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(name2)) {
                                profileFlag |= 1;
                            }
                            break;
                        case 24:
                            cursor.getInt(cursor.getColumnIndex("data8"));
                            cursor.getInt(cursor.getColumnIndex("data10"));
                            break;
                        default:
                            break;
                    }
                }
                cursor.close();
                // Prefers the first entry with a non-empty company id, otherwise takes the first
                // entry. Example: if only the second entry has an id, the second is used.
                if (companyInfoList.size() > 0) {
                    for (ECardCompanyInfo c : companyInfoList) {
                        if (!TextUtils.isEmpty(c.company_id)) {
                            cardCompanyInfo = c;
                            break;
                        }
                    }
                    if (cardCompanyInfo == null && companyInfoList.size() > 0) {
                        cardCompanyInfo = companyInfoList.get(0);
                    }
                }
            }

            if (!TextUtils.isEmpty(imageUrl)) {
                // Loads the avatar URL through the shared loader with the cached path; without a
                // URL the default user icon is shown.
                cardImageLoader.load(imageUrl, pathF, null, headerImage, new HeaderImageCallback(), false, null, 0, 2);
            } else {
                headerImage.setImageResource(R.drawable.cci_icon_user_default);
            }
        }

        // The same three-way split as in onCreateView. Panel 1 is picked only when the state is -1
        // or 0 with no stored name, or later when there is neither a positive card id nor an
        // e-card.
        int state = 2;
        if ((status == -1 || status == 0) && emailName == null) {
            userState = 0;
            state = 1;
            LogAgent.trace("OS_CH", "show_create_my_digital_card", null);
            nameView.setText(getString(R.string.cc_base_5_6_create_my_ecard));
            nameView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            companyView.setVisibility(View.GONE);
        } else if (status != 2
                && ((status != -1 && status != 0) || emailName == null)) {
            userState = 2;
            createCardPanel.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            companyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            companyView.setVisibility(View.VISIBLE);

            // The recognition status is looked up only for positive ids, otherwise it is 0. Tens
            // of 100 or 110 count as a company card. For example, 1003 gives 100 and 1105 gives
            // 110, as does any status Util.isQiyeStatus accepts.
            int contactStatus = contactId > 0 ? Util.getRecognizeState(contactId, getActivity()) : 0;
            boolean isQiYe = contactStatus / 10 == 100 || contactStatus / 10 == 110 || Util.isQiyeStatus(contactStatus);
            if (isQiYe) {
                hasEcard = true;
            } else {
                hasEcard = profileFlag == 7;
            }

            // Without a name row, the account email is shown instead.
            if (TextUtils.isEmpty(name)) {
                name = ((BcrApplication) getActivity().getApplication()).getCurrentAccount().getEmail();
            }
            // For a third-party account the name is rebuilt from the stored phone and email. If
            // that is empty or equals the stored display name, the display name is used; if still
            // empty, the stored account name.
            if (ThirdLoginCache.isThirdPartyAccount(name)) {
                String emailKey = ThirdPartLoginPrefs.getDisplayName(getContext());
                String phoneNumber = ThirdPartLoginPrefs.getPhone(getContext());
                String emailAddress = ThirdPartLoginPrefs.getEmail(getContext());
                ContactName loginDisname = new ContactName(null, phoneNumber, null, emailAddress, null);
                name = loginDisname.getDisplayName();
                if (TextUtils.isEmpty(name) || emailKey.equals(name)) {
                    name = emailKey;
                }
                if (TextUtils.isEmpty(name)) {
                    name = ThirdPartLoginPrefs.getAccountName(getContext());
                }
            }

            nameView.setText(name);

            // No positive card id and no e-card sends the user to the create panel; otherwise the
            // plain panel shows all three texts before the checks below hide empty ones.
            if (contactId <= 0 && !hasEcard) {
                state = 1;
                LogAgent.trace("OS_CH", "show_create_my_digital_card", null);
                nameView.setText(getString(R.string.cc_base_5_6_create_my_ecard));
                nameView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                companyView.setVisibility(View.GONE);
            } else {
                state = 2;
                createCardPanel.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                companyView.setVisibility(View.VISIBLE);
            }

            // Title and company are each hidden when empty, even though they were made visible
            // just above.
            if (cardCompanyInfo != null) {
                if (TextUtils.isEmpty(cardCompanyInfo.title)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(cardCompanyInfo.title);
                    titleView.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(cardCompanyInfo.company)) {
                    companyView.setVisibility(View.GONE);
                } else {
                    companyView.setText(cardCompanyInfo.company);
                    companyView.setVisibility(View.VISIBLE);
                }
            } else {
                companyView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            }
        } else {
            // In state 1 only a name is shown: the card's name, else the stored account name, and
            // the name view is hidden when both are empty.
            userState = 1;
            state = 2;
            createCardPanel.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            companyView.setVisibility(View.GONE);

            if (TextUtils.isEmpty(name)) {
                name = emailName;
            }
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(emailName)) {
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(name);
            }
        }

        // Applies the chosen panel and then starts the reply check, which can switch the panel
        // again once the check answers.
        setDisplayState(state);
        checkReplyDialog();
    }
}
