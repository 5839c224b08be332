/*
 * Presents an activity that advertises premium privileges with a horizontal three-page banner and
 * a three-dot indicator, and offers a free trial. onCreate reads FROM_FREE, builds the dots and
 * routes four views to onClick. It then pairs the banner images with texts for VipBannerAdapter
 * and attaches a CardScaleHelper, which reports page changes to onPositionChanged.
 * onPositionChanged widens the dot of the new page and shrinks the old one through
 * updateIndicator, tracked by currentPage. onClick logs an action, then closes the activity, opens
 * the privileges web page, or starts a Google Pay purchase.
 */
package com.pelrofen.advancedaccount;

import com.pelrofen.BCRLite.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.advancedaccount.privilege.IntPair;
import com.pelrofen.advancedaccount.widget.CardScaleHelper;
import com.pelrofen.advancedaccount.widget.VipBannerAdapter;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.R.drawable;
import com.pelrofen.camcard.R.id;
import com.pelrofen.camcard.R.layout;
import com.pelrofen.camcard.R.string;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VipGuideActivity extends Activity
        implements CardScaleHelper.OnPositionChangedListener, View.OnClickListener {
    private VipBannerAdapter bannerAdapter;
    private RecyclerView bannerRecycler;
    private CardScaleHelper pagerHelper;
    private LinearLayout indicatorLayout;
    private ImageView cancelImage;
    private TextView noThanksText;
    private TextView privilegeText;
    private RelativeLayout tryFreeLayout;

    private int[] bannerImages = new int[]{
            R.drawable.vip_privilege_1,
            R.drawable.vip_privilege_2,
            R.drawable.vip_privilege_3
    };

    private int[] bannerTexts = new int[]{
            R.string.cc_base_5_7_vip_guide_privilege_banner_1,
            R.string.cc_base_5_7_vip_guide_privilege_banner_1,
            R.string.cc_base_5_7_vip_guide_privilege_banner_1
    };

    private List<View> indicatorViews = new ArrayList<>();

    /**
     * Index of the dot last made active. It must hold the old page when onPositionChanged shrinks it.
     */
    private int currentPage = 0;
    /**
     * Set from the FROM_FREE extra; it only changes the "from" value logged on the try-free click.
     */
    private boolean fromFree = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_vip_guide);
        LogAgent.pageView("CCTipsGuideTryFree", null);
        Intent intent = getIntent();
        if (intent != null) {
            fromFree = getIntent().getBooleanExtra("FROM_FREE", false);
        }
        indicatorLayout = findViewById(R.id.ll_vip_indicator);
        bannerRecycler = findViewById(R.id.rc_vip_banner);
        cancelImage = findViewById(R.id.iv_vip_guide_cancel);
        noThanksText = findViewById(R.id.tv_no_thank);
        privilegeText = findViewById(R.id.tv_privilege);
        tryFreeLayout = findViewById(R.id.rl_vip_try_free);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bannerRecycler.setLayoutManager(layoutManager);

        indicatorLayout.removeAllViews();
        // The count 3 must match the banner arrays and the helper's page count. updateIndicator
        // indexes indicatorViews by position, so a position of 3 or more would throw
        // IndexOutOfBoundsException.
        for (int i = 0; i < 3; i++) {
            View view = new View(this);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(Util.dip2px(this, 7.0F), Util.dip2px(this, 7.0F));
            // setMargins takes raw pixels, so the 4-pixel gaps do not scale with density the way
            // the 7dp size does.
            layoutParams.setMargins(4, 0, 4, 0);
            view.setLayoutParams(layoutParams);
            view.setBackgroundResource(R.drawable.shape_gray_circle);
            indicatorViews.add(view);
            indicatorLayout.addView(view);
        }

        // All four views go to onClick, which tells them apart by view id.
        for (View view : Arrays.asList(noThanksText, privilegeText, tryFreeLayout, cancelImage)) {
            view.setOnClickListener(this);
        }

        List<IntPair> bannerViews = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            bannerViews.add(new IntPair(bannerImages[i], bannerTexts[i]));
        }

        bannerAdapter = new VipBannerAdapter(bannerViews, this);
        bannerRecycler.setAdapter(bannerAdapter);

        pagerHelper = new CardScaleHelper(this);
        pagerHelper.attachTo(bannerRecycler, 3);

    }


    @Override
    public void onPositionChanged(int position) {
        // A repeated report of the same page does nothing. When moving from page 0 to 2, dot 2
        // widens to 18dp and turns blue, dot 0 shrinks back to a 7dp grey circle, and currentPage
        // becomes 2.
        if (position != currentPage) {
            updateIndicator(position, true);
            updateIndicator(currentPage, false);
            currentPage = position;
            indicatorLayout.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The close icon and "no thanks" both finish the activity; only the logged action name
        // differs.
        if (vId == R.id.iv_vip_guide_cancel || vId == R.id.tv_no_thank) {
            LogAgent.action("CCTipsGuideTryFree", vId == R.id.iv_vip_guide_cancel ? "click_close" : "click_no_thanks", null);
            finish();
        } else if (vId == R.id.tv_privilege) {
            LogAgent.action("CCTipsGuideTryFree", "click_more_privileges", null);
            WebViewActivity.startWithMoreMenu(this, AppUrls.getUrl(this, "guide_privileges"), false);
        } else if (vId == R.id.rl_vip_try_free) {
            // FROM_FREE true logs "ch_clicktryfree"; otherwise the value is "ch_guidetryfree".
            String paramString=fromFree?"ch_clicktryfree":"ch_guidetryfree";

            LogAgent.action("CCTipsGuideTryFree", "click_nonvip_try_free",LogAgent.json().add("from",paramString).get());
            // The activity is not finished here, so leaving the purchase screen returns to this
            // guide.
            GooglePayActivity.startNativeGooglePay(this, ((BcrApplication) getApplication()).getPurchaseInfo(), true);
        }
    }

    private void updateIndicator(int position, boolean active) {
        // The same LayoutParams object is changed and set back so the view lays out again at the
        // new width; the height stays at 7dp.
        ViewGroup.LayoutParams layoutParams = indicatorViews.get(position).getLayoutParams();
        if (active) {
            layoutParams.width = Util.dip2px(this, 18.0F);
            indicatorViews.get(position).setLayoutParams(layoutParams);
            indicatorViews.get(position).setBackgroundResource(R.drawable.shape_rect_blue_button);
        } else {
            layoutParams.width = Util.dip2px(this, 7.0F);
            indicatorViews.get(position).setLayoutParams(layoutParams);
            indicatorViews.get(position).setBackgroundResource(R.drawable.shape_gray_circle);
        }
    }
}
