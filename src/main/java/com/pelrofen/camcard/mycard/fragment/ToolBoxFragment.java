/*
 * Builds the tools screen: a header with help links and a tabbed ViewPager whose pages come from
 * ToolFragmentAdapter. refreshState checks the user's own card through the contact-data content
 * provider, and the current account's member state, to set cardState and displayMode. It runs on
 * every resume, and through UpdateHandler whenever a CardUpdateEvent arrives on the EventBus. The
 * fragment registers with the EventBus in onCreate and unregisters in onDestroy. Activity results
 * are forwarded to child fragments, and the help icon or text opens a FAQ page for the current
 * server environment.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.mycard.ToolFragmentAdapter;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.captcha.SmartSyncLink;
import com.pelrofen.webview.WebViewActivity;

import java.util.HashMap;
import java.util.List;

import utils.ActivityThemeUtils;
import utils.AppVersionUtil;
import logging.AppLog;
import display.DisplayUtil;
import executor.MessageCenter;
import event.CardUpdateEvent;
import cardfield.CardFieldUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ToolBoxFragment extends Fragment implements View.OnClickListener {
    /**
     * cardState value for a signed-out user with no stored account name.
     */
    public static final int DEFAULT_STATE = 0;

    private TextView helpTV;
    private View headerRootLayout;

    /**
     * Written by refreshState and setCardId. Zero or a negative value means there is no own card.
     */
    private long cardId = 0;
    private boolean hasCompleteInfo = false;
    private boolean refreshPending = false;

    public int cardState;

    /**
     * Stays -1 until the first refreshState, so the first call always stores a mode: 0 when signed
     * out or for limited members, 1 without complete info, 2 with it.
     */
    private int displayMode = -1;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Event-driven refreshes are posted to it.
     */
    private Handler updateHandler = new UpdateHandler();

    SmartSyncLink syncLink;

    /**
     * Index of the tab that is bolded and shown first when the view is built.
     */
    int selectedTab = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool, container, false);
        initHeaderView(view);
        initToolView(view);
        return view;
    }

    private void initHeaderView(View view) {
        headerRootLayout = view.findViewById(R.id.header_ll);
        helpTV = (TextView) view.findViewById(R.id.help_tv);
        ImageView  helpIV =  (ImageView)view.findViewById(R.id.help_iv);
        View[] hlepViews = new View[]{helpTV,helpIV};
        for (View view2:hlepViews){
            view2.setOnClickListener(this);
        }

        // Top padding clears the status bar plus 15 pixels. Bottom padding is 60 dp converted to
        // pixels.
        headerRootLayout.setPadding(0, ActivityThemeUtils.getStatusBarHeight(getContext())
                + 15, 0, DisplayUtil.dpToPx(60));
    }


    private void initToolView(View view) {
        final TabLayout tabLayout = (TabLayout)view.findViewById(R.id.tool_tab_layout);
        final ViewPager viewPager = (ViewPager)view.findViewById(R.id.tools_viewpager);
        viewPager.setOffscreenPageLimit(1);
        ToolFragmentAdapter adapter = new ToolFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Replaces each tab with a custom view. The selected tab is bold, tabs 0 and 1 get their
        // titles, and any further tab keeps empty text.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = LayoutInflater.from(this.getActivity()).inflate(
                    R.layout.fragment_tool_tab_layout, null);
            TextView tabTextView = (TextView) tabView.findViewById(R.id.tabText);
            if (selectedTab == i) {
                tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 文字加黑
            } else {
                tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL)); // 文字无样式
            }
            switch (i) {
                case 0:
                    tabTextView.setText(getString(R.string.cc_base_6_23_recommend_tool)); // 设置Tab名称
                    break;
                case 1:
                    tabTextView.setText(getString(R.string.cci_base_4_7_card_export)); // 设置Tab名称
                    break;
            }
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabView); // 设置自定义View
            }
        }

        // Tab selection changes go to ToolBoxTabListener, which is given this fragment.
        tabLayout.addOnTabSelectedListener(new ToolBoxTabListener(this));
        viewPager.setCurrentItem(selectedTab);
    }

    /**
     * 根据自己的名片信息和会员状态刷新状态
     */
    public void refreshState() {
        // Skips the work when the fragment is not in a usable state, because the code below needs
        // its activity.
        if (DisplayUtil.isFragmentInvalid(this)) {
            return;
        }

        boolean isExchange = false;
        // A missing own card clears the completeness flag. Otherwise the flag is recomputed from
        // the card's rows below.
        if ((cardId = Util.getMyCardId(getActivity(), isExchange)) <= 0) {
            hasCompleteInfo = false;
        }

        // The member state and the stored account name decide which branch ends the method.
        BcrApplication app = (BcrApplication) getActivity().getApplication();
        int memberState = app.getCurrentAccount().getState();
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        String accountName = sharedPref
                .getString("KEY_ACCOUNT_NAME", null);
        int newDisplayMode = 1;
        if (cardId > 0) {
            // 检查自己名片的信息是否完整，三项都满足时为 7
            Uri uri = ContentUris.withAppendedId(CardContract.ContactData.CONTENT_URI, cardId);
            // Reads only rows of the five listed mimetypes, with primary rows first.
            Cursor cursor = getActivity().getContentResolver().query(uri, null, "content_mimetype IN (1,4,15,2,24)",
                    null, "is_primary DESC");
            // Bit 2 means a non-empty type 1 value. Bit 1 means a type 4 row with both data4 and
            // data6. Bit 4 means a type 2 phone whose parsed type is 2 or 17. Example: rows that
            // set only bits 2 and 4 give 6, so the info is incomplete.
            int filledBits = 0;
            if (cursor != null) {
                int mimeCol = cursor.getColumnIndex("content_mimetype");
                int dataCol = cursor.getColumnIndex("data1");

                while (cursor.moveToNext()) {
                    int mimetype = cursor.getInt(mimeCol);
                    String data = cursor.getString(dataCol);
                    switch (mimetype) {
                        case 1: {
                            if (!TextUtils.isEmpty(data)) {
                                filledBits |= 2;
                            }
                            break;
                        }
                        case 4: {
                            data = cursor.getString(cursor.getColumnIndex("data13"));
                            String data2 = cursor.getString(cursor
                                    .getColumnIndex("data14"));
                            int matchStatus = cursor.getInt(cursor.getColumnIndex("data16"));
                            // A type 4 row with data13 and data14 filled and data16 not equal to 1
                            // is skipped without setting its bit. Any other type 4 row is judged
                            // by data4 and data6.
                            if (!TextUtils.isEmpty(data)
                                    && (!TextUtils.isEmpty(data2) || matchStatus == 1)
                                    && matchStatus != 1) {
                                break;
                            }
                            data2 = cursor.getString(cursor
                                    .getColumnIndex("data4"));
                            String data3 = cursor.getString(cursor
                                    .getColumnIndex("data6"));
                            if (!TextUtils.isEmpty(data3)
                                    && !TextUtils.isEmpty(data2)) {
                                filledBits |= 1;
                            }
                            break;
                        }
                        case 2: {
                            int phoneType = CardFieldUtil.parseType(cursor.getString(cursor.getColumnIndex("data2")));
                            if (!TextUtils.isEmpty(data)
                                    && (phoneType == 2 || phoneType == 17)) {
                                filledBits |= 4;
                            }
                            break;
                        }
                        case 15:
                            if (TextUtils.isEmpty(data)) {
                                break;
                            }
                            break;
                        default:
                            break;
                    }

                }
                cursor.close();
            }
            hasCompleteInfo = filledBits == 7;
        }

        // Member state 0 or -1 with no stored account name counts as signed out, giving display 0
        // and DEFAULT_STATE.
        if (memberState == 0 || memberState == -1){
            if (accountName == null) {
                if (displayMode != 0) {
                    switchDisplay(0);
                }
                cardState = DEFAULT_STATE;
                return;
            }
        }

        // Otherwise, states 2, 0 and -1 give cardState 1 with display 0. Every other state falls
        // through to the completeness check.
        if (memberState == 2 || memberState == 0 || memberState == -1) {
            cardState = 1;
            if (displayMode != 0) {
                switchDisplay(0);
            }
            return;
        }

        // Example: state 1, cardId 12 and all three bits set give display 2 and cardState 2.
        // Missing any bit gives display 1.
        if (hasCompleteInfo && cardId > 0) {
            newDisplayMode = 2;
        }

        if (displayMode != newDisplayMode) {
            switchDisplay(newDisplayMode);
        }

        cardState = 2;
    }

    /**
     * Only records the mode, which later refreshes compare against.
     */
    private void switchDisplay(int mode) {
        if (displayMode != mode) {
            displayMode = mode;
        }
    }

    public void clearRefreshPending() {
        refreshPending = false;
    }

    public long getCardId() {
        return cardId;
    }

    public boolean isInfoComplete() {
        return hasCompleteInfo;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public void setSyncLink(SmartSyncLink syncLink) {
        this.syncLink = syncLink;
    }

    public SmartSyncLink getSyncLink() {
        return syncLink;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HashMap<Integer, String> map = Util.idStringMap;
        AppLog.log("ToolBoxFragment", "xxxxxx onActivityResult");
        // Forwards the result to each child fragment that is not detached or being removed, so the
        // child pages receive results delivered to this fragment.
        FragmentManager fm = getChildFragmentManager();
        if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null && fragments.size() != 0) {
                for (Fragment fragment : fragments) {
                    if (fragment == null || fragment.isDetached()
                            || fragment.isRemoving()) {
                        continue;
                    }
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ((id == R.id.help_tv)||(id == R.id.help_iv)){
            FragmentActivity activity = getActivity();
            String language = Util.getLanguage();
            // Hyphens become underscores in the language code, so a value such as zh-CN is sent as
            // zh_CN.
            language = language.replace("-","_");
            int envValue = BcrApplication.getServerEnv();
            String LinkUrl ="";
            // Server environments 1 and 2 pick alternate hosts. Any other value uses the default
            // host.
            switch (envValue){
                default:
                    LinkUrl ="https://m.cardapp.example/setting/faq";
                    break;
                case 1:
                    LinkUrl ="https://m-test.cardapp.example/setting/faq";
                    break;
                case 2:
                    LinkUrl ="https://m12013.cardapp.example/setting/faq";
                    break;
            }
            // The query string carries the language, the platform and the app's version name.
            LinkUrl +="?language="+language+"&platform=android"+"&version="+ AppVersionUtil.getVersionName(getActivity().getApplicationContext());
            // Opened with a report button label and a callback that does nothing.
            WebViewActivity.openUrlWithCallback(activity,LinkUrl,R.string.cci_btn_report,new EmptyWebViewCallback());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posts a ToolBoxLoadTask holding this fragment to MessageCenter when the fragment is
        // created, ahead of view creation.
        MessageCenter.getInstance().post(new ToolBoxLoadTask(this));
        // Paired with the unregister call in onDestroy. Without it, the EventBus would keep a
        // reference to this fragment after it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the state each time the screen comes back, since the account or the card may
        // have changed elsewhere.
        refreshState();
    }

    @Subscribe
    public void updateMyCardItem(CardUpdateEvent event) {
        // Posted at the front of the handler's queue, so the refresh runs on the handler's thread
        // ahead of pending messages, whatever thread delivered the event.
        updateHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                refreshState();
            }
        });
    }
}
