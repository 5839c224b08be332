/*
 * Builds the home tools area: a list of tool items, split into pages of four in a ViewPager, with
 * one IndicatorView per page when there is more than one page. The team item is added only when
 * AppVersionUtil reports teams as enabled. ToolPageChangeListener receives this fragment, and
 * updateIndicator moves the selection among the indicators.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.entity.ToolGroup;
import com.pelrofen.camcard.entity.ToolItem;
import com.pelrofen.camcard.mycard.view.IndicatorView;

import java.util.ArrayList;

import common.AppVersionUtil;
import guide.GreyGuideSwitch;

public class HomeFunctionFragment extends Fragment {
    private ViewPager toolPager;
    private View rootView;
    private LinearLayout indicatorLayout;
    private ArrayList<IndicatorView> indicators = new ArrayList<>();

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_function, container, false);
        toolPager = rootView.findViewById(R.id.vp_tools_row);
        indicatorLayout = rootView.findViewById(R.id.ll_indicator);
        ImageView vipEnter = rootView.findViewById(R.id.vip_enter);
        // Clearing first keeps indicators from piling up when the view is rebuilt while the
        // fragment and its indicators list survive.
        indicatorLayout.removeAllViews();
        indicators.clear();
        ArrayList<ToolItem> rowData = new ArrayList<>();
        rowData.add(new ToolItem(R.drawable.svg_tool_card_sync, R.string.cc_base_6_10_card_sync, 0));
        rowData.add(new ToolItem(R.drawable.svg_tool_card_export, R.string.cc_base_6_10_card_export));
        rowData.add(new ToolItem(R.drawable.svg_tool_email_sign, R.string.cc_base_6_10_mail_sign));
        if (AppVersionUtil.isTeamEnabled(getContext())) {
            rowData.add(new ToolItem(R.drawable.svg_tool_team, R.string.cc_base_5_6_team_work_title));
        }
        rowData.add(new ToolItem(R.drawable.svg_home_tool_business_search, R.string.cc_662_corporate_search));
        rowData.add(new ToolItem(R.drawable.svg_tool_dashboard, R.string.cc_base_6_10_dashboard));
        ArrayList<ToolGroup> toolData = new ArrayList<>();
        // 每页展示的item个数
        final int groupItemSize = 4;
        // The list always has 5 or 6 items, so the paging branch runs: 5 items give pages of 4 and
        // 1, 6 items give pages of 4 and 2, and each case gets two indicators.
        if (rowData.size() <= groupItemSize) {
            toolData.add(new ToolGroup(rowData));
        } else {
            for (int i = 0; i < rowData.size(); i += groupItemSize) {
                IndicatorView indicatorView = new IndicatorView(getActivity());
                indicators.add(indicatorView);
                // subList returns a view backed by rowData, so rowData must not be structurally
                // changed after this.
                toolData.add(new ToolGroup(rowData.subList(i, Math.min(rowData.size(), i + groupItemSize))));
            }
        }
        for (IndicatorView view : indicators) {
            indicatorLayout.addView(view);
        }
        // The first page starts selected.
        if (indicators.size() >= 1) {
            updateIndicator(0);
        }
        // The indicator row is hidden when the tools fit on a single page.
        if (indicators.isEmpty()) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
        }
        HomeToolsAdapter toolsAdapter = new HomeToolsAdapter(toolData, getActivity());
        toolPager.setAdapter(toolsAdapter);
        toolPager.addOnPageChangeListener(new ToolPageChangeListener(this));

        GreyGuideSwitch.getInstance();
        return rootView;
    }

    /**
     * Selects the indicator at index and deselects all others; an index outside the list leaves
     * none selected.
     */
    final void updateIndicator(int index) {
        for (int i = 0; i < indicators.size(); i++) {
            IndicatorView view = indicators.get(i);
            view.setSelect(i == index);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
