/*
 * A full-height bottom sheet that offers a trial and carries a ViewPager banner with an indicator
 * layout. onCreate logs the page view, stretches the window, expands the sheet and calls
 * initViews, which sets up the banner and its page listener. The showMsgView flag is driven by
 * CCOperationPlatformConfigData events received over EventBus while the sheet is attached. It sets
 * the try-free label text and decides what a tap on the try-free area does. onClick logs each
 * action, and it dismisses the sheet on close, on "no thanks" and after either try-free path.
 */
package com.pelrofen.advancedaccount.discount;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.main.data.CCOperationPlatformConfigData;
import com.pelrofen.logagent.LogAgent;

import trial.TryFreeHelper;

import kotlinx.coroutines.g0_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import logging.AppLog;

import config.GreyGuideSwitch;

public class VipGuideDialog extends BottomSheetDialog implements View.OnClickListener {
    private ViewPager bannerPager;
    private LinearLayout indicatorLayout;
    private TextView tryFreeView;
    /**
     * True when the latest config event had no data or no open_screen_config. Both the label text
     * and the try-free tap branch depend on it.
     */
    private boolean showMsgView;
    private void initViews() {
        bannerPager = findViewById(R.id.vp_vip_banner);
        ImageView cancelButton = findViewById(R.id.iv_vip_guide_cancel);
        indicatorLayout = findViewById(R.id.ll_vip_indicator);
        TextView privilegeView = findViewById(R.id.tv_privilege);
        ImageView imageView = findViewById(R.id.iv_vip_guide_cancel);
        TextView noThanksView = findViewById(R.id.tv_no_thank);
        tryFreeView = findViewById(R.id.tv_vip_try_free);
        RelativeLayout tryFreeLayout = findViewById(R.id.rl_vip_try_free);
        indicatorLayout.removeAllViews();
        VipBannerAdapter adapter = new VipBannerAdapter();
        bannerPager.setAdapter(adapter);
        // Only onPageSelected has logic; the scroll callbacks are left empty.
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            public void onPageScrollStateChanged(int state) {
            }
            public void onPageSelected(int position) {
                if (position != 0) {
                    throw null;
                }
            }
        });
        throw null;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(CCOperationPlatformConfigData data) {
        showMsgView = (data == null || data.open_screen_config == null);
        // Unlike VipFunctionDialog, both outcomes set the text, so the label follows every event.
        // Example: an event with a non-null open_screen_config gives showMsgView false and the
        // try-free string.
        tryFreeView.setText(showMsgView ? R.string.cci_msg_view : R.string.cc_base_5_7_vip_guide_try_free);
    }
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        GreyGuideSwitch.getInstance();
        showMsgView = false;
        // Registration here is paired with unregister in onDetachedFromWindow, so main-thread
        // events reach getMessage only while the sheet is attached.
        EventBus.getDefault().register(this);
        tryFreeView.setText(showMsgView ? R.string.cci_msg_view : R.string.cc_base_5_7_vip_guide_try_free);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_guide);
        LogAgent.pageView("CCTipsGuideTryFree");
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Exceptions in this block are logged and not rethrown, so onCreate returns normally even
        // if view setup fails.
        try {
            BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) findViewById(com.google.android.material.R.id.design_bottom_sheet));
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            initViews();
            throw null;
        }catch (Exception e) {
            e.printStackTrace();
            AppLog.e("VipGuideDialog", e.toString());
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_vip_guide_cancel || id == R.id.tv_no_thank) {
            LogAgent.action("CCTipsGuideTryFree", id == R.id.iv_vip_guide_cancel ? "click_close" : "click_no_thanks", null);
            dismiss();
        } else if (id == R.id.tv_privilege) {
            LogAgent.action("CCTipsGuideTryFree", "click_more_privileges", LogAgent.json().add("from", "guide_privileges").get());
            g0_2.c(null, "guide_privileges");
        } else if (id == R.id.rl_vip_try_free) {
            // In message mode the tap goes to g0_2.c with "ch_guidetryfree" and skips the
            // click_nonvip_try_free log. Otherwise the trial starts with the application's current
            // account.
            if (showMsgView) {
                g0_2.c(null, "ch_guidetryfree");
            } else {
                LogAgent.action("CCTipsGuideTryFree", "click_nonvip_try_free", LogAgent.json().add("from", "ch_guidetryfree").get());
                TryFreeHelper.startTryFree(null, ((BcrApplication) BcrApplication.getAppInstance()).getCurrentAccount(), true);
            }
            // Both try-free paths dismiss the sheet, while the privileges branch leaves it open.
            this.dismiss();
        }
    }

    protected VipGuideDialog() {
        super(null);
    }

}
