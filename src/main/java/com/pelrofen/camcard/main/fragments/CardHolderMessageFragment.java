/*
 * Hosts a two-page ViewPager with a card-holder page and a chat page, plus header controls: tab
 * labels, a title, an add-menu icon and a notification entry. The page list `fragments` is shared
 * with the inner adapter, and `updateTabVisibility` adds or removes the chat page in it, then
 * tells the adapter to recount. Page selection, whether by swipe or tab click, restyles the tabs
 * through `updateTabStyle`. The fragment is on the EventBus from onCreate to onDestroy and gets
 * boss-status and header-visibility events on the main thread. The add icon opens an AddMenuDialog
 * whose callbacks log an action and start other screens.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.CardHolderConfig;
import com.pelrofen.camcard.cardholder.AddNewCardMethodActivity;
import com.pelrofen.camcard.cardholder.ImportPhoneContactsActivity;
import com.pelrofen.camcard.login.LoginActivity;
import com.pelrofen.camcard.main.MessageCenterActivity;
import com.pelrofen.camcard.message.fragment.HomeChatFragment;
import com.pelrofen.camcard.mycard.AgentScanCardActivity;
import com.pelrofen.camcard.mycard.ScanAssistantActivity;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.message.data.SecretaryNotifyMessage;
import com.pelrofen.view.NotificationView;
import com.pelrofen.view.AddMenuDialog;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.webview.WebViewActivity;

import boss.BossHelper;
import event.HeaderVisibilityEvent;

import java.util.ArrayList;

import kotlinx.coroutines.g0_2;

import tracking.TrackLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardHolderMessageFragment extends Fragment implements View.OnClickListener {

    public ViewPager viewPager;
    private CardHolderAdapter adapter;
    /**
     * Ordered page list read live by the adapter: position 0 is the card-holder page, and position
     * 1 is the chat page when it is present.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TextView chTabView;
    private TextView chatTabView;
    private NotificationView notificationView;
    private View addMenuView;
    private TextView chTitle;
    private LinearLayout chTab;
    /**
     * Not assigned anywhere in this class, so it reaches AddMenuDialog as null unless set from
     * outside.
     */
    String groupName = null;
    /**
     * Refreshed in onResume and on boss notify messages, then read each time the add menu opens.
     */
    private boolean isBoss = false;
    private SharedPreferences prefs = null;
    private CardHolderFragment cardHolderFragment;
    private HomeChatFragment chatFragment;
    /**
     * -1 means not yet applied (or failed), 0 means chat hidden and 1 means chat shown; it lets
     * `updateTabVisibility` skip repeated calls with the same value.
     */
    private int tabState = -1;
    private RelativeLayout header;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before onCreateView, so events can arrive while the view fields are
        // still null.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_holder_message, container, false);
        viewPager = view.findViewById(R.id.vp_card_holder);
        chTabView = view.findViewById(R.id.tv_tab_ch);
        chatTabView = view.findViewById(R.id.tv_tab_chat);
        addMenuView = view.findViewById(R.id.iv_menu_add);
        addMenuView.setOnClickListener(this);
        notificationView = view.findViewById(R.id.notification_view);
        notificationView.setOnClickListener(this);
        chTitle = view.findViewById(R.id.tv_ch_title);
        chTab = view.findViewById(R.id.ll_ch_tab);
        header = view.findViewById(R.id.rl_header);
        // Read only by the secretary-scan menu item.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Pages are added through this fragment's child manager.
        adapter = new CardHolderAdapter(getChildFragmentManager());
        // Runs CardHolderLoader on a new plain thread with a reference to this fragment, once per
        // view creation and alongside the rest of this method.
        new Thread(new CardHolderLoader(this)).start();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for setCurrentItem calls from tab clicks, so both paths
                // restyle the tabs.
                updateTabStyle(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        chTabView.setOnClickListener(this);
        chatTabView.setOnClickListener(this);

        // Fresh child instances are made on each view creation; clearing the list first drops any
        // earlier pair, so it holds exactly these two before the visibility rule runs.
        cardHolderFragment = new CardHolderFragment();
        chatFragment = new HomeChatFragment();
        fragments.clear();
        fragments.add(cardHolderFragment);
        fragments.add(chatFragment);
        // The adapter is set only after the list is filled, so its first count is 2.
        viewPager.setAdapter(adapter);
        // Always applies, because tabState is reset to -1 here.
        tabState = -1;
        // With the chat tab disabled, the chat page is removed and the count drops from 2 to 1.
        updateTabVisibility(CardHolderConfig.isChatTabEnabled());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows either the tab strip with the chat page or the plain title without it. For example,
     * with tabState 1, a call with true returns at once; a call with false sets tabState to 0,
     * hides the tabs, shows the title and removes the chat page.
     */
    public void updateTabVisibility(boolean visibility) {
        try {
            //visibility 值不变不处理
            if (tabState == -1 || tabState != (visibility ? 1 : 0)) {
                tabState = (visibility ? 1 : 0);
            } else {
                return;
            }
            if (visibility) {
                chTab.setVisibility(View.VISIBLE);
                chTitle.setVisibility(View.GONE);
                // The contains check stops a second chat page being added; re-adding appends it
                // after the card-holder page, so it is back at index 1.
                if (!fragments.contains(chatFragment)) {
                    fragments.add(chatFragment);
                }
            } else {
                chTab.setVisibility(View.GONE);
                chTitle.setVisibility(View.VISIBLE);
                fragments.remove(chatFragment);
            }
            // Must follow the list change so the ViewPager picks up the new page count.
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Resetting to -1 makes the next call apply in full, even with the same value.
            tabState = -1;
        }
    }

    public CardHolderFragment getCardHolderFragment() {
        return cardHolderFragment;
    }

    /**
     * Any position other than 0 or 1 changes nothing. Each selection logs an action, so
     * programmatic page changes are logged too.
     */
    public void updateTabStyle(int position) {
        switch (position) {
            case 0:
                LogAgent.action("CCCardHolderOS", "click_card_holder_tab", null);
                chTabView.setBackgroundResource(R.drawable.shape_rect_bg_ffffff_10);
                chatTabView.setBackground(null);
                break;
            case 1:
                LogAgent.action("CCCardHolderOS", "click_message", null);
                chatTabView.setBackgroundResource(R.drawable.shape_rect_bg_ffffff_10);
                chTabView.setBackground(null);
                break;
        }
    }

    public void updateNotificationBadge(int notifyCount) {
        // Only whether the count is positive is passed on, so 0 and negative counts are treated
        // alike.
        notificationView.a(notifyCount > 0);
    }

    public class CardHolderAdapter extends FragmentPagerAdapter {

        public CardHolderAdapter(@NonNull FragmentManager fm) {
            // With this behavior, only the page on screen reaches the resumed state; the other
            // pages stop at started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Reads the outer list directly, so list changes show up after notifyDataSetChanged.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(SecretaryNotifyMessage message) {
        // Messages not flagged as boss leave isBoss as it is.
        if (message.isBoss()) {
            isBoss = BossHelper.isBoss(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isBoss = BossHelper.isBoss(getActivity());
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_tab_chat) {
            viewPager.setCurrentItem(1);
        } else if (i == R.id.tv_tab_ch) {
            viewPager.setCurrentItem(0);
        } else if (i == R.id.iv_menu_add) {
            LogAgent.action("CCCardHolderOS", "click_add", null);
            // A new dialog is built on every click, using the current groupName and isBoss.
            final AddMenuDialog menuDlg = new AddMenuDialog(getActivity(), groupName, isBoss);
            menuDlg.setMenuListener(new AddMenuDialog.AddMenuListener() {
                @Override
                public void onScanQrCode() {//扫码
                    LogAgent.action("CCCardHolderOS", "click_scan_qr_code", null);
                    // This only asks for the camera permission, with request code 123; no scan
                    // starts in this callback.
                    PermissionRequester.requestPermission(getActivity(), "android.permission.CAMERA", 123, false,
                            CardHolderMessageFragment.this.getString(R.string.cc659_open_camera_permission_warning));
                }

                @Override
                public void onSecretaryMode() {//秘书模式
                    LogAgent.action("CCCardHolderOS", "click_secretary_mode", null);
                    // Logged-out users go to login with a flag extra; logged-in users go to the
                    // agent scan screen with a source key.
                    if (Util.isNotLoggedIn(getActivity())) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("VerifyCodeLoginActivity.from", true);
                        startActivity(intent);
                    } else {
                        Intent agentIntent = new Intent(getActivity(), AgentScanCardActivity.class);
                        agentIntent.putExtra("jump_vip_from_key", "OS_CCVIP_main_add_secretary");
                        startActivity(agentIntent);
                    }
                }

                @Override
                public void onImportContacts(String url) {//导入联系人
                    LogAgent.action("CCCardHolderOS", "click_import_contacts", null);
                    // A null or empty url is ignored.
                    if (!TextUtils.isEmpty(url)) {
                        WebViewActivity.startWebView(getActivity(), url);
                    }
                }

                @Override
                public void onSecretaryScan() {//获取新名片
                    LogAgent.action("OS_CH", "more_secretary_scan", null);
                    // A missing flag counts as true, so it is cleared the first time and skipped
                    // afterwards.
                    if (prefs.getBoolean("KEY_TAKE_BOSS_CARDS_SHOW_RED_STAR", true)) {
                        androidx.constraintlayout.motion.widget.a_2.d(prefs, "KEY_TAKE_BOSS_CARDS_SHOW_RED_STAR", false);
                    }
                    Intent it = new Intent(getActivity(), ScanAssistantActivity.class);
                    it.putExtra("EXTRA_FROM_TYPE", 2);
                    startActivity(it);

                    // 日志
                    long currentTime = System.currentTimeMillis() / 1000;
                    TrackLogger.logAction(getActivity(), currentTime, 110042, null);
                }

                @Override
                public void onAddCard() {//添加名片
                    LogAgent.action("CCCardHolderOS", "click_add_card", null);
                    startActivity(new Intent(getActivity(), AddNewCardMethodActivity.class));
                }

                @Override
                public void onPremiumAccount() {//购买会员
                    LogAgent.action("CCCardHolderOS", "click_premium_account", null);
                    g0_2.c(getActivity(), "OS_CCVIP_main_add_vip");
                }

                @Override
                public void onBackupPhoneContacts() {//导入手机通讯录
                    LogAgent.action("CCCardHolderOS", "click_backup_phone_contacts", null);
                    startActivity(new Intent(getActivity(), ImportPhoneContactsActivity.class));
                }
            });
            menuDlg.showAt(addMenuView);
        } else if (i == R.id.notification_view) {
            LogAgent.action("OS_CH", "click_message", null);
            // The notification view opens the message center; its badge is set separately through
            // `updateNotificationBadge`.
            startActivity(new Intent(getActivity(), MessageCenterActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(HeaderVisibilityEvent event) {
        try {
            // The header is assigned only in onCreateView. An event that comes before it finds
            // header null, and the catch swallows the exception. The event value is passed
            // straight on as a View visibility constant.
            header.setVisibility(event.visibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
