/*
 * Builds the settings hub screen and routes each row tap to its target screen. onCreate binds
 * views and click listeners and registers with EventBus, which onDestroy undoes. onResume reads
 * the application's account state to pick loginState (0, 1 or 2) and shows or hides the account,
 * secretary, lock and purchase rows to match. onClick reads loginState to decide where the account
 * box leads. When logged in, it hands over the bound email and mobile lists that
 * AccountBindLoadTask filled in the background. Secretary events from EventBus refresh the
 * secretary row from the cached boss and secretary data.
 */
package com.pelrofen.camcard.settings;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cloud.AppConfig;
import app.cloud.RegionHelper;
import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.CcActivity;
import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.NotifySettingFragment;
import com.pelrofen.camcard.data.BossAndSecInfo;
import com.pelrofen.camcard.entity.AccountBindEntity;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.AgentScanCardActivity;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.jcard.NameData;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.message.data.SecretaryNotifyMessage;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.webview.WebViewActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置中心界面
 */
public class SettingActivity extends CcActivity implements View.OnClickListener {
    private View accountBoxLayout;// 账户箱
    private TextView accountAndSafeText;// 账户与安全
    private View headInfoPanel;
    private TextView nameHeadInfoText;
    private TextView signInUpLabel;
    private ImageView thirdAccountTypeIcon;
    private RelativeLayout thirdIconLayout;
    private View nameSignInLayout;
    private TextView accountText;
    private View generalRedHot;// 有重复联系人显示；
    private View lockLayout;// 私密空间
    private TextView mySecretaryAccountText = null;
    private View mySecLayout = null;// 我的秘书
    private View dividerView = null;
    private View lockLine;
    /**
     * Email of the current account, reread on each onResume and checked for null before the
     * logged-in layout is used.
     */
    private String accountName;
    /**
     * Filled by AccountBindLoadTask and passed to AccountBoxActivity on an account-box tap. Both
     * lists are cleared right after, so the next onResume finds them empty and loads them again.
     */
    private ArrayList<AccountBindEntity> bindEmailList = new ArrayList<AccountBindEntity>();
    private ArrayList<AccountBindEntity> bindMobileList = new ArrayList<AccountBindEntity>();

    /**
     * 0 = not logged in;
     * 1 = only a local account name is known, login required;
     * 2 = logged in
     */
    int loginState = 0;
    // has secretary
    private boolean hasSecretary = false;

    private LinearLayout internationBuyPanel = null;
    private LinearLayout dpsLayout = null;
    private TextView dpsNumText = null;
    private LinearLayout batchScanCardLayout;// 全能扫描

    /**
     * Opens the account login page with the registration button shown. It is used from the account
     * box when loginState is 1, or when it is 0 on the international version.
     */
    private void openLoginAccountPage() {
        LogAgent2.logAction(100341);
        Intent intent = new Intent(this, LoginAccountActivity.class);
        intent.putExtra("LoginAccountFragment.Login_from", 108);
        intent.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true);
        intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
        startActivity(intent);
    }

    /**
     * Runs on the main thread for each posted SecretaryNotifyMessage. The message only triggers
     * the refresh; the row is rebuilt from the cached BossAndSecInfo. With no cached secretaries,
     * the row switches to the no-secretary title and the account text is cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(SecretaryNotifyMessage obj) {
        if (obj != null) {
            BossAndSecInfo bossAndSecInfo = CloudUtil.getCachedBossAndSecInfo(SettingActivity.this);
            if (bossAndSecInfo == null || bossAndSecInfo.getSecretarys() == null || bossAndSecInfo.getSecretarys().length <= 0) {
                hasSecretary = false;
                TextView tv = (TextView) findViewById(R.id.tv_my_secretary_account_title);
                tv.setText(R.string.cc_me_1_2_my_secretary_to_take_cards);
                mySecretaryAccountText.setText("");
            } else {
                hasSecretary = true;
                // Only the first secretary is shown, under its first formatted name. If that is
                // empty, its account is shown instead; for example, a secretary with no name
                // entries shows its account string.
                BossAndSecInfo.Content content = bossAndSecInfo.getSecretarys()[0];
                String secretaryInfo = "";
                if (content != null) {
                    NameData[] nameDatas = content.name;
                    if (nameDatas != null && nameDatas.length > 0 && nameDatas[0] != null) {
                        secretaryInfo = nameDatas[0].getForamtedName();
                    }
                }
                if (TextUtils.isEmpty(secretaryInfo) && content != null) {
                    secretaryInfo = content.account;
                }
                TextView tv = (TextView) findViewById(R.id.tv_my_secretary_account_title);
                tv.setText(R.string.cc_me_1_2_my_secretary);
                mySecretaryAccountText.setText(secretaryInfo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;
        // The account box branches on loginState and returns on its own, since each case starts
        // its own activity.
        if (id == R.id.ll_account_box) {// 账户箱
            if (loginState == 1) {// 直接进入登录页面
                openLoginAccountPage();
            } else if (loginState == 0) { // 直接进入登录页面
                // With no account at all, the international version opens the account login page
                // and the others open the verification-code login page.
                if(AppConfig.getInstance().isInternationalVersion()){
                    openLoginAccountPage();
                }else{
                    LogAgent2.logAction(100340);
                    Intent i = new Intent(this, VerifyCodeLoginActivity.class);
                    i.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
                    startActivity(i);
                }
            } else {// 账号箱 LoginState = 2
                // loginState 2: the account box receives the preloaded bind lists and the account
                // email.
                intent = new Intent(this, AccountBoxActivity.class);
                if (bindEmailList != null) {
                    intent.putExtra("bind_email_list",
                            bindEmailList);
                }
                if (bindMobileList != null) {
                    intent.putExtra("bind_mobile_list",
                            bindMobileList);
                }
                intent.putExtra("account", accountName);
                startActivity(intent);
                // Emptying the lists here lets the next onResume start a fresh AccountBindLoadTask
                // when the network is up.
                bindMobileList.clear();
                bindEmailList.clear();
            }
            return;
        } else if (id == R.id.ll_ocr) {// OCR识别
            intent = new Intent(this, OcrManagerActivity.class);
        } else if (id == R.id.ll_notifications) {// 通知
            intent = new Intent(this, NotifySettingFragment.Activity.class);
        } else if (id == R.id.ll_lock) {// 私密空间
            intent = new Intent(this, PrivacySettingActivity.class);
        } else if (id == R.id.ll_help) {// 帮助
            // The international version opens the log report screen. The others open the FAQ page
            // in a web view and return early, because they start it here.
            if(AppConfig.getInstance().isInternationalVersion()){
                intent = new Intent(this, ReportLogActivity.class);
            }else { //中文通用
                // The locale code is joined with underscores, so zh-CN becomes zh_CN. The server
                // environment picks the host: 1 and 2 each have their own, and any other value
                // uses the default.
                String langCode = Util.getLocaleCode().replace("-", "_");
                int env = BcrApplication.getServerEnv();
                String url;
                if (env == 1) {
                    url = "https://m.service-b.example/setting/faq";
                } else if (env == 2) {
                    url = "https://m12013.service-b.example/setting/faq";
                } else {
                    url = "https://m.service-a.example/setting/faq";
                }
                String url2 = url + "?language=" + langCode + "&platform=android&version=" + ColorResolver.getVersionName(getApplicationContext());
                WebViewActivity.pendingClassProvider = new ReportLogProvider(this);
                intent = AppUtils.intentWithStringExtra(this,
                        WebViewActivity.class,"targeturl",url2);
                intent.putExtra("isshowbottombtn",true);
                intent.putExtra("isshowmoremenu",false);
                startActivity(intent);
                return;
            }
        } else if (id == R.id.ll_info) {// 关于
            intent = new Intent(this, SettingDetailActivity.class);
        } else if (id == R.id.ll_batch_scan_card) {//全能扫描
            LogAgent2.logAction(101202);
            PermissionRequester.openUrl(this,"http://link.example/16WsnT",true);
            return;
        } else if (id == R.id.ll_my_sec) {// 我的秘书
            intent = new Intent(this, AgentScanCardActivity.class);
            // Reports one of two event ids depending on whether a secretary is cached.
            AppUtils.reportWithTimestamp(1000L, this, hasSecretary ?
                    110041 : 110040,null);
        } else if (id == R.id.ll_dps) {//我的dps
            intent = AppUtils.intentWithStringExtra(this,
                    CloudSettingDelegate.CloudSettingActivity.class,
                    "EXTRA_KEY_FROM_TYPE", "settings");
        } else if (id == R.id.ll_buy_pay_vertion) {
            // Opened by action name rather than by class, so whichever activity is registered for
            // that action receives it.
            intent = new Intent();
            intent.setAction("com.pelrofen.BCRLite.action.BuyActivity");
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        accountBoxLayout = findViewById(R.id.ll_account_box);// 账号箱
        accountAndSafeText = (TextView) findViewById(R.id.tv_account_and_safe);// 账户与安全
        nameHeadInfoText = (TextView) findViewById(R.id.tv_name_headinfo);
        signInUpLabel = (TextView) findViewById(R.id.tv_label_sign_in_up);// 登录注册
        thirdAccountTypeIcon = (ImageView) findViewById(R.id.iv_third_account_type);
        thirdIconLayout = (RelativeLayout) findViewById(R.id.rl_third_icon_layout);
        nameSignInLayout = findViewById(R.id.ll_name_sign_in);
        accountText = (TextView) findViewById(R.id.tv_account);// 显示上传名片账户
        headInfoPanel = findViewById(R.id.panel_headinfo);
        generalRedHot = findViewById(R.id.tv_general_red_hot);
        //----------------------------
        View ocrLayout = findViewById(R.id.ll_ocr);// OCR识别
        View notificationsLayout = findViewById(R.id.ll_notifications);// 通知
        View helpLayout = findViewById(R.id.ll_help);// 帮助
        // The help row is hidden from the start; its click listener is still set below.
        helpLayout.setVisibility(View.GONE);//隐藏帮助
        View infoLayout = findViewById(R.id.ll_info);// 关于
        //my secretary
        mySecLayout = findViewById(R.id.ll_my_sec);
        dividerView = findViewById(R.id.ling_divider);
        mySecretaryAccountText = (TextView) findViewById(R.id.tv_my_secretary_account);//显示对应秘书
        lockLayout = findViewById(R.id.ll_lock);// 私密空间
        lockLine = findViewById(R.id.view_lock_line);

        batchScanCardLayout = (LinearLayout) findViewById(R.id.ll_batch_scan_card);
        internationBuyPanel = (LinearLayout) findViewById(R.id.ll_internation_buy_panel);
        dpsLayout = (LinearLayout) findViewById(R.id.ll_dps);
        dpsNumText = (TextView) findViewById(R.id.tv_dps_num);


        // The batch-scan row and its divider are only made visible and clickable in the China
        // region.
        boolean isChina = Util.isChinaRegion();
        if (isChina) {
            dividerView.setVisibility(View.VISIBLE);
            batchScanCardLayout.setVisibility(View.VISIBLE);
            batchScanCardLayout.setOnClickListener(this);
        }
        accountBoxLayout.setOnClickListener(this);// 账户箱
        ocrLayout.setOnClickListener(this);
        notificationsLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);

        mySecLayout.setOnClickListener(this);
        lockLayout.setOnClickListener(this);

        // Paired with the unregister in onDestroy; between the two, secretary events can reach
        // handleMessage.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 根据当前账户状态刷新账户区域.
     */
    @Override
    protected void onResume() {
        Context context = this;
        BcrApplication bcr = (BcrApplication) this.getApplication();
        BcrApplication.AccountState uploadAccountState = bcr.getCurrentAccount();
        accountName = uploadAccountState.getEmail();
        int state = uploadAccountState.getState();
        // isLogged holds for any state other than 0 and 2. For example, state 1 with an email
        // leads to loginState 2.
        boolean isLogged = state != 0;
        isLogged = isLogged && state != 2;
        // The preference name wins. When it is null or empty, the saved account name is used
        // instead.
        String currLoginName = PreferenceManager.getDefaultSharedPreferences(this).getString("KEY_ACCOUNT_NAME", null);
        if (TextUtils.isEmpty(currLoginName)) {
            currLoginName = Util.getSavedAccountName();
        }
        boolean redDotNeed = MergeContactUtil.isDuplicateRedDotNeeded(this);
        ContactInfo cachedMyCardInfo = CloudUtil.buildContactInfo(this, Util.getMyCardId(context));

        // loginState becomes 2 even when the network is down. In that case only a toast is shown,
        // and the views keep what they showed before.
        if (isLogged && accountName != null) {
            loginState = 2;
            if (Util.isNetworkAvailable(this)) {
                // Bind lists are loaded only when both are empty and the account is not
                // third-party. A tap that clears them therefore triggers a reload on return, while
                // repeated resumes without a tap do not.
                if (bindEmailList.size() == 0 && bindMobileList.size() == 0 && !ThirdLoginCache.isThirdPartyAccount(accountName)) {
                    new AccountBindLoadTask(this).execute(accountName);
                }
                headInfoPanel.setVisibility(View.GONE);
                accountAndSafeText.setVisibility(View.VISIBLE);// 账号与安全
                if (ThirdLoginCache.isThirdPartyAccount(accountName)) {
                    accountText.setVisibility(View.GONE);
                    String provider = ThirdLoginCache.getProviderOf(accountName);
                    int headId = 0;
                    // Known providers get their icon. Any other value leaves headId at 0, which
                    // clears the icon.
                    switch (provider) {
                        case "google":
                            headId = R.drawable.settings_google;
                            break;
                        case "facebook":
                            headId = R.drawable.settings_facebook;
                            break;
                        case "linkedIn":
                            headId = R.drawable.settings_linked;
                            break;
                    }
                    thirdAccountTypeIcon.setImageResource(headId);
                    thirdIconLayout.setVisibility(View.VISIBLE);
                } else {
                    accountText.setText(accountName);
                    accountText.setVisibility(View.VISIBLE);
                }
                nameSignInLayout.setVisibility(View.GONE);
                signInUpLabel.setVisibility(View.GONE);
                lockLayout.setVisibility(View.VISIBLE);// 私密空间
                lockLine.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
            }
        } else if (!(((state == -1
                || state == 0) && currLoginName == null))) {
            // This outer branch covers every case except state -1 or 0 with no saved name, which
            // falls to the last block as loginState 0. Inside it, state 2, or state -1 or 0 with a
            // saved name, gives loginState 1 and shows the card name, falling back to the saved
            // login name when the card has none. Any other state without an account email matches
            // neither test, so loginState and the views keep their previous values.
            if (state == 2 ||
                    ((state == -1
                            || state == 0) && currLoginName != null)) {
                loginState = 1;
                headInfoPanel.setVisibility(View.VISIBLE);
                accountAndSafeText.setVisibility(View.GONE);
                accountText.setVisibility(View.GONE);
                nameSignInLayout.setVisibility(View.VISIBLE);
                signInUpLabel.setVisibility(View.GONE);
                generalRedHot.setVisibility(View.GONE);
                String formattedName = cachedMyCardInfo.getName();
                if (TextUtils.isEmpty(formattedName)) {
                    formattedName = currLoginName;
                }
                nameHeadInfoText.setText(formattedName);
                mySecLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
        } else {
            headInfoPanel.setVisibility(View.VISIBLE);
            loginState = 0;
            accountAndSafeText.setVisibility(View.GONE);
            accountText.setVisibility(View.GONE);
            nameSignInLayout.setVisibility(View.GONE);
            signInUpLabel.setVisibility(View.VISIBLE);
            generalRedHot.setVisibility(View.GONE);
            lockLayout.setVisibility(View.GONE);
            lockLine.setVisibility(View.GONE);
            mySecLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        // Runs after the branches, so the duplicate-contact red dot overrides the GONE they set.
        if (redDotNeed) {
            generalRedHot.setVisibility(View.VISIBLE);
        } else {
            generalRedHot.setVisibility(View.GONE);
        }

        ((BcrApplication) getApplication()).checkActivity(this, true);
        // The purchase panel and dps row are shown and made clickable only when cloud cost is
        // available or the region is an English area. The balance is shown with a trailing space.
        if(CloudUtil.isCloudCostAvailable(this) || RegionHelper.isEnglishArea()){
            internationBuyPanel.setVisibility(View.VISIBLE);
            dpsLayout.setVisibility(View.VISIBLE);
            dpsLayout.setOnClickListener(this);
            dpsNumText.setText(CloudUtil.getDpsBalance(this) +" ");
        }
        super.onResume();
        // Set after super.onResume, so the lock row ends up hidden whatever the branches above
        // chose.
        lockLayout.setVisibility(View.GONE);
    }


    /**
     * Loads bound emails and mobiles for account[0]. onPostExecute copies them into the activity's
     * lists on the main thread, and the lists are read only on the next account-box click.
     */
    class AccountBindLoadTask extends AsyncTask<String, Void, Void> {
        private Context context;
        /**
         * Filled on the background thread and copied into the activity's lists only in
         * onPostExecute, so the activity's lists are changed on the main thread alone.
         */
        private ArrayList<AccountBindEntity> loadedEmails = new ArrayList<AccountBindEntity>();
        private ArrayList<AccountBindEntity> loadedMobiles = new ArrayList<AccountBindEntity>();

        public AccountBindLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... account) {
            JSONObject result = null;

            loadedEmails.clear();
            loadedMobiles.clear();

            // With no network, or when the query throws, result stays null and both lists end up
            // empty. onPostExecute then copies these empty lists over the activity's lists.
            if (Util.isNetworkAvailable(context)) {
                try {
                    result = TianShuAPI.queryUserDetail(account[0]);
                } catch (TianShuException e) {
                    e.printStackTrace();
                }
            }

            if (result != null) {
                try {
                    if (result.has("emails")) {
                        JSONArray emailArray = result.optJSONArray("emails");
                        String main_email = null;
                        if (result.has("main_email")) {
                            main_email = result.optString("main_email");
                        }
                        for (int i = 0; i < emailArray.length(); i++) {
                            String tmpemail = emailArray.getString(i);
                            // An entry is marked main when it equals main_email; for example,
                            // emails [a, b] with main_email b give (a, true=false, 0) and (b,
                            // true, 0). Without main_email, no entry is marked. The last argument
                            // is 0 for emails and 1 for mobiles.
                            AccountBindEntity tmpbindEntity = new AccountBindEntity(tmpemail, tmpemail.equals(main_email), 0);
                            loadedEmails.add(tmpbindEntity);
                        }
                    }

                    if (result.has("mobiles")) {
                        JSONArray mobileArray = result.optJSONArray("mobiles");
                        String main_mobile = null;
                        if (result.has("main_mobile")) {
                            main_mobile = result.optString("main_mobile");
                        }
                        for (int i = 0; i < mobileArray.length(); i++) {
                            String tmpmobile = mobileArray.getString(i);
                            AccountBindEntity tmpbindEntity = new AccountBindEntity(tmpmobile, tmpmobile.equals(main_mobile), 1);
                            loadedMobiles.add(tmpbindEntity);
                        }
                    }

                } catch (Exception e) {
                    // Any parse error, including an emails or mobiles value that is not an array,
                    // stops parsing; entries added before it are kept.
                    e.printStackTrace();
                }

            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // Replaces rather than appends, so each run leaves exactly its own result in the
            // activity's lists.
            bindEmailList.clear();
            bindEmailList.addAll(loadedEmails);
            bindMobileList.clear();
            bindMobileList.addAll(loadedMobiles);
        }


    }

}
