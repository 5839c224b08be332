/*
 * Base activity for the subscription guide screens. onCreate sets the subclass layout and
 * full-screen mode, then calls initViews. initViews registers for EventBus, works out user type,
 * style and operation config, and calls the subclass's initData. Click handlers are attached only
 * after that, so subclasses must bind bottomPanel and skipView in their initViews. The purchase
 * panel buys productId, and skip goes either to a digital card guide or to the main screen. A
 * PayResultEvent leads to login for signed-out users or to goToMain, handled once per process.
 * onResume schedules a pulsing animation of the panel, and onDestroy unregisters and cancels it.
 */
package com.pelrofen.camcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.pelrofen.advancedaccount.GooglePayActivity;
import com.pelrofen.camcard.login.LoginActivity;
import com.pelrofen.camcard.login.guide.LoginGuideCache;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.main.data.CCOperationPlatformConfigData;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.cloud.AppConfig;
import com.pelrofen.advancedaccount.event.PayResultEvent;
import com.pelrofen.camcard.cardholder.CardHolderConfig;
import logging.AppLog;
import guide.GreyGuideSwitch;
import display.DisplayUtil;

public abstract class VipGuideBaseActivity extends FragmentActivity {

    // The pay result is handled only once per process.
    private static boolean paySuccessHandled;

    protected boolean useLocalProduct = true;
    protected boolean fromShowVipGuide = false;
    protected boolean isVipGuideNewUser = false;
    protected boolean isGuideNewStyle = true;
    /**
     * Sent with every log event of a visit so events from one showing can be grouped.
     */
    protected long identifyTime = 0;
    /**
     * Bought when the panel is clicked. When empty, a load-error toast shows instead.
     */
    protected String productId;
    protected View bottomPanel;
    protected LinearLayout indicatorLayout;
    protected CCOperationPlatformConfigData operationConfig;
    protected View skipView;
    protected PurchaseTextConfig guideData;
    /**
     * createIndicators appends to this list, and updateIndicator indexes into it.
     */
    private ArrayList indicatorViews = new ArrayList<>();
    public static final int DEFAULT_INDEX = 0;
    /**
     * Created during activity construction, so it posts to the main thread.
     */
    protected Handler handler = new Handler();
    /**
     * Scales the panel between 1.0 and 1.05 around its center, 600 ms each way, repeating forever
     * in reverse. The pivot is read when it runs, 200 ms after resume, so a 300 px wide panel
     * pivots at 150.
     */
    protected Runnable animationRunnable = new Runnable() {

        @Override
        public final void run() {
            ScaleAnimation scale = new ScaleAnimation(1.0F, 1.05F, 1.0F, 1.05F, (float) bottomPanel.getWidth() / 2.0F, (float) bottomPanel.getHeight() / 2.0F);
            scale.setDuration(600L);
            scale.setFillAfter(true);
            scale.setRepeatCount(-1);
            scale.setRepeatMode(Animation.REVERSE);
            bottomPanel.startAnimation(scale);
        }
    };

    /**
     * The active dot becomes 18dp wide and blue, and an inactive one 7dp wide and gray. An index
     * outside indicatorViews throws and is only printed.
     */
    protected final void updateIndicator(int index, boolean active) {
        try {
            ViewGroup.LayoutParams layoutParams = ((View) indicatorViews.get(index)).getLayoutParams();
            if (active) {
                layoutParams.width = DisplayUtil.dp2px(18.0F);
                ((View) indicatorViews.get(index)).setLayoutParams(layoutParams);
                ((View) indicatorViews.get(index)).setBackgroundResource(com.pelrofen.camcardresource.R.drawable.shape_rect_blue_button);
            } else {
                layoutParams.width = DisplayUtil.dp2px(7.0F);
                ((View) indicatorViews.get(index)).setLayoutParams(layoutParams);
                ((View) indicatorViews.get(index)).setBackgroundResource(com.pelrofen.camcardresource.R.drawable.shape_gray_circle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A user is new when not upgraded and the stored flag is not 0. An absent key reads as -1, so
     * a first run counts as new.
     */
    public static boolean checkVipGuideNewUser(Context context) {
        //升级用户
        boolean upgraded = ((BcrApplication) context.getApplicationContext()).isUpgraded();
        AppLog.i("getVipGuideIsNewUser:", "升级用户" + upgraded + MMKV.defaultMMKV().decodeInt("VIP_GUIDE_IS_NEW_USER", -1));
        return !upgraded
                && MMKV.defaultMMKV().decodeInt("VIP_GUIDE_IS_NEW_USER", -1) != 0;
    }


    /**
     * Request code 0 comes from the LoginActivity launches in startLoginFlow. Any result,
     * including cancel, leads to main, while code 1 from the verify-code login is not handled
     * here.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            LogAgent.trace(getPageId(), "skip_subscribe_other", LogAgent.json().add("identify", identifyTime).get());
            goToMain();
        }
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews so its findViewById calls find the subclass's
        // views.
        setContentView(getLayoutId());

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        initViews();
        // Logged after initViews so identifyTime and the user type are already set.
        LogAgent.pageView(getPageId(), LogAgent.json().add("identify", identifyTime).add("user_type", getUserType()).get());
        AppLog.i("VipGuideBaseActivity", "isVipGuideNewUser:" + isVipGuideNewUser + "---useLocalProduct:" + useLocalProduct + "---operationConfigData:" + new Gson().toJson(operationConfig));
        // A stored uninherited-VIP flag skips the purchase and goes straight to main.
        bottomPanel.setOnClickListener(v -> {
            if (PreferenceManager.getDefaultSharedPreferences(VipGuideBaseActivity.this).getBoolean("IF_HAS_UNINHERITED_VIP", false)) {
                LogAgent.trace(getPageId(), "skip_subscribe_other", LogAgent.json().add("identify", identifyTime).add("user_type", getUserType()).get());
                goToMain();
            } else {
                String pid = productId;
                LogAgent.action(getPageId(), "click_subscribe", LogAgent.json().add("identify", identifyTime).add("pid", pid).add("user_type", getUserType()).get());
                if (!TextUtils.isEmpty(pid)) {
                    GooglePayActivity.startNativeGooglePay(VipGuideBaseActivity.this, pid, true);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.cc_load_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        skipView.setOnClickListener(v -> {
            AppLog.i("VipGuideBaseActivity", "click skip -isGuideNewStyle:" + isGuideNewStyle + "---isVipGuideNewUser:" + isVipGuideNewUser + "---fromShowVipGuide" + fromShowVipGuide + "---pageId:" + getPageId() + "---userType:" + getUserType());
            // The skip flags are kept per style: new users on the new style get one key, and every
            // old-style skip gets the other.
            if (isVipGuideNewUser && isGuideNewStyle) {
                MMKV.defaultMMKV().encode("VIP_GUIDE_NEW_STYLE_NEW_USER_HAS_SKIPPED", true);
            }
            if (!isGuideNewStyle) {
                MMKV.defaultMMKV().encode("VIP_GUIDE_OLD_STYLE_HAS_SKIPPED", true);
            }
            String pageId = getPageId();
            LogAgent.action(pageId, "click_skip",
                    LogAgent.json().add("identify", identifyTime).add("user_type", getUserType()).get());

            boolean needGuide = false;
            int isDigitalCardGuide = CardHolderConfig.DEFAULT_VALUE;
            // The card guide is offered only when the gray-test config exists and its is_guide is
            // 1.
            if (CardHolderConfig.sInstance.grayTestInfo != null
                    && CardHolderConfig.sInstance.grayTestInfo.create_ecard_page_guide_after_skip != null
                    && CardHolderConfig.sInstance.grayTestInfo.create_ecard_page_guide_after_skip.is_guide == 1) {
                needGuide = true;
            }
            // When the screen was opened with FROM_SHOW_VIP_GUIDE, skip always goes to main with
            // step 3, even if the guide is enabled.
            if (needGuide && !fromShowVipGuide) {
                LoginGuideCache.getInstance().encodeStep(0);
                LoginGuideCache.getInstance().launchDigitalCardGuide(VipGuideBaseActivity.this);
            } else {
                LoginGuideCache.getInstance().encodeStep(3);
                goToMain();
            }
        });
    }

    @Override
    protected final void onDestroy() {
        // Unregistering before super stops pay events reaching a destroyed activity, and the
        // queued animation is dropped.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(animationRunnable);
        super.onDestroy();
    }

    /**
     * MAIN delivers the event on the UI thread, which the activity launches need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePayResult(PayResultEvent customerEvent) {
        // The flag is static and set even when this activity was already finished, so later events
        // in any new instance are ignored.
        if (!paySuccessHandled) {
            if (!Util.isActivityFinished(this)) {
                LogAgent.trace(getPageId(), "subcribe_successed", LogAgent.json().add("identify", identifyTime).add("pid", productId).add("user_type", getUserType()).get());
                try {
                    LoginGuideCache.getInstance().encodeStep(3);
                    if (Util.isNotLoggedIn(VipGuideBaseActivity.this)) {
                        startLoginFlow();
                    } else {
                        LogAgent.trace(getPageId(), "skip_subscribe_other", LogAgent.json().add("identify", identifyTime).get());
                        if (!Util.isActivityFinished(VipGuideBaseActivity.this)) {
                            goToMain();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            paySuccessHandled = true;
        }
    }

    /**
     * A stored email opens LoginActivity with that email under code 0. With no email, the
     * non-international build also opens LoginActivity under code 0, and the international build
     * opens VerifyCodeLoginActivity under code 1.
     */
    private void startLoginFlow() {
        String email = Util.getLastLoginEmail(this);
        if (!TextUtils.isEmpty(email)) {
            Intent login = new Intent(this, LoginActivity.class);
            login.putExtra("extra_login_email", email);
            login.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
            startActivityForResult(login, 0);

        } else {
            if (!AppConfig.getInstance().isInternationalVersion()) {
                Intent login = new Intent(this, LoginActivity.class);
                login.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
                startActivityForResult(login, 0);
            } else {
                Intent loginCode = new Intent(this, VerifyCodeLoginActivity.class);
                loginCode.putExtra("from_first_launch_guide", true);
                loginCode.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
                if (!TextUtils.isEmpty(email)) {
                    loginCode.putExtra("extra_login_email", email);
                }
                startActivityForResult(loginCode, 1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Delayed so the panel has its laid-out size before the animation reads its width and
        // height.
        handler.postDelayed(animationRunnable, 200L);
    }

    protected final String getPageId() {
        // For example, a new user on the old style gets "CCGuideSubscribeOS", and any user who is
        // not new gets "CCGuideSubscribeUpgradeOS" whatever the style.
        return isVipGuideNewUser ? isGuideNewStyle ? "CCGuideSubscribeNewOS" : "CCGuideSubscribeOS"
                : "CCGuideSubscribeUpgradeOS";
    }

    protected final void goToMain() {
        try {
            // finish runs even if MainActivity fails to start, so the guide always closes. Started
            // for a result (the launcher's start prompt), the caller opens main behind its lock.
            if (getCallingActivity() != null) {
                setResult(RESULT_OK);
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        } catch (Exception e) {
            AppLog.e("VipGuideBaseActivity", e.toString());
        }
        finish();
    }

    protected final String getUserType() {
        return isVipGuideNewUser ? "new" : "old";
    }

    /**
     * Each dot is a 6dp gray square. setMargins takes pixels, so the 8 on each side is raw pixels,
     * not dp.
     */
    protected void createIndicators(int count) {
        indicatorLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            View indicator = new View(this);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(DisplayUtil.dp2px(this, 6.0F), DisplayUtil.dp2px(this, 6.0F));
            layoutParams.setMargins(8, 0, 8, 0);
            indicator.setLayoutParams(layoutParams);
            indicator.setBackgroundResource(R.drawable.shape_gray_circle);
            indicatorViews.add(indicator);
            indicatorLayout.addView(indicator);
        }
    }

    protected void initViews() {
        try {
            // Registered first so pay results reach this screen. The steps share one try, so a
            // failure in any of them, such as initData, skips the rest, including setting
            // vipGuideShown.
            EventBus.getDefault().register(VipGuideBaseActivity.this);
            isVipGuideNewUser = checkVipGuideNewUser(VipGuideBaseActivity.this);
            fromShowVipGuide = getIntent().getBooleanExtra("FROM_SHOW_VIP_GUIDE", false);
            isGuideNewStyle = GreyGuideSwitch.getInstance().isNewStyle(this);
            operationConfig = GreyGuideSwitch.getInstance().getOperationConfig(VipGuideBaseActivity.this);
            initData();
            BcrApplication.vipGuideShown = true;
        } catch (Exception e) {
            AppLog.e("VipGuideBaseActivity", e.toString());
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initData();


    /**
     * Text and product holder filled by initData and later updated with store prices. It is read
     * by updatePriceTexts and the subclass's purchase logic.
     */
    public static final class PurchaseTextConfig {
        public String productIdNoTrial;
        public String productIdTrial;
        public String trialEnabledText;
        public String extraText;
        public String trialDisabledText;
        public String trialDesc;
        public String subscribedDesc;
    }
}
