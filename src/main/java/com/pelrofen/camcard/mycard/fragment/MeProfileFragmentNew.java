/*
 * Drives a personal profile screen. On each resume or card-update event, refreshProfile reads the
 * user's own card rows to pick an avatar and set isCardComplete. It also derives loginMode 0, 1 or
 * 2 from the account state, rebuilds the settings, purchase, help and about lists when the menu
 * state changes, and fills the VIP banner. Header clicks then lead to login, card creation, the
 * card itself or the big-avatar dialog, depending on loginMode and isCardComplete.
 * QueryBindAccountsTask fetches bound emails and mobiles, which the account box receives when it
 * opens. Static helpers route account, help and company actions; goToCompany starts the
 * CompanyLookupTask chain.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.camcard.entity.AccountBindEntity;
import com.pelrofen.camcard.login.LoginActivity;
import com.pelrofen.camcard.mycard.BigAvatarDialogFragment;
import com.pelrofen.camcard.mycard.view.MeBaseItemView;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.settings.AccountBoxActivity;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginHelper;
import com.pelrofen.cardedit.CardEditShareState;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;
import com.pelrofen.view.RoundRectImageView;
import com.pelrofen.webview.WebViewActivity;

import common.AppInfo;
import common.StatusBarUtil;
import common.UrlFileSource;
import display.DisplayUtil;
import event.MyCardUpdateEvent;
import feature.FeatureSwitch;
import imageloader.ImageLoader;
import logging.AppLog;
import com.pelrofen.log.LogAgent2;
import login.LoginState;
import masking.AccountMask;
import phone.PhoneTypes;
import profileitem.AccountSafeClick;
import profileitem.GeneralClick;
import profileitem.LoggedInVipExchangeClick;
import profileitem.NotifyClick;
import profileitem.PersonalInfoCollectionClick;
import profileitem.PrivacySettingsClick;
import profileitem.VipExchangeClick;
import progress.ProgressDialog;
import settingitem.AccountItemClick;
import settingitem.CloudBuyItemClick;
import settingitem.GeneralItemClick;
import settingitem.HelpItemClick;
import shareitem.RecommendItemClick;
import thumbnail.ImageRequest;
import thumbnail.ImageRequests;
import vip.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class MeProfileFragmentNew extends Fragment
        implements View.OnClickListener {

    public static final int DEFAULT_MODE = 0;
    /**
     * Holds the state updateMenu last built. It starts at -1, which matches none of the states
     * refreshProfile passes, so the first call always builds the lists.
     */
    private int menuState = -1;
    /**
     * QueryBindAccountsTask fills this list and the next one, and openAccountAndSafe passes them
     * to the account box. refreshProfile starts a new query only while both are empty.
     */
    private ArrayList<AccountBindEntity> bindEmails = new ArrayList<>();
    private ArrayList<AccountBindEntity> bindMobiles = new ArrayList<>();
    /**
     * Row id of the user's own card. Zero or below means there is no card, and refreshProfile then
     * forces isCardComplete to false.
     */
    private long myCardId = 0;
    private String accountName;
    /**
     * Set in onCreate from the handler. refreshProfile loads the card avatar through it, so
     * onCreate must have run first.
     */
    private ImageLoader imageLoader = null;
    /**
     * True only when the card has a name row, a qualifying phone row and a company row.
     * refreshProfile recomputes it only when myCardId is positive.
     */
    private boolean isCardComplete = false;
    private RoundRectImageView avatarView;
    private LinearLayout unloginLayout;
    private RelativeLayout loginLayout;
    private TextView vipActionText;
    private TextView vipHintText;
    private TextView accountNameText;
    private TextView vipText;
    private LinearLayout settingsLayout;  // 设置
    private LinearLayout purchaseLayout;  // 购买
    private LinearLayout helpLayout;  // 帮助
    private LinearLayout aboutLayout;  // 关于
    private LinearLayout loginActionLayout;
    private LinearLayout headerLayout;
    private View vipBenefitView;
    private View vipIcon;
    /**
     * VIP category label that refreshProfile sets. The VIP banner click event reports it, so it
     * reflects the last refresh.
     */
    private String accountType = "";
    /**
     * Set by refreshProfile: 0 when no account is known, 1 when an account exists but login is
     * needed, 2 when logged in. Login, account and header clicks all branch on it.
     */
    private int loginMode = 0;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. The image loader receives it, and updateMyCardItem queues refreshes on it.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A message with what 19 goes through the same routing as openMyCardOrLogin.
            if (msg.what == 19) {
                MeProfileFragmentNew.openMyCardOrLogin(MeProfileFragmentNew.this);
            }
        }
    };

    /**
     * Routes the account-and-safety entry by loginMode. Mode 0 opens password login or
     * verification-code login depending on LoginState. Mode 1 always opens password login. Any
     * other value opens the account box with the bound lists and the account name.
     */
    public static void openAccountAndSafe(MeProfileFragmentNew fragment) {
        LogAgent.action("CCSettingsOS", "accont_and_sync", null);
        switch (fragment.loginMode) {
            case 0:
                if (LoginState.isPasswordLogin()) {
                    fragment.startLogin();
                } else {
                    LogAgent2.record(100340);
                    fragment.startActivity(new Intent(fragment.getActivity(), VerifyCodeLoginActivity.class)
                            .putExtra("EXTRA_NEED_SHARE_MY_CARD", true));
                }
                break;

            case 1:
                fragment.startLogin();

                break;
            default:
                Intent goSwitchAccount = new Intent(fragment.getActivity(), AccountBoxActivity.class);
                if (fragment.bindEmails != null) {
                    goSwitchAccount.putExtra("bind_email_list", fragment.bindEmails);
                }
                if (fragment.bindMobiles != null) {
                    goSwitchAccount.putExtra("bind_mobile_list", fragment.bindMobiles);
                }
                goSwitchAccount.putExtra("account", fragment.accountName);
                fragment.startActivity(goSwitchAccount);
                // The lists are emptied after launch, so the empty-list check in the next
                // refreshProfile lets QueryBindAccountsTask fetch them again.
                fragment.bindMobiles.clear();
                fragment.bindEmails.clear();
                break;
        }
    }

    /**
     * Takes exactly the same branches as openAccountAndSafe, including the log events and clearing
     * the bound lists after the account box opens.
     */
    public static void openAccountAndSafeFromList(MeProfileFragmentNew fragment) {
        LogAgent.action("CCSettingsOS", "accont_and_sync", null);
        switch (fragment.loginMode) {
            case 0:
                if (LoginState.isPasswordLogin()) {
                    fragment.startLogin();
                } else {
                    LogAgent2.record(100340);
                    fragment.startActivity(new Intent(fragment.getActivity(), VerifyCodeLoginActivity.class)
                            .putExtra("EXTRA_NEED_SHARE_MY_CARD", true));
                }
                break;

            case 1:
                fragment.startLogin();

                break;
            default:
                Intent goSwitchAccount = new Intent(fragment.getActivity(), AccountBoxActivity.class);
                if (fragment.bindEmails != null) {
                    goSwitchAccount.putExtra("bind_email_list", fragment.bindEmails);
                }
                if (fragment.bindMobiles != null) {
                    goSwitchAccount.putExtra("bind_mobile_list", fragment.bindMobiles);
                }
                goSwitchAccount.putExtra("account", fragment.accountName);
                fragment.startActivity(goSwitchAccount);
                fragment.bindMobiles.clear();
                fragment.bindEmails.clear();
                break;
        }
    }

    /**
     * Opens the FAQ page in a web view with a report button. Server environment 1 or 2 selects a
     * different host and anything else the default. The query string adds the locale with hyphens
     * turned into underscores (zh-CN becomes zh_CN), the android platform and the app version
     * name.
     */
    public static void openHelpAndFeedback(MeProfileFragmentNew fragment) {
        LogAgent.action("CCSettingsOS", "help_and_feedback", null);

        String language = Util.getLocaleCode().replace("-", "_");

        String url;
        int mode = BcrApplication.getServerEnv();
        switch (mode) {
            case 1:
                url = "https://m-test.cardhub.example/setting/faq";
                break;
            case 2:
                url = "https://m12013.cardhub-me.example/setting/faq";
                break;
            default:
                url = "https://m.cardhub.example/setting/faq";
                break;
        }
        String UrlFAQ = url + ("?language=" + language) + "&platform=android&version=" + AppInfo.getVersionName(
                fragment.getActivity().getApplicationContext());
        WebViewActivity.open(fragment.getActivity(), UrlFAQ, R.string.cci_btn_report, new StyleClickListener());
    }

    /**
     * With loginMode 0 or 1 this starts login. Otherwise it acts only when a card exists: a
     * complete card opens, and an incomplete one opens the quick-create screen. With loginMode 2
     * and no card, nothing happens.
     */
    static void openMyCardOrLogin(MeProfileFragmentNew fragment) {
        int status = fragment.loginMode;
        if (status == 1 || status == 0) {
            fragment.goToLogin(status);
        } else if (fragment.myCardId > 0) {
            if (fragment.isCardComplete) {
                CardEditShareState.openMyCard(fragment.getActivity());
            } else {
                fragment.startActivity(new Intent(fragment.getActivity(), FastCreateMyCardActivity.class));
            }
        }
    }

    /**
     * Opens the password login screen with Login_from 108, the register button shown and
     * EXTRA_NEED_SHARE_MY_CARD set.
     */
    private void startLogin() {
        LogAgent2.record(100341);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("LoginAccountFragment.Login_from", 108);
        intent.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true);
        intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
        startActivity(intent);
    }

    /**
     * A non-null email is passed to the login screen along with startLogin's extras. With a null
     * email, accounts not on password login get LOGIN_WAY 1, and the email extra is then null. The
     * rest get the same intent as startLogin. Every path logs the same event first.
     */
    private void startLoginWithEmail(String email) {
        LogAgent2.record(100341);
        Intent intent;
        if (email != null) {
            intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LoginAccountFragment.Login_from", 108);
            intent.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true);
            intent.putExtra("extra_login_email", email);
            intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
            startActivity(intent);
        } else if (!LoginState.isPasswordLogin()) {
            intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LOGIN_WAY", 1);
            intent.putExtra("extra_login_email", email);
            intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
            startActivity(intent);
        } else {
            intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LoginAccountFragment.Login_from", 108);
            intent.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true);
            intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
            startActivity(intent);
        }
    }

    /**
     * Chooses the login screen from the last login email and the given mode. Mode 1 always goes
     * through startLoginWithEmail, even with a null email. Mode 0 does so only when an email
     * exists; otherwise it picks LOGIN_WAY 1 or password login by LoginState. Any other mode does
     * nothing.
     */
    private void goToLogin(int status) {
        String email = Util.getLastLoginEmail(getActivity());
        if (status == 1) {
            startLoginWithEmail(email);
        } else if (status == 0) {
            if (email != null) {
                startLoginWithEmail(email);
            } else if (!LoginState.isPasswordLogin()) {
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

    /**
     * With fromPersonal the search is flagged as coming from the personal center. Otherwise the
     * search source extra is set to cardview; the two extras never appear together.
     */
    public static void startSearchCompany(
            Activity activity, String keyword, boolean fromPersonal) {
        Intent searchCompanyActivity = new Intent(activity, SearchCompanyActivity.class);
        searchCompanyActivity.putExtra("EXTRA_KEYWORD_SEARCH", keyword);
        if (fromPersonal) {
            searchCompanyActivity.putExtra("search_company_from_personal_center", true);
        } else {
            searchCompanyActivity.putExtra("EXTAR_SEARCH_COMPANY_FROM", "cardview");
        }
        activity.startActivity(searchCompanyActivity);
    }

    /**
     * Keywords that Util.isCompanyName rejects go straight to company search. Any other keyword
     * shows a progress dialog and runs CompanyLookupTask on a new thread; CompanyPageOpener later
     * dismisses the dialog and navigates.
     */
    public static void goToCompany(
            AppCompatActivity activity,
            String keyword, MODE_GO_COMPANY mode) {
        if (!Util.isCompanyName(keyword)) {
            if (mode == MODE_GO_COMPANY.PERSONNAL) {
                startSearchCompany(activity, keyword, true);
                return;
            }
            // CARD_VIEW records its event here, and OTHER reaches the same non-personal search
            // without it.
            if (mode == MODE_GO_COMPANY.CARD_VIEW) {
                LogAgent2.record(101240);
            }
            startSearchCompany(activity, keyword, false);
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.show();
        new Thread(new CompanyLookupTask(keyword, activity, progressDialog, mode)).start();
    }

    /**
     * Selects how a company lookup is tagged. PERSONNAL uses the me source and the personal-center
     * search. CARD_VIEW and OTHER both use cardview, and only CARD_VIEW records log events.
     */
    public enum MODE_GO_COMPANY {
        CARD_VIEW,
        PERSONNAL,
        OTHER
    }

    /**
     * Rebuilds one section. An empty list hides the container. Otherwise each item becomes a
     * full-width MeBaseItemView, with a 0.5dp divider, inset 16dp on each side, between neighbours
     * but never after the last: three items give five children, item, divider, item, divider,
     * item. An exception is logged and leaves the container as far as it got.
     */
    private void fillItems(ArrayList<MeBaseItemView.ItemData> items, LinearLayout container) {
        try {
            if (items.isEmpty()) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
            } else {
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                for (int i = 0; i < items.size(); i++) {
                    MeBaseItemView itemView = new MeBaseItemView(getActivity());
                    itemView.setCustomData(items.get(i));
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    container.addView(itemView);
                    if (i < items.size() - 1) {
                        View view = new View(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                                (ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx
                                        (0.5f));
                        int margin = DisplayUtil.dpToPx(16f);
                        params.setMargins(margin, 0, margin, 0);
                        view.setLayoutParams(params);
                        view.setBackgroundColor(getResources().getColor(R
                                .color.color_e7e7e7));
                        container.addView(view);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.e("MeProfileFragmentNew", e.toString());
        }
    }

    /**
     * Returns at once when state equals the last built state. State 0 shows the logged-out header,
     * and 1 or 2 the logged-in one; states 1 and 2 produce the same items. All sections are then
     * rebuilt, and menuState is stored only at the end.
     */
    private void updateMenu(int state) {
        if (menuState != state) {
            switch (state) {
                case 0:
                    unloginLayout.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                    break;
                case 1:
                case 2:
                    unloginLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            ArrayList<MeBaseItemView.ItemData> settingItems = new ArrayList<>();

            try {
                // getString throws when the fragment is not attached. This check and the catch
                // keep that from aborting the rebuild; the section is then left empty, and
                // fillItems hides it.
                if (!DisplayUtil.isFragmentInvalid(this)) {
                    switch (state) {
                        case 0:
                            settingItems.add(new MeBaseItemView.ItemData(
                                    getString(R.string.cc_633_account_and_safe),
                                    new AccountSafeClick(this)
                            ));
                            settingItems.add(new MeBaseItemView.ItemData(
                                    getString(R.string.cc_633_general),
                                    new GeneralClick(this, 0)
                            ));
                            settingItems.add(new MeBaseItemView.ItemData(
                                    getString(R.string.c_im_chat_setting_title_notify),
                                    new NotifyClick(this, 0)
                            ));
                            settingItems.add(new MeBaseItemView.ItemData(
                                    getString(R.string.cc_label_vip_exchange),
                                    new VipExchangeClick(this, 0)
                            ));
                            break;
                        case 1:
                        case 2:
                            settingItems.add(new MeBaseItemView.ItemData(getString(R.string.cc_633_account_and_safe),
                                    new AccountItemClick(this, 1)));
                            settingItems.add(new MeBaseItemView.ItemData(getString(R.string.cc_633_general),
                                    new GeneralItemClick(this, 1)));
                            settingItems.add(new MeBaseItemView.ItemData(getString(R.string
                                            .c_im_chat_setting_title_notify),
                                    new com.facebook.internal.n_2(this, 1)));
                            settingItems.add(new MeBaseItemView.ItemData(getString(R.string.cc_label_vip_exchange),
                                    new LoggedInVipExchangeClick(this, 0)));
                            settingItems.add(new MeBaseItemView.ItemData(
                                    getString(R.string.cc_660_menu_privacy_settings),
                                    new PrivacySettingsClick(this, 0)));
                            break;
                    }
                }
            } catch (Exception e) {
                AppLog.e("MeProfileFragmentNew", e.toString());
            }

            fillItems(settingItems, this.settingsLayout);

            // When purchases are disabled the purchase section is left untouched. When enabled,
            // state 0 yields an empty list, so fillItems hides the section; only the logged-in
            // states get the cloud purchase item.
            if (!DisplayUtil.isFragmentInvalid(this) && FeatureSwitch.isPurchaseEnabled(getActivity())) {
                ArrayList<MeBaseItemView.ItemData> purchaseItems = new ArrayList<>();
                try {
                    if (!DisplayUtil.isFragmentInvalid(this)) {
                        if (state != 0) {
                            purchaseItems.add(new MeBaseItemView.ItemData(getString
                                    (R.string.c_text_cloud_buy),
                                    new CloudBuyItemClick(this, 1)));
                        }
                    }
                } catch (Exception e) {
                    AppLog.e("MeProfileFragmentNew", e.toString());
                }
                fillItems(purchaseItems, this.purchaseLayout);
            }

            // The help and about sections get the same items in every state; only the click
            // handlers differ from the settings items.
            ArrayList<MeBaseItemView.ItemData> helpItems = new ArrayList<>();
            try {
                if (!DisplayUtil.isFragmentInvalid(this)) {
                    helpItems.add(new MeBaseItemView.ItemData(getString(R.string
                                    .cc_633_help_and_report),
                            new HelpItemClick(this, 1)));

                    helpItems.add(new MeBaseItemView.ItemData(getString(R.string.c_text_recommend_to_friends),
                            new RecommendItemClick(this, 1)));
                }
            } catch (Exception e) {
                AppLog.e("MeProfileFragmentNew", e.toString());
            }
            fillItems(helpItems, this.helpLayout);


            ArrayList<MeBaseItemView.ItemData> aboutItems = new ArrayList<>();
            try {
                if (!DisplayUtil.isFragmentInvalid(this)) {
                    aboutItems.add(new MeBaseItemView.ItemData(
                            getString(R.string.menu_about),
                            new com.facebook.e_2(this, 1)));
                    aboutItems.add(new MeBaseItemView.ItemData(
                            getString(R.string.cc_base_6_18_personal_info_collection),
                            new PersonalInfoCollectionClick(this)
                    ));
                }
            } catch (Exception e) {
                AppLog.e("MeProfileFragmentNew", e.toString());
            }
            fillItems(aboutItems, this.aboutLayout);
            // Stored after every section is filled, so a later call with the same state skips the
            // whole rebuild.
            menuState = state;
        }
    }

    /**
     * Runs on each resume and card-update event. It reads the card rows, picks the avatar, derives
     * loginMode and the menu, may start the bound-account query, and fills the VIP banner. The
     * fragment must be attached and its views created, because it calls getActivity and uses the
     * view fields directly.
     */
    public final void refreshProfile() {
        BcrApplication.AccountState userInfo;

        // A non-positive id resets isCardComplete here. A positive id leads to a recomputation
        // below, after the card rows are read.
        myCardId = Util.getMyCardId(getActivity(), false);
        if (myCardId <= 0) {
            isCardComplete = false;
        }
        userInfo = ((BcrApplication) getActivity().getApplication()).getCurrentAccount();
        int account = userInfo.getState();
        accountName = userInfo.getEmail();
        String thirdPartyId = OauthLoginHelper.getHeadImage(getContext());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String avatarUrl = null;
        String mAcountName = prefs.getString("KEY_ACCOUNT_NAME", null);
        // Avatar order: the card's own avatar URL; else, only when there is no card, the
        // third-party head image; else the default icon. A card without an avatar row shows the
        // default icon even when a third-party image exists.
        if (myCardId > 0) {
            Uri uri = ContentUris.withAppendedId(CardContract.DataUris.CONTENT_URI, myCardId);
            // Only rows of the listed content types are read, with primary rows first.
            Cursor cursor = getActivity().getContentResolver().query(uri, null, "content_mimetype IN (1,4,15,2,24)", null, "is_primary DESC");
            String avatarPath = null;
            boolean name = false;
            boolean phone = false;
            boolean company = false;
            if (cursor != null) {
                int mimetype_index = cursor.getColumnIndex("content_mimetype");
                int data1_index = cursor.getColumnIndex("data1");
                // A row can only set a flag, never clear one, so one qualifying row of each type
                // is enough.
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(mimetype_index);
                    String data1 = cursor.getString(data1_index);
                    switch (type) {
                        case 1:
                            if (!TextUtils.isEmpty(data1)) {
                                name = true;
                            }
                            break;
                        case 2:
                            int phoneType = PhoneTypes.parseType(cursor.getString(cursor.getColumnIndex("data2")));
                            // only phone types 2 and 17 count
                            if (!TextUtils.isEmpty(data1) && (phoneType == 2 || phoneType == 17)) {
                                phone = true;
                            }
                            break;
                        case 4:
                            String title_data13 = cursor.getString(cursor.getColumnIndex("data13"));
                            String sub_title_data14 = cursor.getString(cursor.getColumnIndex("data14"));
                            int style = cursor.getInt(cursor.getColumnIndex("data16"));
                            // Rows whose data13 and data14 are both non-empty and whose data16 is
                            // not 1 are skipped. Any other type-4 row sets the company flag when
                            // data4 and data6 are both non-empty.
                            if (!TextUtils.isEmpty(title_data13) && (!TextUtils.isEmpty(sub_title_data14) ||
                                    style == 1) && style != 1) {
                                break;
                            }
                            String companyName = cursor.getString(cursor.getColumnIndex("data4"));
                            String title_data = cursor.getString(cursor.getColumnIndex("data6"));
                            if (!TextUtils.isEmpty(title_data) && !TextUtils.isEmpty(companyName)) {
                                company = true;
                            }
                            break;
                        case 15:
                            // Rows with empty data1 are ignored. Each later qualifying row
                            // overwrites avatarUrl and avatarPath, so the last row read wins.
                            if (TextUtils.isEmpty(data1)) {
                                break;
                            }
                            String avatarData = cursor.getString(cursor.getColumnIndex("data4"));
                            avatarPath = Util.getImagePath(getActivity(), avatarData);
                            avatarUrl = data1;
                            break;
                    }
                }
                cursor.close();
            }

            // the card counts as complete once all three kinds of data are filled in
            isCardComplete = (company && name && phone);
            if (!TextUtils.isEmpty(avatarUrl)) {
                // AvatarLoadCallback shows the default icon when the load yields no bitmap.
                imageLoader.load(avatarUrl, avatarPath, null, avatarView, new AvatarLoadCallback(), false, null, 0, 2);
            } else {
                avatarView.setImageResource(R.drawable.cci_icon_user_default);
            }
        } else if (!TextUtils.isEmpty(thirdPartyId)) {
            // The head image is requested from its URL through a file source tied to the cache
            // path and shown in avatarView.
            ImageRequest avatarRequest = ImageRequests.create();
            getContext();
            // The third-party avatar is cached as thirdHeadCache.jpg under PathConstants.CACHE_PATH.
            String cachePath = PathConstants.CACHE_PATH + "thirdHeadCache.jpg";
            avatarRequest.load(new UrlFileSource(thirdPartyId, cachePath));
            avatarRequest.into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.cci_icon_user_default);
        }

        // Worked cases: state 1, or any value other than -1, 0 and 2, gives loginMode 2. State 2
        // gives loginMode 1. State -1 or 0 with a stored KEY_ACCOUNT_NAME also gives loginMode 1.
        // State -1 or 0 without one gives loginMode 0. Both non-logged-in results build menu 0.
        if (account != -1 && account != 0 || mAcountName != null) {
            if (account != 2 && (account != -1 && account != 0 || mAcountName == null)) {
                accountNameText.setText(AccountMask.mask(accountName));
                // Menu 2 needs an existing, complete card; every other logged-in case gets menu 1.
                // The two build the same items, but a change between them still triggers a
                // rebuild.
                updateMenu(isCardComplete && myCardId > 0 ? 2 : 1);
                loginMode = 2;

                // The query starts only when the fragment is valid, the network is up, both lists
                // are empty and the account is not third-party. This keeps repeated refreshes from
                // refetching lists that are already filled.
                if (!DisplayUtil.isFragmentInvalid(this)
                        && !(!Util.isNetworkAvailable(getActivity())
                        || bindEmails.size() != 0
                        || bindMobiles.size() != 0)) {
                    String[] accountInfoParams = {accountName};
                    if (!ThirdLoginCache.isThirdPartyAccount(accountName)) {
                        FragmentActivity activity = getActivity();
                        new QueryBindAccountsTask(activity).execute(accountInfoParams);
                    }
                }
            } else {
                // This covers an account that exists but is not logged in. With loginMode 1,
                // goToLogin later routes through startLoginWithEmail.
                loginMode = 1;
                updateMenu(0);
            }
        } else {
            updateMenu(0);
            loginMode = 0;
        }

        try {
            // 1: free trial, 2: vip, 3: upgrade, 4: subscribed vip
            int vipMode;
            // Team VIP counts as VIP. A subscription picks mode 4 over 2. For non-VIP accounts, a
            // trial status of -1 picks 3 and any other status 1.
            if (AccountManager.getInstance(getActivity()).isVip() || AccountManager.getInstance(getActivity()).isTeamVip()) {
                if (AccountManager.getInstance(getActivity().getApplication()).isSubscription()) {
                    vipMode = 4;
                } else {
                    vipMode = 2;
                }
            } else {
                if (AccountManager.getInstance(getActivity().getApplication()).getTrialStatus() == -1) {
                    vipMode = 3;
                } else {
                    vipMode = 1;
                }
            }
            switch (vipMode) {
                case 4:
                    vipIcon.setVisibility(View.VISIBLE);
                    vipActionText.setVisibility(View.GONE);
                    vipHintText.setVisibility(View.VISIBLE);
                    vipHintText.setText(getString(R.string.cc_base_6_23_see_my_benefits));
                    accountType = "subscribe_vip";
                    break;
                case 2:
                    vipIcon.setVisibility(View.VISIBLE);
                    vipActionText.setVisibility(View.GONE);
                    // The expiry is stored in seconds and formatted from milliseconds, so 86400
                    // becomes 86400000. Zero or a negative value hides the hint.
                    long expireSecond = AccountManager.getInstance(getActivity().getApplication()).getExpireTime();
                    if (expireSecond > 0) {
                        vipHintText.setVisibility(View.VISIBLE);
                        vipHintText.setText(getString(R.string
                                .cc_base_6_23_vip_expire_time, Util.formatDate(expireSecond * 1000)));
                    } else {
                        vipHintText.setVisibility(View.GONE);
                    }
                    accountType = "common_vip";
                    break;
                case 1: {
                    vipIcon.setVisibility(View.GONE);
                    vipActionText.setVisibility(View.VISIBLE);
                    vipHintText.setVisibility(View.GONE);
                    vipActionText.setText(getString(R.string.cc_base_6_23_free_trail));
                    accountType = "free_try";
                    // The drawable is wrapped with DrawableCompat and set as the right compound
                    // drawable. If the resource yields null, the text keeps whatever compound
                    // drawable it had.
                    Drawable f1 = ContextCompat.getDrawable(getActivity(), R.drawable.right_arrow);
                    if (f1 != null) {
                        Drawable f2 = DrawableCompat.wrap(f1);
                        vipActionText.setCompoundDrawablesWithIntrinsicBounds(null, null, f2, null);
                    }
                    break;
                }
                case 3: {
                    vipIcon.setVisibility(View.GONE);
                    vipActionText.setVisibility(View.VISIBLE);
                    vipHintText.setVisibility(View.GONE);
                    vipActionText.setText(getString(R.string.cc_base_6_23_upgrade_text));
                    accountType = "upgrade";
                    Drawable f1 = ContextCompat.getDrawable(getActivity(), R.drawable.add_icon);
                    if (f1 != null) {
                        Drawable f2 = DrawableCompat.wrap(f1);
                        vipActionText.setCompoundDrawablesWithIntrinsicBounds(null, null, f2, null);
                    }
                }
                default:
                    break;
            }
        } catch (Exception e) {
            AppLog.e("MeProfileFragmentNew", e.toString());
        }
    }

    /**
     * Passes the result on to every child fragment that is neither detached nor being removed.
     * With no children it returns early, and errors while iterating are logged.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HashMap<Integer, String> typeLabels = Util.TYPE_LABELS;
        AppLog.d("MeProfileFragmentNew", "xxxxxx onActivityResult");
        FragmentManager childManager = getChildFragmentManager();
        if (childManager != null) {
            try {
                List<Fragment> childFragments = childManager.getFragments();
                if (childFragments == null || childFragments.size() == 0) {
                    return;
                }

                for (int i = 0; i < childFragments.size(); i++) {
                    Fragment childFragment = childFragments.get(i);
                    if (childFragment != null && !childFragment.isDetached()
                            && !childFragment.isRemoving()) {
                        childFragment.onActivityResult(requestCode, resultCode, data);
                    }
                }

            } catch (Exception e) {
                AppLog.e("MeProfileFragmentNew", e.toString());
            }

        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // The logged-out area starts login for loginMode 0 or 1 and the quick-create screen for 2.
        // The action area and the avatar open the quick-create screen while the card is
        // incomplete; otherwise the action area opens the card and the avatar opens the big-avatar
        // dialog for myCardId.
        if (id == R.id.ll_unlogin) {
            LogAgent.action("CCSettingsOS", "personal_infomation_list", null);
            LogAgent.action("OS_Me", "sign_in_to_access_more_features", null);
            if (loginMode != 2) {
                goToLogin(loginMode);
            } else {
                LogAgent.action("OS_Me", "click_create_my_ecard", null);
                Intent intent1 = new Intent(getActivity(), FastCreateMyCardActivity.class);
                startActivity(intent1);
            }
        } else if (id == R.id.vip_benefit_cv) {

            // The VIP click event reports accountType from the last refreshProfile, a login value
            // of 0 for anonymous users and 1 otherwise, and whether the user counts as old or new.
            int login = Util.isAnonymousUser(getContext()) ? 0 : 1;
            String new_old_user = AppInfo.isOldUser(getContext()) ? "old" : "new";
            JSONObject json = LogAgent.json().add("account_type", accountType).add("login", login).add("user_type", new_old_user).get();
            LogAgent.action("CCSettingsOS", "click_premium_account", json);
            kotlinx.coroutines.g0_2.c(getActivity(), "OS_CCVIP_me_vip_icon");
        } else if (id == R.id.login_text_action) {
            if (!isCardComplete) {
                LogAgent.action("OS_Me", "click_create_my_ecard", null);
                Intent fastCreateActivity = new Intent(getActivity(), FastCreateMyCardActivity.class);
                startActivity(fastCreateActivity);
            } else {
                CardEditShareState.openMyCard(getActivity());
            }
        } else if (id == R.id.new_iv_round_header) {
            LogAgent.action("CCSettingsOS", "click_profile_picture", null);
            if (!isCardComplete) {
                LogAgent.action("OS_Me", "click_create_my_ecard", null);
                Intent fastCreateActivity = new Intent(getActivity(), FastCreateMyCardActivity.class);
                startActivity(fastCreateActivity);
            } else {
                LogAgent.action("OS_Me", "avatar", null);
                BigAvatarDialogFragment.newInstance(true, myCardId).show(getFragmentManager(), "MyCardHeadFragment_bigAvatarDialogFragment");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is bound to the handler before any refresh can run. Registering with EventBus
        // here pairs with unregister in onDestroy, so events arrive for the fragment's whole
        // lifetime, which is longer than its view's.
        this.imageLoader = ImageLoader.getInstance(this.handler);
        EventBus.getDefault().register(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_center_me_new, container, false);
        settingsLayout = ((LinearLayout) view.findViewById(R.id.app_settings_ll));
        purchaseLayout = ((LinearLayout) view.findViewById(R.id.app_purchase_ll));
        helpLayout = ((LinearLayout) view.findViewById(R.id.app_help_ll));
        aboutLayout = ((LinearLayout) view.findViewById(R.id.app_about_ll));
        headerLayout = ((LinearLayout) view.findViewById(R.id.header_ll));
        vipIcon = view.findViewById(R.id.icon_vip);
        vipBenefitView = view.findViewById(R.id.vip_benefit_cv);
        vipActionText = ((TextView) view.findViewById(R.id.vip_action));
        vipHintText = ((TextView) view.findViewById(R.id.vip_hint));
        accountNameText = ((TextView) view.findViewById(R.id.mask_account_name));
        // Caps the account name at the screen width minus 170dp.
        accountNameText.setMaxWidth(getActivity().getResources().getDisplayMetrics().widthPixels - DisplayUtil.dpToPx(170.0f));
        vipText = ((TextView) view.findViewById(R.id.vip_text));
        avatarView = ((RoundRectImageView) view.findViewById(R.id.new_iv_round_header));
        unloginLayout = ((LinearLayout) view.findViewById(R.id.ll_unlogin));
        loginLayout = ((RelativeLayout) view.findViewById(R.id.login_rl));
        loginActionLayout = ((LinearLayout) view.findViewById(R.id.login_text_action));
        TextView gradientText = vipText;
        try {

            // The gradient runs from x 0 to the measured width of the current text, so it spans
            // the text once, and CLAMP holds the end colour beyond that. Because the width is
            // measured here, a later text change keeps the old width.
            float width = gradientText.getPaint().measureText(gradientText.getText().toString());
            int startColor = ContextCompat.getColor(getActivity(), R.color.color_212121);
            int endColor = ContextCompat.getColor(getActivity(), R.color.color_8B7256);
            Shader gradient = new LinearGradient(0.0f, 0.0f, width, 0.0F, startColor, endColor, Shader.TileMode.CLAMP);
            gradientText.getPaint().setShader(gradient);
            gradientText.invalidate();
        } catch (Exception e) {
            AppLog.e("MeProfileFragmentNew", e.toString());
        }

        // All five views share onClick, which tells them apart by view id.
        View[] clickableViews = {avatarView, vipBenefitView, unloginLayout, loginLayout, loginActionLayout};
        for (int i = 0; i < clickableViews.length; ++i) {
            clickableViews[i].setOnClickListener(this);
        }

        // The top padding is the status bar height plus 15 raw pixels, so the header sits below
        // the status bar. The sides use 16dp and the bottom 60dp.
        headerLayout.setPadding(DisplayUtil.dpToPx(16.0f), StatusBarUtil.getHeight(getContext()) + 15, DisplayUtil.dpToPx(16.0f), DisplayUtil.dpToPx(60.0f));
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshing on every resume picks up login, card and VIP changes made on other screens.
        refreshProfile();
    }

    @Subscribe
    public void updateMyCardItem(MyCardUpdateEvent event)
   {
      // Under EventBus's default posting mode this method runs on the posting thread. Posting to
      // the handler moves the refresh to the handler's thread, and putting it at the front makes
      // it run before other queued messages.
      this.handler.postAtFrontOfQueue(new Runnable()
      {
         @Override
         public final void run()
         {
            MeProfileFragmentNew.this.refreshProfile();
         }
      });
   }

    /**
     * Queries the bound emails and mobiles off the main thread and fills the lists on it. They are
     * read later when the account box opens.
     */
    final class QueryBindAccountsTask extends AsyncTask<String, Void, Void> {
        /**
         * Context used only for the network check in doInBackground.
         */
        private Context context;
        private final ArrayList<AccountBindEntity> emailsFound = new ArrayList<>();
        private final ArrayList<AccountBindEntity> mobilesFound = new ArrayList<>();

        public QueryBindAccountsTask(FragmentActivity activity) {
            context = activity;
        }

        @Override
        protected final Void doInBackground(String... params) {
            // Results are gathered in the task's own lists and handed over on the main thread.
            TianShuAPI.QueriedUserInfo info;
            // Without network the query is skipped and both found-lists stay empty.
            if (Util.isNetworkAvailable(context)) {
                info = TianShuAPI.queryUserInfo();
            } else {
                info = null;
            }
            if (info != null) {
                try {
                    String[] emails = info.emails;
                    if (emails != null && emails.length > 0) {
                        String mainEmail = info.main_email;
                        // Each address becomes an entity marked as main when it equals the
                        // reported main value, with kind 0 for email and 1 for mobile. An
                        // exception partway through keeps the entries added so far.
                        for (int i = 0; i < emails.length; i++) {
                            String email = emails[i];
                            AccountBindEntity entity = new AccountBindEntity(email, email.equals(mainEmail), 0);
                            emailsFound.add(entity);
                        }
                    }
                    String[] mobiles = info.mobiles;
                    if (mobiles != null && mobiles.length > 0) {
                        String mainMobile = info.main_mobile;
                        for (int i = 0; i < mobiles.length; i++) {
                            String mobile = mobiles[i];
                            AccountBindEntity entity = new AccountBindEntity(mobile, mobile.equals(mainMobile), 1);
                            mobilesFound.add(entity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so the fragment's lists are only changed on
            // that thread.
            MeProfileFragmentNew fragment = MeProfileFragmentNew.this;
            // Both lists are replaced, so a failed or offline query leaves them empty.
            fragment.bindEmails.clear();
            fragment.bindMobiles.clear();
            fragment.bindEmails.addAll(emailsFound);
            fragment.bindMobiles.addAll(mobilesFound);
        }
    }

}
