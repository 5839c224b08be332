/*
 * Shows a full-screen bottom-sheet dialog that pages through VIP privilege cards and offers a
 * try-free or view action. onCreate inflates the layout, forces the sheet to the expanded state
 * and calls initViews, which builds one indicator dot per page and wires the pager and click
 * targets. When the window is attached, the VIP flag is read from VipAccountManager and the dialog
 * registers with EventBus. Platform-config events posted while it is attached recompute that flag.
 * The flag decides the button label and whether a click opens the upgrade web page or the native
 * Google Pay screen.
 */
package com.pelrofen.advancedaccount;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.camcard.main.data.CCOperationPlatformConfigData;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * VIP新引导页
 */
public class VipGuideDialog extends BottomSheetDialog implements View.OnClickListener {

    private static final String TAG = VipGuideDialog.class.getSimpleName();

    private Activity activity;
    private ViewPager viewPager;
    private ImageView cancelButton;
    private TextView privilegeText;
    private TextView noThanksText;
    private TextView tryFreeText;
    private RelativeLayout tryFreeLayout;

    // icon资源
    private int[] privilegeIcons = new int[]{
            R.drawable.vip_privilege_1,
            R.drawable.vip_privilege_2,
            R.drawable.vip_privilege_3};

    // 文案
    private int[] privilegeTexts = new int[]{
            R.string.cc_base_5_7_privilege_export_excel,
            R.string.cc_base_5_7_vip_guide_privilege_1,
            R.string.cc_base_5_7_vip_guide_privilege_3};

    // 页面数
    private int pageCount = privilegeIcons.length;

    LinearLayout indicatorLayout;
    /**
     * Position of the currently highlighted dot; onPageSelected needs the old value to shrink that
     * dot back before it highlights the new one.
     */
    int currentIndex = 0;

    /**
     * Holds one dot per page, in page order, so a pager position can be used directly as an index
     * here.
     */
    private List<View> indicatorViews = new ArrayList<>();
    /**
     * Picks the channel label sent with try-free actions: false gives "ch_guidetryfree" and true
     * gives "ch_clicktryfree".
     */
    private boolean fromGuide = false;
    // 是否vip
    private boolean isVip = false;


    public VipGuideDialog(@NonNull Activity activity, boolean fromGuide) {
        super(activity, R.style.AppBottomSheetDialogThemeDefault);
        this.activity = activity;
        this.fromGuide = fromGuide;
    }

    /**
     * Runs on the main thread because it sets text on a view. A null config, or one without
     * open_screen_config, sets the flag to true and shows the view label; otherwise the try-free
     * label is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(CCOperationPlatformConfigData configData) {
        if (configData == null || configData.open_screen_config == null) {
            isVip = true;
        } else {
            isVip = false;
        }
        tryFreeText.setText(isVip ? R.string.c_msg_view : R.string.cc_base_5_7_vip_guide_try_free);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Dialog.show runs onCreate before the window is attached, so tryFreeText has already been
        // looked up by initViews when this label is set.
        isVip = VipAccountManager.getInstance(activity).isVip();
        // Registration is paired with unregister in onDetachedFromWindow, so events reach the
        // dialog only while its window is attached.
        EventBus.getDefault().register(this);
        tryFreeText.setText(isVip ? R.string.c_msg_view : R.string.cc_base_5_7_vip_guide_try_free);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.iv_vip_guide_cancel || viewID == R.id.tv_no_thank) {
            // Both dismiss targets share one event; the action name records which one was tapped.
            LogAgent.action("CCTipsGuideTryFree", viewID == R.id.iv_vip_guide_cancel ? "click_close" : "click_no_thanks", null);
            dismiss();
        } else if (viewID == R.id.tv_privilege) {
            LogAgent.action("CCTipsGuideTryFree", "click_more_privileges",
                    LogAgent.json().add("from", "guide_privileges").get());
            // The dialog stays open here, so the user returns to it after leaving the privileges
            // page.
            WebViewActivity.startWithMoreMenu(activity, AppUrls.getUrl(activity, "guide_privileges"), false);
        } else if (viewID == R.id.rl_vip_try_free) {
            // A VIP user is sent to the upgrade web page. Anyone else gets the native purchase
            // screen built from the application's purchase info. Both paths close the dialog
            // afterwards.
            if (isVip) {
                WebViewActivity.start(activity, AppUrls.getUpgradeVipUrl(activity, !fromGuide ? "ch_guidetryfree" : "ch_clicktryfree"));
            } else {
                LogAgent.action("CCTipsGuideTryFree", "click_nonvip_try_free", LogAgent.json().add("from", !fromGuide ? "ch_guidetryfree" : "ch_clicktryfree").get());
                GooglePayActivity.startNativeGooglePay(activity, ((BcrApplication) BcrApplication.getAppInstance()).getPurchaseInfo(), true);
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_guide);
        LogAgent.pageView("CCTipsGuideTryFree", null);
        // Setting the window to MATCH_PARENT in both directions, together with the expanded state
        // below, lets the sheet cover the whole screen without a drag.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        try {
            // 直接设置状态，直接达到全屏效果
            final FrameLayout bottomSheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            // initViews runs inside the try, so a lookup or setup failure is only logged and the
            // dialog still shows.
            initViews();
        } catch (Exception exp) {
            exp.printStackTrace();
            Util.error(TAG, exp.toString());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        viewPager = findViewById(R.id.vp_vip_banner);
        cancelButton = findViewById(R.id.iv_vip_guide_cancel);
        indicatorLayout = findViewById(R.id.ll_vip_indicator);
        privilegeText = findViewById(R.id.tv_privilege);
        cancelButton = findViewById(R.id.iv_vip_guide_cancel);
        noThanksText = findViewById(R.id.tv_no_thank);
        tryFreeText = findViewById(R.id.tv_vip_try_free);
        tryFreeLayout = findViewById(R.id.rl_vip_try_free);

        // Clearing the container first means it holds exactly pageCount dots, which keeps child
        // positions aligned with indicatorViews.
        indicatorLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            View dotView = new View(activity);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    Util.dip2px(activity, 7.0F),
                    Util.dip2px(activity, 7.0F));
            // These margins are raw pixels, whereas the dot size above is converted from 7 dp.
            params.setMargins(4, 0, 4, 0);
            dotView.setLayoutParams(params);
            dotView.setBackgroundResource(R.drawable.shape_gray_circle);
            indicatorViews.add(dotView);
            indicatorLayout.addView(dotView);
        }

        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 重置以前的indicator
                updateIndicator(currentIndex, false);
                // 位置变化
                currentIndex = position;
                // 改变indicator
                updateIndicator(currentIndex, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The pager opens on page 0 without firing onPageSelected, so the first dot is highlighted
        // by hand to match currentIndex.
        updateIndicator(0, true);
        View[] views = new View[]{noThanksText, privilegeText, tryFreeLayout, cancelButton};
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 更新指示器
     */
    final void updateIndicator(int index, boolean isSelected) {
        // A selected dot is widened to 18 dp and given the blue shape; a deselected one goes back
        // to 7 dp and the gray circle. The index must lie in 0..pageCount-1, and the dots must
        // already exist from initViews.
        ViewGroup.LayoutParams params = indicatorViews.get(index).getLayoutParams();
        if (isSelected) {
            // 改变选中的指示器
            params.width = Util.dip2px(activity, 18.0F);
            indicatorViews.get(index).setLayoutParams(params);
            // 选中的指示器的颜色
            indicatorViews.get(index).setBackgroundResource(R.drawable.shape_rect_blue_button);
        } else {
            // 重置以前的指示器
            params.width = Util.dip2px(activity, 7.0F);
            indicatorViews.get(index).setLayoutParams(params);
            indicatorViews.get(index).setBackgroundResource(R.drawable.shape_gray_circle);
        }
    }

    /**
     * 介绍，滑动viewPager
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The icon and text arrays must stay the same length, because pageCount comes from the
            // icon array and instantiateItem indexes both arrays by position.
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // The inflated page view is itself the key object returned by instantiateItem, so an
            // identity check is enough.
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is inflated fresh for its position, filled with the matching icon and
            // text, and added to the container; destroyItem removes it again.
            View pagerView = View.inflate(activity, R.layout.view_vip_guide_pager, null);
            ImageView imageView = pagerView.findViewById(R.id.iv_guide_pager);
            imageView.setImageResource(privilegeIcons[position]);
            TextView textView = pagerView.findViewById(R.id.tv_guide_pager);
            textView.setText(privilegeTexts[position]);
            container.addView(pagerView);
            return pagerView;
        }
    }
}
