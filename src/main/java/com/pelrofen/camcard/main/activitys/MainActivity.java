package com.pelrofen.camcard.main.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.capture.CaptureLauncher;
import app.cloud.AppConfig;
import app.imageloader.ImageLoader2;
import app.imageloader.RequestBuilder;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.BusinessInfoManager;
import com.pelrofen.camcard.SchemeRouter;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.fragments.ExchangeActivityFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.InfoFlowListFragment;
import com.pelrofen.camcard.main.fragments.CardHolderFragment;
import com.pelrofen.camcard.main.fragments.MessageCenterFragment;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragment;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.settings.UpdateAppActivity;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.connection.BusinessInfo;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;
import com.pelrofen.util.CachedImageSource;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.view.GuideLayerManager;
import com.pelrofen.view.countdownview.CountDownView;

/**
 * The main screen: a bottom bar with the card holder, messages, discovery and me tabs around the
 * capture button. Each tab's fragment lives in its own container (R.id.fragment_cardholder,
 * fragment_notification, fragment_exchange, fragment_me); only the current one is shown. The
 * extra intent_switch_2_fragment (one of those ids) or the tab actions pick the tab to open.
 */
public class MainActivity extends ActionBarActivity implements InfoFlowListFragment.ListStateHost,
        InfoFlowListFragment.InfoFlowActionListener {

    static final String TAG = "MainActivity";

    public static final String EXTRA_SWITCH_2_FRAGMENT = "intent_switch_2_fragment";
    static final String ACTION_EXPLORE_TAB = "com.pelrofen.camcard.ACTION_EXPLORE_TAB";
    static final String ACTION_INFOFLOW_TAB = "com.pelrofen.im.notification_infoflow_tab";
    static final String ACTION_MESSAGE_TAB = "com.pelrofen.im.notification.message_tab";
    /** A page's jump to the messages (SchemeRouter, view Message). */
    static final String ACTION_NOTIFICATION = "com.pelrofen.im.notification";
    /** An exchange request's or assistant message's notification: they wait in the card holder's assistant. */
    static final String ACTION_REQUEST_VIEW = "com.pelrofen.im.action_notify_request_view";
    /** A capture message's button, once the camera is allowed: the card holder opens the capture. */
    static final String ACTION_CAPTURE = "com.pelrofen.camcard.ACTION_CAPTURE";

    /** Shown once per process: the me tab's sync reminder. */
    public static boolean syncReminderShown = false;
    /** The cache folder, ending in a separator; set in onCreate. */
    public static String cacheDirPath = "";
    /** Run once on the next resume, then dropped (SchemeRouter hands it in). */
    private static SchemeRouter.ActivityCallback pendingCallback;

    private static final int[] TAB_CONTAINERS = {R.id.fragment_cardholder, R.id.fragment_notification,
            R.id.fragment_exchange, R.id.fragment_me};
    private static final int[] TAB_PANELS = {R.id.ll_ch_panel, R.id.tv_msg_notification_center_panel,
            R.id.ll_seach_company_panel, R.id.fl_notification_personal_center};
    private static final int[] TAB_TITLES = {R.string.all_cards_category, R.string.cc_main_tab_message,
            R.string.cc_main_tab_discovery, R.string.cc_main_tab_me};

    SharedPreferences prefs;
    Handler handler;
    final MessageTabObserver messageTabObserver = new MessageTabObserver(this);
    BusinessInfoManager tbManager;

    CardHolderFragment cardHolderFragment;
    MessageCenterFragment messageCenterFragment;
    ExchangeActivityFragment exchangeFragment;
    MeProfileFragment meProfileFragment;

    /** The container id of the tab shown now, 0 before the first tab. */
    int currentMode = 0;
    boolean inCardHolderMode = true;
    boolean infoFlowEnabled;
    boolean personalCenterDot = false;
    boolean showCountdown = false;
    boolean isSyncing = false;
    boolean initialized = false;
    /** The card holder's title, the group and its card count; null before the count is known. */
    CharSequence cardHolderTitle;

    GuideLayerManager guideManager;
    GuideLayerManager createFlowGuideManager;
    GuideLayerManager infoFlowGuideLayer;
    View countdownLayout;
    CountDownView countDownView;

    private View bottomBar;
    private View actionModeBar;

    public static void setActionCallback(SchemeRouter.ActivityCallback callback) {
        pendingCallback = callback;
    }

    /** Shows the tab whose container is id. */
    static void showFragment(MainActivity activity, int id) {
        activity.showFragment(id, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // The main screen is the app's first screen: it has no up arrow to close it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        handler = new MainHandler(this);
        tbManager = BusinessInfoManager.getInstance();
        cacheDirPath = getCacheDir().getAbsolutePath() + "/";
        infoFlowEnabled = !AppConfig.getInstance().isInternationalVersion();
        bottomBar = findViewById(R.id.main_bottom_bar);
        actionModeBar = findViewById(R.id.main_action_mode_bar);
        View.OnClickListener panelListener = new MainPanelClickListener(this);
        for (int id : TAB_PANELS) {
            findViewById(id).setOnClickListener(panelListener);
        }
        findViewById(R.id.menu_item_add_cards_capture).setOnClickListener(panelListener);

        FragmentManager fm = getSupportFragmentManager();
        cardHolderFragment = (CardHolderFragment) fm.findFragmentByTag(tagOf(R.id.fragment_cardholder));
        messageCenterFragment = (MessageCenterFragment) fm.findFragmentByTag(tagOf(R.id.fragment_notification));
        exchangeFragment = (ExchangeActivityFragment) fm.findFragmentByTag(tagOf(R.id.fragment_exchange));
        meProfileFragment = (MeProfileFragment) fm.findFragmentByTag(tagOf(R.id.fragment_me));
        int mode = savedInstanceState != null
                ? savedInstanceState.getInt(EXTRA_SWITCH_2_FRAGMENT, R.id.fragment_cardholder)
                : modeOf(getIntent(), R.id.fragment_cardholder);
        showFragment(mode, null);
        // The message tab's dot follows the unread count from the start and as messages arrive.
        getContentResolver().registerContentObserver(MessageContract.CONTENT_URI, true, messageTabObserver);
        getContentResolver().registerContentObserver(CardContract.ChatMessage.CONTENT_URI, true, messageTabObserver);
        getContentResolver().registerContentObserver(CardContract.Notify.CONTENT_URI, true, messageTabObserver);
        updateMessageTab();
        if (savedInstanceState == null && ACTION_CAPTURE.equals(getIntent().getAction())) {
            checkCaptureReminder();
        }

        if (!Util.isNotLoggedIn(this)) {
            AppExecutors.getInstance().getExecutor().execute(new TianShuSyncTask(this));
        }
        AppExecutors.getInstance().getExecutor().execute(new CostAppRunnable(this));
        AppExecutors.getInstance().getExecutor().execute(new MainActivityTaskRunnable(this));
        handler.sendEmptyMessage(809);

        countdownLayout = findViewById(R.id.ll_main_countdown);
        countDownView = (CountDownView) findViewById(R.id.main_countdown_view);
        countDownView.setOnCountdownEndListener(new MainActivityCountdownListener(this));
        if (isInFirstLoginOffer()) {
            handler.sendEmptyMessage(813);
        }
    }

    /**
     * A logged-in user who is no VIP is within the first day after the account's first login
     * (KEY_FIRST_LOGIN_TIME plus the user id): the offer's countdown banner shows.
     */
    boolean isInFirstLoginOffer() {
        if (Util.isNotLoggedIn(this) || VipAccountManager.getInstance(this).isVip()) {
            return false;
        }
        long first = prefs.getLong("KEY_FIRST_LOGIN_TIME" + TianShuAPI.getUserInfo().getUserID(), 0L);
        return first > 0L && first + 86400000L > System.currentTimeMillis();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showFragment(modeOf(intent, currentMode), null);
        // The group search's "search contacts" link sends its text to search the card holder, once
        // the tab's menu (with its search view) is built again.
        String search = intent.getStringExtra("SEARCH_CONTENT");
        if (!TextUtils.isEmpty(search) && currentMode == R.id.fragment_cardholder) {
            handler.post(new CardHolderSearchRunnable(this, search));
        }
        if (ACTION_CAPTURE.equals(intent.getAction())) {
            checkCaptureReminder();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(new PersonalCenterRedDotRunnable(this, false));
        SchemeRouter.ActivityCallback callback = pendingCallback;
        if (callback != null) {
            pendingCallback = null;
            callback.onActivityReady(this);
        }
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(messageTabObserver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_SWITCH_2_FRAGMENT, currentMode);
    }

    @Override
    public void onBackPressed() {
        // Back from another tab returns to the card holder first; there it closes an open search.
        if (currentMode != R.id.fragment_cardholder) {
            showFragment(R.id.fragment_cardholder, null);
        } else if (cardHolderFragment == null || cardHolderFragment.isPeopleReady()) {
            super.onBackPressed();
        } else {
            cardHolderFragment.exitSearchIfActive();
        }
    }

    /**
     * The tab that intent asks for: its intent_switch_2_fragment id, else the tab its action or
     * EXTRA_GO_2_ME (or a boss accept's accept_go_to_cardholder) names, else fallback.
     */
    static int modeOf(Intent intent, int fallback) {
        int mode = fallback;
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_EXPLORE_TAB.equals(action)) {
                mode = R.id.fragment_exchange;
            } else if (ACTION_INFOFLOW_TAB.equals(action) || ACTION_MESSAGE_TAB.equals(action)
                    || ACTION_NOTIFICATION.equals(action)) {
                mode = R.id.fragment_notification;
            } else if (ACTION_REQUEST_VIEW.equals(action) || intent.getBooleanExtra("accept_go_to_cardholder", false)) {
                mode = R.id.fragment_cardholder;
            } else if (intent.getBooleanExtra("EXTRA_GO_2_ME", false)) {
                mode = R.id.fragment_me;
            }
            mode = intent.getIntExtra(EXTRA_SWITCH_2_FRAGMENT, mode);
        }
        for (int id : TAB_CONTAINERS) {
            if (id == mode) {
                return mode;
            }
        }
        return fallback != 0 ? fallback : R.id.fragment_cardholder;
    }

    private static String tagOf(int id) {
        return "MainActivity_" + id;
    }

    /**
     * Shows the tab whose container is id, creating its fragment on first use (with args), and
     * hides the others.
     */
    void showFragment(int id, Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment target = fm.findFragmentByTag(tagOf(id));
        if (target == null) {
            if (id == R.id.fragment_cardholder) {
                target = cardHolderFragment = new CardHolderFragment();
            } else if (id == R.id.fragment_notification) {
                target = messageCenterFragment = new MessageCenterFragment();
            } else if (id == R.id.fragment_exchange) {
                target = exchangeFragment = new ExchangeActivityFragment();
            } else if (id == R.id.fragment_me) {
                target = meProfileFragment = new MeProfileFragment();
            } else {
                return;
            }
            target.setArguments(args);
            transaction.add(id, target, tagOf(id));
        }
        for (int i = 0; i < TAB_CONTAINERS.length; i++) {
            int container = TAB_CONTAINERS[i];
            boolean selected = container == id;
            findViewById(container).setVisibility(selected ? View.VISIBLE : View.GONE);
            findViewById(TAB_PANELS[i]).setSelected(selected);
            if (selected) {
                setTitle(i == 0 && cardHolderTitle != null ? cardHolderTitle : getString(TAB_TITLES[i]));
            }
            Fragment f = fm.findFragmentByTag(tagOf(container));
            if (f != null && f != target) {
                transaction.hide(f);
            }
        }
        transaction.show(target);
        transaction.commitAllowingStateLoss();
        currentMode = id;
        inCardHolderMode = id == R.id.fragment_cardholder;
        if (cardHolderFragment != null) {
            cardHolderFragment.setPeopleVisible(inCardHolderMode);
            supportInvalidateOptionsMenu();
        }
        if (id == R.id.fragment_exchange) {
            findViewById(R.id.iv_exchange_red_dot).setVisibility(View.GONE);
        } else if (id == R.id.fragment_notification) {
            findViewById(R.id.iv_message_red_dot).setVisibility(View.GONE);
        }
        refreshPersonalCenterTab(id == R.id.fragment_me);
    }

    /** The capture button opens the card holder's capture screen. */
    void checkCaptureReminder() {
        CaptureLauncher.startCardHolderCapture(this);
    }

    /**
     * Offers the update that the update check saved (key_app_update_version) when it differs from
     * the running version and the server asked to pop it up (key_app_update_popup 1): once per new
     * offer, which the check marks with key_app_update_is_shwo.
     */
    void checkAppUpdate() {
        String version = prefs.getString("key_app_update_version", "");
        if (!TextUtils.isEmpty(version) && !TextUtils.equals(version, ChatHelper.getAppVersion(this))
                && prefs.getInt("key_app_update_popup", 0) == 1 && prefs.getBoolean("key_app_update_is_shwo", false)) {
            prefs.edit().putBoolean("key_app_update_is_shwo", false).apply();
            Intent intent = new Intent(this, UpdateAppActivity.class);
            intent.putExtra("intent_is_show_update", true);
            intent.putExtra("intent_is_from_mainActivity", true);
            startActivity(intent);
        }
    }

    /** Fetches the operation info; once it is ready the handler shows its dialog (812). */
    void acquireOperationTask() {
        tbManager.setCallback(new OperationReadyCallback(this));
        tbManager.downloadBusinessInfo(false);
    }

    /**
     * The operation dialog of business type 0: its picture with a close button, shown once the
     * picture has loaded and while the manager allows it.
     */
    void showBusinessDialog() {
        BusinessInfo.BusinessTypeInfo info = tbManager.getBusinessTypeInfo(0);
        if (info == null || prefs.getBoolean(BusinessInfoManager.SPLASH_DIALOG_SHOWING_KEY, false)
                || !tbManager.shouldShowDialog(info, "main_operation_dialog", false)) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.main_operation_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.setOnDismissListener(new OperationDismissListener(this));
        ImageView image = (ImageView) view.findViewById(R.id.iv_operation);
        image.setOnClickListener(new OperationClickListener(this, dialog, info));
        view.findViewById(R.id.iv_operation_close).setOnClickListener(new OperationCloseListener(this, dialog));
        RequestBuilder builder = ImageLoader2.newRequest();
        builder.setSource(new CachedImageSource(this, info.picture, cacheDirPath + "main_operation_img.jpg", true));
        builder.into(new OperationImageCallback(this, image, dialog));
    }

    /** The me tab's red dot follows personalCenterDot; selected is whether the tab is current. */
    void refreshPersonalCenterTab(boolean selected) {
        findViewById(R.id.iv_personal_center_red_dot).setVisibility(personalCenterDot && !selected ? View.VISIBLE : View.GONE);
    }

    public View getActionModeBar() {
        return actionModeBar;
    }

    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    /** The bottom bar comes back and the action mode bar goes. */
    public void showBottomBar() {
        actionModeBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    public void hideSearchBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    public void showSearchBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.show();
        }
    }

    /** Searching the card holder takes the whole screen: the bottom bar hides. */
    public void enterSearchMode() {
        hideBottomBar();
    }

    public void exitSearchMode() {
        showBottomBar();
    }

    /** Typing in the search dismisses a guide that is showing. */
    public void onSearchTextInput() {
        if (guideManager != null) {
            guideManager.dismiss();
            guideManager = null;
        }
    }

    /** The card holder title shows the group and its card count; the other tabs show their own. */
    public void updateGroupInfo(long groupId, String name, int count) {
        cardHolderTitle = name + " (" + count + ")";
        if (currentMode == R.id.fragment_cardholder) {
            setTitle(cardHolderTitle);
        }
    }

    /** Another account: the me tab reloads and its red dot is worked out again. */
    public void onAccountChanged() {
        reloadMeProfile();
        handler.post(new PersonalCenterRedDotRunnable(this, false));
    }

    public void refreshCardHoldIcon(boolean hasNew) {
        findViewById(R.id.iv_cardholder_red_dot).setVisibility(hasNew && !inCardHolderMode ? View.VISIBLE : View.GONE);
    }

    public void setCardHolderFlag(boolean hasNew) {
        refreshCardHoldIcon(hasNew);
    }

    /** New discovery content: a red dot on the discovery tab while another tab is shown. */
    public void refreshExchangeDot() {
        if (currentMode != R.id.fragment_exchange) {
            findViewById(R.id.iv_exchange_red_dot).setVisibility(View.VISIBLE);
        }
    }

    /** Rebuilds the discovery tab's view with the new content. */
    public void refreshExchange() {
        if (exchangeFragment != null && exchangeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().detach(exchangeFragment).attach(exchangeFragment)
                    .commitAllowingStateLoss();
        }
    }

    /** Leaving discovery returns to the card holder. */
    public void hideDiscovery() {
        if (currentMode == R.id.fragment_exchange) {
            showFragment(R.id.fragment_cardholder, null);
        }
    }

    /**
     * The message list has reloaded or messages changed: a red dot on the message tab while another
     * tab is shown and chat messages, notices or notifications are unread (the message center's
     * title count).
     */
    public void updateMessageTab() {
        int unread = ChatHelper.countUnreadMessages(this, false) + MessageUtil.getUnreadCount(this)
                + ChatHelper.countUnreadNotifications(this, false);
        setTabBadge(unread > 0);
    }

    public void scrollMeProfile(int y) {
        if (meProfileFragment != null && meProfileFragment.getView() != null) {
            meProfileFragment.getView().scrollTo(0, y);
        }
    }

    public void reloadMeProfile() {
        if (meProfileFragment != null && meProfileFragment.isAdded()) {
            meProfileFragment.reloadData();
        }
    }

    public void updateMeProfile() {
        if (meProfileFragment != null && meProfileFragment.isAdded()) {
            meProfileFragment.refreshProfileView();
        }
    }

    public void onMeProfileUpdated() {
        updateMeProfile();
    }

    /** The me tab shows the avatar; null shows the label alone. */
    public void setMeAvatar(Bitmap avatar) {
        ImageView view = (ImageView) findViewById(R.id.iv_personal_center_avatar);
        view.setImageBitmap(avatar);
        view.setVisibility(avatar != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean hasCachedData() {
        return infoFlowEnabled;
    }

    @Override
    public void setTabBadge(boolean flag) {
        findViewById(R.id.iv_message_red_dot).setVisibility(flag && currentMode != R.id.fragment_notification ? View.VISIBLE : View.GONE);
    }

    /**
     * The info flow lives in the message tab and reports its actions to this activity; the tab's
     * fragment handles them.
     */
    private InfoFlowListFragment.InfoFlowActionListener infoFlowActions() {
        return messageCenterFragment.getInfoFlowListener();
    }

    @Override
    public void onLinkAction(int viewId, String profileId, String enterpriseId, String companyName) {
        infoFlowActions().onLinkAction(viewId, profileId, enterpriseId, companyName);
    }

    @Override
    public void onCreateAction(int viewId) {
        infoFlowActions().onCreateAction(viewId);
    }

    @Override
    public void onViewAction(int viewId) {
        infoFlowActions().onViewAction(viewId);
    }

    @Override
    public void onHostRefresh() {
        infoFlowActions().onHostRefresh();
    }

    @Override
    public void onEntityUserAction(int viewId, InfoFlowList.InfoFlowEntity entity, ContactInfo info) {
        infoFlowActions().onEntityUserAction(viewId, entity, info);
    }

    @Override
    public void onEntityViewAction(int viewId, InfoFlowList.InfoFlowEntity entity, View view) {
        infoFlowActions().onEntityViewAction(viewId, entity, view);
    }

    @Override
    public void onEntityAction(int viewId, InfoFlowList.InfoFlowEntity entity) {
        infoFlowActions().onEntityAction(viewId, entity);
    }

    /** Opens the card holder's search with a text, as a tap on its search key and typing do. */
    static class CardHolderSearchRunnable implements Runnable {
        final MainActivity activity;
        final String text;

        CardHolderSearchRunnable(MainActivity activity, String text) {
            this.activity = activity;
            this.text = text;
        }

        @Override
        public void run() {
            MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_search_cards);
            if (item != null && item.getActionView() instanceof SearchView) {
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setIconified(false);
                searchView.setQuery(text, false);
            }
        }
    }

    /** A change to chat messages, notices or notifications counts the unread ones again for the message tab. */
    static class MessageTabObserver extends ContentObserver {
        final MainActivity activity;

        MessageTabObserver(MainActivity activity) {
            super(new Handler());
            this.activity = activity;
        }

        @Override
        public void onChange(boolean selfChange) {
            activity.updateMessageTab();
        }
    }

    /** Hands the ready operation info to the handler, which shows it on the main thread. */
    static class OperationReadyCallback implements BusinessInfoManager.BusinessInfoCallback {
        final MainActivity activity;

        OperationReadyCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBusinessInfoReady() {
            activity.handler.sendEmptyMessage(812);
        }
    }
}
