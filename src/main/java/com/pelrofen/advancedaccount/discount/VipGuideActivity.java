/*
 * A full-screen guide that offers a trial, built around a horizontal RecyclerView banner of three
 * privilege pages with a row of dot indicators below it. onCreate reads the FROM_FREE extra,
 * builds three gray dots and the IntPair list for VipBannerAdapter, then attaches a VipSnapHelper
 * that takes the activity as its callback. selectPage marks the dot for a new page index by
 * widening and recoloring it. onClick sends the four tappable views by id either to closing, to
 * the privileges entry or to TryFreeHelper.startTryFree, logging each under the CCTipsGuideTryFree
 * page.
 */
package com.pelrofen.advancedaccount.discount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.advancedaccount.widget.VipBannerAdapter;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.R;
import com.pelrofen.logagent.LogAgent;

import display.DisplayUtil;

import trial.TryFreeHelper;

import com.pelrofen.advancedaccount.privilege.IntPair;

import java.util.ArrayList;

import pager.VipSnapHelper;

import kotlinx.coroutines.g0_2;

public class VipGuideActivity extends FragmentActivity implements View.OnClickListener, VipSnapHelper.Callback {
    private RecyclerView bannerList;
    private LinearLayout indicatorLayout;
    private ImageView cancelButton;
    private TextView noThanksView;
    private TextView privilegeView;
    private RelativeLayout tryFreeLayout;


    /**
     * Paired by index with privilegeTexts in onCreate. Both arrays need at least three entries
     * because that loop runs to 3.
     */
    private int[] privilegeImages = new int[]{R.drawable.vip_privilege_1, R.drawable.vip_privilege_2, R.drawable.vip_privilege_3};
    private int[] privilegeTexts = new int[]{R.string.cc_base_5_7_vip_guide_privilege_banner_1, R.string.cc_base_5_7_vip_guide_privilege_banner_1, R.string.cc_base_5_7_vip_guide_privilege_banner_1};
    private ArrayList<View> indicatorViews = new ArrayList<>();

    /**
     * Index of the dot currently marked. It starts at 0, and selectPage acts only when given a
     * different index.
     */
    private int currentIndex = 0;
    private VipSnapHelper snapHelper;
    private boolean fromFree = false;

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_vip_guide);
        LogAgent.pageView("CCTipsGuideTryFree");
        Intent intent = getIntent();
        if (intent != null) {
            // Decides the "from" value logged on try-free taps: true gives "ch_clicktryfree", and
            // a missing intent or extra gives "ch_guidetryfree".
            fromFree = getIntent().getBooleanExtra("FROM_FREE", false);
        }
        indicatorLayout = findViewById(R.id.ll_vip_indicator);
        bannerList = findViewById(R.id.rc_vip_banner);
        cancelButton = findViewById(R.id.iv_vip_guide_cancel);
        noThanksView = findViewById(R.id.tv_no_thank);
        privilegeView = findViewById(R.id.tv_privilege);
        tryFreeLayout = findViewById(R.id.rl_vip_try_free);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        bannerList.setLayoutManager(layoutManager);

        indicatorLayout.removeAllViews();
        for (int i = 0; i < 3; i++) {
            View view = new View(this);
            // Each dot starts as a 7 dp square. setMargins takes raw pixels, so the 4 px
            // horizontal gaps do not scale with density.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(DisplayUtil.dp(this, 7), DisplayUtil.dp(this, 7));
            params.setMargins(4, 0, 4, 0);
            view.setLayoutParams(params);

            view.setBackgroundResource(R.drawable.shape_gray_circle);
            indicatorViews.add(view);
            indicatorLayout.addView(view);
        }
        // All four views share this activity as their click listener, and onClick tells them apart
        // by view id.
        View[] views = new View[]{noThanksView, privilegeView, tryFreeLayout, cancelButton};
        for (int i = 0; i < 4; i++) {
            views[i].setOnClickListener(this);
        }

        ArrayList<IntPair> banner = new ArrayList();
        for (int i = 0; i < 3; i++) {
            banner.add(new IntPair(privilegeImages[i], privilegeTexts[i]));
        }
        VipBannerAdapter adapter = new VipBannerAdapter(banner);
        bannerList.setAdapter(adapter);
        // init is called before attachToRecyclerView, and the helper holds this activity as its
        // callback.
        snapHelper = new VipSnapHelper(this);
        snapHelper.init();
        snapHelper.attachToRecyclerView(bannerList);
    }

    /**
     * The new dot is updated first so that currentIndex still names the old dot for the second
     * call. Example: moving from 0 to 2 widens dot 2 to 18 dp in blue, shrinks dot 0 to 7 dp in
     * gray, then stores 2. Indexes outside 0 to 2 make indicatorViews.get throw.
     */
    public final void selectPage(int index) {
        if (index != this.currentIndex) {
            this.updateIndicator(index, true);
            this.updateIndicator(currentIndex, false);
            currentIndex = index;
            indicatorLayout.invalidate();
        }
    }

    private void updateIndicator(int index, boolean select) {
        // The dot's existing LayoutParams are reused, so the height and margins from onCreate
        // stay. setLayoutParams is called again so the width change takes effect.
        ViewGroup.LayoutParams params = indicatorViews.get(index).getLayoutParams();
        if (select) {
            params.width = DisplayUtil.dp(this, 18);
            indicatorViews.get(index).setLayoutParams(params);
            indicatorViews.get(index).setBackgroundResource(R.drawable.shape_rect_blue_button);
        } else {
            params.width = DisplayUtil.dp(this, 7);
            indicatorViews.get(index).setLayoutParams(params);
            indicatorViews.get(index).setBackgroundResource(R.drawable.shape_gray_circle);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_vip_guide_cancel || id == R.id.tv_no_thank) {
            // Close and "no thanks" behave the same and differ only in the logged action name.
            LogAgent.action("CCTipsGuideTryFree", id == R.id.iv_vip_guide_cancel ? "click_close" : "click_no_thanks", null);
            finish();
        } else if (id == R.id.tv_privilege) {
            LogAgent.action("CCTipsGuideTryFree", "click_more_privileges", null);
            g0_2.c(this, "guide_privileges");
        } else if (id == R.id.rl_vip_try_free) {
            LogAgent.action("CCTipsGuideTryFree", "click_nonvip_try_free", LogAgent.json().add("from", fromFree ? "ch_clicktryfree" : "ch_guidetryfree").get());
            TryFreeHelper.startTryFree(this, ((BcrApplication) getApplication()).getCurrentAccount(), true);
        }
    }
}
