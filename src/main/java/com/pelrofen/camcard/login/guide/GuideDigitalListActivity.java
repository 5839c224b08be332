/*
 * Shows the onboarding step where the user picks a digital card template from a swipeable pager,
 * then stores the choice and opens GuideDigitalInfoActivity. onCreate wires the views, shows a
 * loading dialog and posts a LoginGuideEventHandler to MessageCenter. The activity's handler later
 * dismisses the dialog and either fills the pager from the templates array (message 111) or skips
 * the step (message 123). The adapter reads templates directly, so the array has to be filled
 * before message 111 arrives. Guide progress and the chosen style live in the LoginGuideCache
 * singleton, which the sign-in, continue and back paths update or read.
 */
package com.pelrofen.camcard.login.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.global.view.viewpager.ScaleRotatePagerTransformer;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.data.cardstyle.CardStyleListBean;
import com.pelrofen.camcard.login.LoginActivity;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.cardedit.CardStyleListActivity;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.view.IndicatorView;

import ui.progress.ProgressDialog2;
import logging.AppLog;
import executor.MessageCenter;

public class GuideDigitalListActivity extends GuideBaseActivity {

    /**
     * Used only as the log tag when opening MainActivity from onBackPressed throws.
     */
    static final String cardStyleListClassName = CardStyleListActivity.class.getCanonicalName();
    private ViewPager viewPager;
    private IndicatorView indicator;
    private TextView signInButton;
    private TextView nextButton;
    private TextView hintView;
    private ProgressDialog2 loadingDialog;
    String hintText = "";
    private CardStylePagerAdapter styleAdapter;
    /**
     * Starts as an empty array rather than null, so getCount and the indicator see zero items
     * until templates are supplied.
     */
    CardStyleListBean.Template[] templates = new CardStyleListBean.Template[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_guide_digital_list);
        LogAgent.pageView("CCGuideCreateDigitalCardOS", LogAgent.json()
                .add("islogin", Util.isNotLoggedIn(this) ? 0 : 1)
                .add("flow_path", LoginGuideCache.getInstance().isInCreateCardNewProcess ? "new" : "old")
                .get());
        initTopBar(0);
        loadingDialog = new ProgressDialog2.Builder(this).build();
        findViewById(R.id.rl_status_bar).setBackgroundColor(getResources().getColor(R.color.color_fafafa));
        viewPager = findViewById(R.id.vp_styles);
        indicator = (IndicatorView) findViewById(R.id.indicator);
        signInButton = findViewById(R.id.tv_sign_in);
        nextButton = findViewById(R.id.tv_next);
        hintView = findViewById(R.id.tv_hint);
        hintText = getString(R.string.cc_base_6_23_choose_template);
        styleAdapter = new CardStylePagerAdapter(this);

        // INVISIBLE rather than GONE keeps the sign-in row's space for logged-in users, so the
        // layout does not shift.
        findViewById(R.id.ll_sign_in).setVisibility(Util.isNotLoggedIn(this) ? View.VISIBLE : View.INVISIBLE);
        // applyDimension multiplies dp by screen density, so on a density of 3.0 this gives -90
        // px. A negative page margin pulls neighbouring cards in, so they peek in from the sides
        // of the current one.
        int offsetPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -30.0F, getResources().getDisplayMetrics()); // -30dp offset
        viewPager.setPageMargin(offsetPx);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                indicator.setPosition(i);
                LogAgent.action("CCGuideCreateDigitalCardOS", "click_slide_select_card_style", null);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogAgent.action("CCGuideCreateDigitalCardOS", "click_sing_in", null);
                GuideBaseActivity activity = GuideDigitalListActivity.this;
                Intent intent = new Intent(activity, LoginActivity.class);
                // Step 3 is saved before leaving, so the guide can pick up from this point after
                // login.
                LoginGuideCache.getInstance().encodeStep(3);
                intent.putExtra("LOGIN_WAY", 1);
                intent.putExtra("LoginAccountFragment.Login_from", 120);
                intent.putExtra("BACK_TO_GUIDE", true);
                activity.setResult(RESULT_CANCELED);
                // finishAffinity closes this activity and the guide activities under it in the
                // same task before LoginActivity starts. BACK_TO_GUIDE tells the login screen to
                // return to the guide.
                activity.finishAffinity();
                activity.startActivity(intent);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogAgent.action("CCGuideCreateDigitalCardOS", "click_continue", null);
                // The current page index maps straight onto templates, because the adapter's count
                // is templates.length. The chosen template is saved to the cache and step 1 is
                // recorded before the info screen opens.
                LoginGuideCache.getInstance().getGuideCardStyleData().setTemplate(templates[viewPager.getCurrentItem()]);
                LoginGuideCache.getInstance().encodeStyle();
                LoginGuideCache.getInstance().encodeStep(1);
                openDigitalInfo(GuideDigitalListActivity.this);
            }
        });
        // Keeps up to four pages on each side alive, so swiping between nearby cards does not
        // re-inflate them or reload their images.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPageTransformer(true, new ScaleRotatePagerTransformer(0));

        // The dialog stays up until the handler receives any message while the activity is still
        // alive.
        loadingDialog.showLoading();
        MessageCenter.getInstance().post(new LoginGuideEventHandler(this));

        // When the cache asks for auto-scroll on step 0, the info screen opens at once, on top of
        // this list.
        if (LoginGuideCache.getInstance().needAutoScroll(0)) {
            startActivity(new Intent(this, GuideDigitalInfoActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Static helper that takes the activity explicitly. Both the continue button and any other
     * caller open the info screen the same way.
     */
    static void openDigitalInfo(GuideDigitalListActivity activity) {
        Intent intent = new Intent(activity, GuideDigitalInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void confirmSkip() {
        super.confirmSkip();
        LogAgent.action("CCGuideCreateDigitalCardOS", "click_skip", null);
    }

    @Override
    public void onBackPressed() {
        LogAgent.action("CCGuideCreateDigitalCardOS", "click_back", null);
        super.onBackPressed();
        // In the new create-card flow, back does more than close this screen: it also opens
        // MainActivity, so the user does not fall out of the app. A failure to start it is only
        // logged, and finish still runs.
        if (LoginGuideCache.getInstance().isInCreateCardNewProcess) {
            try {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                AppLog.e(cardStyleListClassName, e.toString());
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Built with no Looper, so it is bound to the thread that constructs the activity, which is
     * the main thread. Its messages can therefore touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has finished are dropped, which avoids using
            // dismissed dialogs or dead views.
            if (!Util.isActivityFinished(GuideDigitalListActivity.this)) {
                loadingDialog.dismissLoading();
                switch (msg.what) {
                    case 111:
                        // templates are ready: show them in the pager
                        hintView.setText(hintText);
                        indicator.setCount(templates.length);
                        indicator.setPosition(0);
                        // The adapter is attached only here, after the indicator count is set, so
                        // the pager and indicator agree on templates.length. Until then the pager
                        // has no pages.
                        viewPager.setAdapter(styleAdapter);
                        break;
                    case 123:
                        confirmSkip();
                        break;
                }
            }
        }
    };

    /**
     * Each page's view is also its key object. instantiateItem returns the inflated view, and
     * isViewFromObject compares by identity.
     */
    final class CardStylePagerAdapter extends PagerAdapter {
        private Context context;

        public CardStylePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return templates.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View pagerView = View.inflate(context, R.layout.view_card_style_list, null);
            ImageView rriv_card_style = pagerView.findViewById(R.id.rriv_card_style);
            ImageView iv_vip_style = pagerView.findViewById(R.id.iv_vip_style);
            // If sizing or image loading throws, the page is still added, just without the image,
            // so the pager keeps one page per template.
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int screenWidth = point.x;
                ViewGroup.LayoutParams layoutParams = rriv_card_style.getLayoutParams();
                // Card width is 70% of the screen width in integer math. On a 1080 px screen, 1080
                // * 7 / 10 = 756 px.
                layoutParams.width = screenWidth * 7 / 10;

                rriv_card_style.setLayoutParams(layoutParams);
                // The VIP badge shows only for templates marked VIP-only, and is GONE otherwise,
                // so it takes no space.
                iv_vip_style.setVisibility(templates[position].isVipOnly() ? View.VISIBLE : View.GONE);

                Glide.with(GuideDigitalListActivity.this)
                        .load(templates[position].image_url)
                        .centerInside()
                        .into(rriv_card_style);
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.addView(pagerView);
            return pagerView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
