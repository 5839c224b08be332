/*
 * A bottom-sheet dialog that pitches the export feature and may follow its dismissal with a
 * limited-time offer. onCreate fills the window, expands the sheet and calls initViews, which
 * shows the function layout, hides the premium layout and routes every dismissal to handleDismiss.
 * handleDismiss combines login time and the upgrade and launch-count flags in the default
 * SharedPreferences with per-user MMKV keys to decide whether the offer follows. While the dialog
 * is attached, it receives CCOperationPlatformConfigData events on the main thread through
 * EventBus, and these can switch the try-free label to the message text.
 */
package com.pelrofen.advancedaccount.discount;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.media.f;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.data.CCOperationPlatformConfigData;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.tencent.mmkv.MMKV;

import account.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import logging.AppLog;

import config.GreyGuideSwitch;

public class VipFunctionDialog extends BottomSheetDialog {
    private RelativeLayout premiumLayout;
    private RelativeLayout functionLayout;
    private TextView startTryFreeView;
    private TextView tryFreeView;
    private TextView functionText;
    private ImageView functionImage;
    private ImageView closeButton;
    /**
     * Fallback value for showState in handleDismiss. It is the only state that reaches the
     * hitCount update.
     */
    public static final int DEFAULT_STATE = 0;
    private boolean showMsgView;

    private void initViews() {
        premiumLayout = findViewById(R.id.rl_vip_premium);
        functionLayout = findViewById(R.id.rl_vip_function_layout);
        startTryFreeView = findViewById(R.id.tv_vip_start_try_free);
        tryFreeView = findViewById(R.id.tv_vip_try_free);
        functionText = findViewById(R.id.tv_vip_function);
        functionImage = findViewById(R.id.iv_vip_function);
        TextView hintText = findViewById(R.id.tv_hint);
        closeButton = findViewById(R.id.iv_vip_function_close);

        functionLayout.setVisibility(View.VISIBLE);
        premiumLayout.setVisibility(View.GONE);
        functionImage.setImageResource(R.drawable.img_vip_function_export);
        functionText.setText(R.string.cc_base_5_7_vip_function_hint_export);

        // Clearing both listeners means taps on the try-free texts do nothing in this dialog.
        tryFreeView.setOnClickListener(null);
        startTryFreeView.setOnClickListener(null);
        closeButton.setOnClickListener(v -> dismiss());
        // The listener is set on the dialog rather than the button, so the close button, back
        // press and outside taps all end in handleDismiss.
        setOnDismissListener(dialog -> handleDismiss());
    }

    /**
     * First works out guideState, then consults the per-user dismissal keys only when guideState
     * is 0 and the user is signed in and neither VIP nor premium. canShow becomes true for
     * showState 2 alone.
     */
    private void handleDismiss() {
        String userId = TianShuAPI.getUserInfo().getUserID();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean canShow = false;
        // guide state: 2 within the first day after login, 1 when the guide page is pending, 0 otherwise
        int guideState;
        // The labeled block lets the first-login checks assign guideState and skip the later flag
        // checks. Every path assigns it, so it is definitely set after the block.
        checkGuide:
        {
            try {
                if (!AccountManager.getInstance(null).isVip() && !AccountManager.getInstance(null).isPremium()) {
                    if (!Util.isAnonymousUser(null)) {
                        long firstLoginTime = preferences.getLong("KEY_FIRST_LOGIN_TIME"
                                + TianShuAPI.getUserInfo().getUserID(), 0L);
                        // Example: login at time T and dismissal three hours later gives T +
                        // 86400000 - (T + 10800000) = 75600000 > 0, so guideState is 2. A stored
                        // value of 0 never passes the first test.
                        if (firstLoginTime > 0L && firstLoginTime + 86400000L - System.currentTimeMillis() > 0L) {
                            guideState = 2;
                            break checkGuide;
                        }
                        // With no stored login time (0), the time test always holds, so only
                        // NEED_SHOW_GUIDE_PAGE decides this case.
                        if (System.currentTimeMillis() > 86400000L + firstLoginTime
                                && preferences.getBoolean("NEED_SHOW_GUIDE_PAGE", false)) {
                            guideState = 1;
                            break checkGuide;
                        }
                    }
                    // Anonymous users come straight here. So do signed-in users not matched above.
                    // The launch-count case needs exactly 2 launches.
                    if (preferences.getBoolean("IS_UPGRADE_USER", false)
                            && preferences.getBoolean("NEED_SHOW_GUIDE_PAGE", false)) {
                        guideState = 1;
                    } else if (preferences.getInt("KEY_LAUNCH_TIMES", 0) == 2
                            && preferences.getBoolean("NEED_SHOW_GUIDE_PAGE", false)) {
                        guideState = 1;
                    } else {
                        guideState = 0;
                    }
                } else {
                    guideState = 0;
                }
            } catch (Exception e) {
                AppLog.e("VipDiscountHelper", e.toString());
                guideState = 0;
            }
        }
        if (guideState == 0 && !Util.isAnonymousUser(null) && !AccountManager.getInstance(null).isVip()
                && !AccountManager.getInstance(null).isPremium()) {
            String currentUserId = TianShuAPI.getUserInfo().getUserID();
            long lastFeatureDialogHitTime = MMKV.h().d(0L, currentUserId + "KEY_FUNCTION_DIALOG_DISMISS_HIT_TIME");
            long intervalTime = System.currentTimeMillis() - lastFeatureDialogHitTime;
            // 5 within 6 hours, 4 within 30 days, 2 on the third counted dismissal, 0 otherwise
            int showState;
            // An interval of exactly 21600000 ms matches neither this test nor the next one, so it
            // falls through to the count check. Example: 10 hours is 36000000 ms, which lands in
            // the 30-day branch as state 4.
            if (intervalTime < 21600000L) {
                showState = 5;
            } else if (intervalTime > 21600000L && intervalTime < 2592000000L) {
                MMKV.h().i(0, currentUserId + "KEY_FUNCTION_DIALOG_DISMISS_HIT");
                showState = 4;
            } else if (MMKV.h().c(0, currentUserId + "KEY_FUNCTION_DIALOG_DISMISS_HIT") + 1 == 3) {
                MMKV.h().j(System.currentTimeMillis(), f.a(currentUserId, "KEY_FUNCTION_DIALOG_DISMISS_HIT_TIME"));
                MMKV.h().i(0, currentUserId + "KEY_FUNCTION_DIALOG_DISMISS_HIT");
                showState = 2;
            } else {
                showState = DEFAULT_STATE;
            }
            if (showState == DEFAULT_STATE) {
                // hitCount is keyed with userId, taken at the start of the method, while the
                // branches above use currentUserId. Both come from
                // TianShuAPI.getUserInfo().getUserID().
                int hitCount = MMKV.h().c(0, userId + "KEY_FUNCTION_DIALOG_DISMISS_HIT");
                hitCount++;
                MMKV.h().i(hitCount, userId + "KEY_FUNCTION_DIALOG_DISMISS_HIT");
            }
            canShow = showState == 2;
        }
        if (canShow) {
            // The trace event is logged before the alert dialog is built.
            LogAgent.trace("CCCardHolder", "show_syc_limited_time_offer", null);
            AlertDialog.Builder builder = new AlertDialog.Builder(null);
            throw null;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(CCOperationPlatformConfigData data) {
        // The label only changes when showMsgView is true. A later event that does carry
        // open_screen_config leaves the earlier text in place.
        showMsgView = data == null || data.open_screen_config == null;
        if (showMsgView) {
            tryFreeView.setText(R.string.cci_msg_view);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_function);
        // 是否展示消息类型
        GreyGuideSwitch.getInstance();
        showMsgView = false;
        // The window is stretched to full size and the sheet is forced to STATE_EXPANDED so the
        // dialog opens fully instead of at peek height. Exceptions here, including any from
        // initViews, are only logged.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        try {
            BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) findViewById(com.google.android.material.R.id.design_bottom_sheet));
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            initViews();
        }catch (Exception e) {
            e.printStackTrace();
            AppLog.e("VipFunctionDialog", e.toString());
        }
    }
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        GreyGuideSwitch.getInstance();
        showMsgView = false;
        // Registered on attach and unregistered in onDetachedFromWindow, so config events arrive
        // only while the dialog is on screen. The pairing keeps the registrations balanced.
        EventBus.getDefault().register(this);
        if (showMsgView) {
            tryFreeView.setText(R.string.cci_msg_view);
        }
    }
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    protected VipFunctionDialog() {
        super(null);
    }
}
