/*
 * Runs a membership guide screen with a five-page image banner above two mutually exclusive
 * purchase options, a paid plan and a free trial, plus static checks that decide from stored
 * counters whether the screen should appear. initViews binds the views and records the display in
 * MMKV. It then uses initProductConfig to fill the plan texts from either local string resources
 * or the remote operation config, and writes them to the text views. onClick swaps the selection,
 * the highlighted text and selectedProductId. The old-user check reads the same MMKV keys that
 * initViews writes, and productConfig, selectedProductId and useLocalProductConfig are inherited
 * from the base class.
 */
package com.pelrofen.camcard;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrofen.camcard.main.data.CCOperationPlatformConfigData;
import com.pelrofen.logagent.LogAgent;
import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.AppLog;
import grey.GreyGuideSwitch;
import display.DisplayUtil;

public class VipGuideNewStyleActivity extends VipGuideBaseActivity implements View.OnClickListener {
    private LinearLayout paySwitcher;
    private LinearLayout freeTrialSwitcher;
    private CheckBox payCheckBox;
    private CheckBox freeCheckBox;
    private TextView payEnableText;
    private TextView freeTrialEnableText;
    private TextView freeTrialHintText;

    private TextView productDescText;
    private ViewPager bannerPager;
    BannerPagerAdapter bannerAdapter;
    RelativeLayout vipRootLayout;
    int selectedPage = 0;
    int bannerIndex = 0;

    /**
     * 老用户弹窗策略
     */
    public static boolean shouldShowOldUserGuide() {
        // Returns true only while fewer than three showings are stored and either no show day
        // exists or more than 30 whole days have passed. For example, count 2 with a last day 31
        // days ago gives true, while count 3 gives false whatever the day.
        int maxTimes = 3;
        int minDays = 30;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date currentTime = new Date();
            String currentTimeStr = format.format(currentTime);
            // The stored value is a yyyyMMdd day string written by initViews on each display;
            // today is formatted the same way and both strings are parsed, so only calendar days
            // are compared, not times of day.
            String lastPopDay = MMKV.defaultMMKV().decodeString("KEY_VIP_GUIDE_OLD_USER_SHOW_TIMESTAMP");
            int showCount = MMKV.defaultMMKV().decodeInt("KEY_VIP_GUIDE_OLD_USER_SHOW_TIMES", 0);
            AppLog.i("VipGuideNewStyleActivity","showCount:" + showCount +"---lastPopDay:"+lastPopDay);
            if (showCount >= maxTimes) return false;
            if (TextUtils.isEmpty(lastPopDay)) return true;

            // Math.abs makes a stored day in the future count like one in the past. A malformed
            // stored string makes parse throw, which lands in the catch and yields false.
            long timeDiff = Math.abs(format.parse(currentTimeStr).getTime() - format.parse(lastPopDay).getTime());
            // convert truncates toward zero, and the test is strictly greater than, so a gap of
            // exactly 30 days gives false and 31 gives true.
            long daysDiff = TimeUnit.DAYS.convert(timeDiff, TimeUnit.MILLISECONDS);
            AppLog.i("VipGuideNewStyleActivity","daysDiff:" + daysDiff +"---timeDiff"+timeDiff);
            return daysDiff > minDays;
        }catch (Exception e){
            AppLog.e("VipGuideNewStyleActivity", e.toString());
        }
        return false;
    }

    /**
     * 新用户弹窗策略
     */
    public static boolean shouldShowNewUserGuide() {
        // Same day-gap rule as the old-user check, but with no show-count cap and its own date
        // key. An empty or absent day returns true, and any exception returns false.
        int minDays = 30;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date currentTime = new Date();
            String currentTimeStr = format.format(currentTime);
            String lastPopDay = MMKV.defaultMMKV().decodeString("KEY_VIP_GUIDE_NEW_USER_OLD_STYLE_SHOW_TIMESTAMP");
            AppLog.i("VipGuideNewStyleActivity","---lastPopDay:"+lastPopDay);
            if (TextUtils.isEmpty(lastPopDay)) return true;
            long timeDiff = Math.abs(format.parse(currentTimeStr).getTime() - format.parse(lastPopDay).getTime());
            long daysDiff = TimeUnit.DAYS.convert(timeDiff, TimeUnit.MILLISECONDS);
            AppLog.i("VipGuideNewStyleActivity","daysDiff:" + daysDiff +"---timeDiff"+timeDiff);
            return daysDiff > minDays;
        }catch (Exception e){
            AppLog.e("VipGuideNewStyleActivity", e.toString());
        }
        return false;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_vip_guide_new_style;
    }

    @Override
    protected final void initIndicators(int currentPosition) {
        super.initIndicators(currentPosition);
        // The base setup runs first, then the first dot is highlighted to match the pager's
        // initial page 0.
        setIndicatorSelected(0, true);
    }

    @Override
    protected final void initProductConfig() {
        // A fresh config object is built on each call; useLocalProductConfig must already be set,
        // which initViews does before calling this.
        productConfig = new PurchaseTextConfig();
        if (useLocalProductConfig) {
            // Local branch: product ids come from the application, keyed by the free-trial flag
            // and isNewUser, and every text comes from string resources.
            productConfig.payProductId = ((BcrApplication) getApplication()).getGuideProductId(false, isNewUser);
            productConfig.freeTrialProductId = ((BcrApplication) getApplication()).getGuideProductId(true, isNewUser);
            productConfig.freeTrialTitle = getString(R.string.cc_base_6_22_3_free_trial_enabled);
            productConfig.freeTrialHint = getString(R.string.cc_base_6_22_3_limited_offer);
            productConfig.payTitle = getString(R.string.cc_base_6_22_3_first_year_price);
            productConfig.freeTrialDesc = getString(R.string.cc_base_6_22_3_free_trial_offer);
            productConfig.payDesc = getString(R.string.cc_base_6_22_3_recurring_billing);
        } else {
            // Remote branch reads the first pay entry of each config, so each pay array must hold
            // at least one entry or this throws. operationConfig is non-null here because
            // initViews only turns the local flag off when it is non-null.
            productConfig.payProductId = operationConfig.open_screen_config_without_free_trial.pay[0].product_id;
            productConfig.freeTrialProductId = operationConfig.open_screen_config.pay[0].product_id;
            productConfig.freeTrialTitle = operationConfig.open_screen_config.product_title;
            productConfig.freeTrialHint = operationConfig.open_screen_config.extra_title;
            productConfig.payTitle = operationConfig.open_screen_config_without_free_trial.product_title;
            // Placeholders are filled by plain text replacement. For example, "then <$price> per
            // year" with price "9.99" becomes "then 9.99 per year"; the paid description also
            // fills <$price_follow>.
            productConfig.freeTrialDesc = operationConfig.open_screen_config.product_desc
                    .replace("<$price>", operationConfig.open_screen_config.pay[0].price);
            productConfig.payDesc = operationConfig.open_screen_config_without_free_trial.product_desc
                    .replace("<$price>", operationConfig.open_screen_config_without_free_trial.pay[0].price)
                    .replace("<$price_follow>", operationConfig.open_screen_config_without_free_trial.pay[0].price_follow);
        }
        // Free trial starts as the chosen product, matching the free-trial switcher being marked
        // selected in initViews.
        selectedProductId = productConfig.freeTrialProductId;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        if (GreyGuideSwitch.getInstance().isEnabled()) {
            // Remote config is used only when the grey switch is on, a config is present and its
            // guide_grey_config flag is not 1; every other case falls back to local resources.
            useLocalProductConfig = !(operationConfig == null || CCOperationPlatformConfigData.guide_grey_config == 1);
        } else {
            useLocalProductConfig = true;
        }
        vipRootLayout = findViewById(R.id.vip_root_layout);
        bannerPager = findViewById(R.id.vp_vip_banner_new_style);
        paySwitcher = findViewById(R.id.ll_pay_switcher_new_style);
        freeTrialSwitcher = findViewById(R.id.ll_free_trial_switcher_new_style);
        paySwitcher.setOnClickListener(this);
        freeTrialSwitcher.setOnClickListener(this);
        // The free-trial option starts selected, and onClick keeps the two switchers exclusive
        // from then on.
        freeTrialSwitcher.setSelected(true);

        payCheckBox = findViewById(R.id.round_checkBox_pay);
        freeCheckBox = findViewById(R.id.round_checkBox_free);
        skipView = findViewById(R.id.skip_view_new_style);
        productDescText = findViewById(R.id.tv_guide_product_desc_new_style);
        payEnableText = findViewById(R.id.tv_pay_enbale_new_style);
        freeTrialEnableText = findViewById(R.id.tv_free_trail_enbale_new_style);
        freeTrialHintText = findViewById(R.id.tv_free_trail_hint_new_style);

        // Five pages, each pairing a drawable with a title string; the indicator count below is
        // taken from this list.
        ArrayList<BannerItem> items = new ArrayList<>();
        items.add(new BannerItem(R.drawable.vip_guide_first_img, R.string.cc_base_6_20_guide_privilege_no_limit));
        items.add(new BannerItem(R.drawable.vip_guide_second_img, R.string.cc_base_6_20_guide_title_2));
        items.add(new BannerItem(R.drawable.vip_guide_third_img, R.string.cc_base_6_20_guide_title_4));
        items.add(new BannerItem(R.drawable.vip_guide_fourth_img, R.string.cc_base_6_22_3_backup_mobile_contact));
        items.add(new BannerItem(R.drawable.vip_guide_fifth_img, R.string.cc_base_6_20_guide_title_5));
        bannerAdapter = new BannerPagerAdapter(items);
        indicatorLayout = findViewById(R.id.ll_banner_indicator_new_style);
        bottomPanel = findViewById(R.id.vip_purchase_bottom_panel_dynamic_new_style);

        vipRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new BannerLayoutListener(this)
        );

        // Passes the page count, five, to the indicator setup.
        initIndicators(bannerAdapter.getCount());
        bannerPager.addOnPageChangeListener(new BannerPageChangeListener(this));

        bannerPager.setAdapter(bannerAdapter);
        if (!isNewUser) {
            // Only returning users bump the show counter that shouldShowOldUserGuide caps at
            // three. For example, a third display stores 3 and the next check returns false.
            int dayShowCount = MMKV.defaultMMKV().decodeInt("KEY_VIP_GUIDE_OLD_USER_SHOW_TIMES", 0);
            MMKV.defaultMMKV().encode("KEY_VIP_GUIDE_OLD_USER_SHOW_TIMES", dayShowCount + 1);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date currentTime = new Date();
        String currentTimeStr = format.format(currentTime);
        // Today's day string is stored for every user, new or returning, and is what the old-user
        // check later compares against.
        MMKV.defaultMMKV().encode("KEY_VIP_GUIDE_OLD_USER_SHOW_TIMESTAMP", currentTimeStr);

        // Must run after the useLocalProductConfig decision above and before the texts below are
        // read from productConfig.
        initProductConfig();
        freeTrialEnableText.setText(productConfig.freeTrialTitle);
        freeTrialHintText.setText(productConfig.freeTrialHint);
        payEnableText.setText(productConfig.payTitle);
        // Picks which plan description is shown first from the selection state of the free-trial
        // title text.
        if (freeTrialEnableText.isSelected()) {
            productDescText.setText(productConfig.freeTrialDesc);
        } else {
            productDescText.setText(productConfig.payDesc);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_pay_switcher_new_style) {
            // Both branches set the product id first, so the pid passed on below carries the newly
            // chosen id.
            selectedProductId=productConfig.payProductId;
            // The call below runs only when switching from the other option; tapping the option
            // that is already selected reapplies the same state and skips it.
            if(!paySwitcher.isSelected()){
                String mPageId=getPageId();
                androidx.databinding.a_2.c(LogAgent.json().add("pid",selectedProductId), "user_type", getUserType(),
                        mPageId, "click_switch_packages");
            }
            // 开通会员
            paySwitcher.setSelected(true);
            // Selection, bold weight, check marks and description are flipped together so the two
            // options never both look chosen.
            freeTrialSwitcher.setSelected(false);
            payEnableText.setTypeface(null, Typeface.BOLD);
            freeTrialEnableText.setTypeface(null, Typeface.NORMAL);
            payCheckBox.setChecked(true);
            freeCheckBox.setChecked(false);
            productDescText.setText(productConfig.payDesc);
        } else if (id == R.id.ll_free_trial_switcher_new_style) {
            selectedProductId=productConfig.freeTrialProductId;
            if(!freeTrialSwitcher.isSelected()){
                String mPageId=getPageId();
                androidx.databinding.a_2.c(LogAgent.json().add("pid",selectedProductId), "user_type", getUserType(),
                        mPageId, "click_switch_packages");
            }
            // 免费体验
            paySwitcher.setSelected(false);
            freeTrialSwitcher.setSelected(true);
            payEnableText.setTypeface(null, Typeface.NORMAL);
            freeTrialEnableText.setTypeface(null, Typeface.BOLD);
            payCheckBox.setChecked(false);
            freeCheckBox.setChecked(true);
            productDescText.setText(productConfig.freeTrialDesc);
        }
    }

    /**
     * Pages are inflated on demand from one item layout, and each gets the adapter's current title
     * top margin and bottom layer height.
     */
    final class BannerPagerAdapter extends PagerAdapter {

        private List<BannerItem> items;
        // 标题marginTop 默认16dp
        private int topMargin = DisplayUtil.dp2px(16f);
        /**
         * Height in pixels, converted from dp, given to each page's bottom layer; together with
         * topMargin it can be changed at runtime through the setters below.
         */
        private int bottomHeight = DisplayUtil.dp2px(100f);

        BannerPagerAdapter(ArrayList<BannerItem> items) {
            this.items = items;
        }

        /**
         * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager
         * rebuild every page so the new size takes effect.
         */
        public final void setTopMargin(int topMargin) {
            this.topMargin = topMargin;
            this.notifyDataSetChanged();
        }

        public final void setTopMarginAndHeight(int topMargin, int bottomHeight){
            this.topMargin= topMargin;
            this.bottomHeight = bottomHeight;
            this.notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        @NonNull
        public final Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching, then added to the container explicitly below, as
            // PagerAdapter expects.
            View itemLayout = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.vip_guide_item_new_style, container, false);
            ImageView imageView = itemLayout.findViewById(R.id.guide_img_new_style);
            View bottom_layer = itemLayout.findViewById(R.id.bottom_layer);
            // The cast requires the bottom layer's parent in the item layout to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams bottomLayerLayoutParams = (RelativeLayout.LayoutParams) bottom_layer.getLayoutParams();
            bottomLayerLayoutParams.height = bottomHeight;
            bottom_layer.setLayoutParams(bottomLayerLayoutParams);

            TextView textView = itemLayout.findViewById(R.id.guide_title_new_style);
            // The title's parent must supply margin layout params for this cast to succeed.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            lp.topMargin = topMargin;
            textView.setLayoutParams(lp);

            BannerItem item = this.items.get(position);
            imageView.setImageResource(item.getImageRes());
            textView.setText(item.getTitleRes());
            container.addView(itemLayout);
            // The page view itself is the key object, which isViewFromObject matches by identity
            // and destroyItem removes.
            return itemLayout;
        }

        @Override
        public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public final int getItemPosition(@NonNull Object object) {
            // Reporting every page as changed forces the pager to recreate pages after
            // notifyDataSetChanged instead of keeping ones built with stale margins.
            return POSITION_NONE;
        }

        @Override
        public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Holds the drawable and string resource ids for one banner page.
     */
    private final class BannerItem {
        private int imageRes;
        private int titleRes;

        BannerItem(int imageRes, int titleRes) {
            this.imageRes = imageRes;
            this.titleRes = titleRes;
        }

        final int getImageRes() {
            return this.imageRes;
        }

        final int getTitleRes() {
            return this.titleRes;
        }
    }
}
