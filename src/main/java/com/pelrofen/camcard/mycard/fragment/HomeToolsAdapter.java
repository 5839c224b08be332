/*
 * Feeds a ViewPager where each page is one row of four tool cells built from a ToolGroup.
 * instantiateItem inflates the row, fills equal-width cells from the group's tools, pads the rest
 * with blank cells, and attaches a ToolRowClickListener keyed by each tool's title resource id. A
 * click dispatches on that id to open screens, web pages or a confirmation dialog. Dialogs use the
 * host fragment's child FragmentManager when one is set, otherwise the activity's. The sync
 * reminder dot depends on two flags: one stored in MMKV and one held for the whole process on
 * MainActivity.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexport.CardExportActivity;
import com.pelrofen.camcard.entity.ToolGroup;
import com.pelrofen.camcard.entity.ToolItem;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.insight.InsightActivity;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.main.fragments.PeopleFragment;
import com.pelrofen.camcard.main.interfaces.BaseCardHolderFragment;
import com.pelrofen.camcard.teamwork.TeamListActivity;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.webview.WebViewActivity;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import logging.AppLog;

public class HomeToolsAdapter extends PagerAdapter {

    /**
     * Used as the error-log tag and as the prefix of the tags of the dialog fragments shown from
     * clicks.
     */
    private static final String TAG = "com.pelrofen.camcard.mycard.fragment.HomeToolsAdapter";

    private Activity activity;
    private List<ToolGroup> items = new ArrayList<>();
    /**
     * Optional host fragment. When non-null it supplies the FragmentManager for dialogs, and the
     * export action casts it to PeopleFragment. The constructor sets it to null.
     */
    private Fragment fragment;

    /**
     * Keeps a reference to the caller's list, so later changes must be followed by
     * notifyDataSetChanged. The raw list's elements must be ToolGroup, because they are only cast
     * when pages are built.
     */
    public HomeToolsAdapter(ArrayList items, FragmentActivity activity) {
        this.items = items;
        this.activity = activity;
        this.fragment = null;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the inflated row itself as the page key, so an identity
        // comparison is enough.
        return view == o;
    }

    @NonNull
    @Override
    public final Object instantiateItem(@NonNull ViewGroup parent, int position) {
        // Inflated without a parent and then added by hand, so the layout_* attributes on the
        // row's root are not applied from the parent.
        View view = View.inflate(activity, R.layout.view_home_tools_row, null);
        parent.addView(view);
        LinearLayout root = (LinearLayout) view.findViewById(R.id.root);

        // Read outside the try, so a bad position or an element that is not a ToolGroup throws
        // instead of being logged.
        ToolGroup toolGroup = items.get(position);

        try {
            if (toolGroup.getTools() != null && !toolGroup.getTools().isEmpty()) {
                // Width 0 with weight 1 gives each of the four cells an equal share of the row
                // width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);

                // 每行固定 4 格，不足的用空 TextView 占位
                int indexL = 0, indexR = toolGroup.getTools().size();
                // Example: with 3 tools, indexL runs 0 to 2 for the first three cells and equals
                // indexR for the fourth, which stays blank. With 6 tools only the first four are
                // shown.
                for (int i = 0; i < 4; i++) {
                    if (indexL >= indexR) {
                        TextView tv = new TextView(activity);
                        tv.setLayoutParams(params);
                        root.addView(tv);
                    } else {
                        View itemView = View.inflate(activity, R.layout.item_home_tools, null);
                        ImageView iv_dot = itemView.findViewById(R.id.iv_dot);

                        ToolItem item = toolGroup.getTools().get(indexL);
                        // The dot shows only when the stored flag is false and no row in this
                        // process has shown it yet; both flags are then set, so it appears once.
                        // Items without showSyncReminder keep the layout's default dot visibility.
                        if (item.showSyncReminder) {
                            MMKV mmkv = MMKV.defaultMMKV();
                            boolean bValue = mmkv.decodeBool("KEY_CARD_SYNC_REMINDER", false);
                            if (!bValue && !MainActivity.syncReminderShown) {
                                MainActivity.syncReminderShown = true;
                                iv_dot.setVisibility(View.VISIBLE);
                                mmkv.encode("KEY_CARD_SYNC_REMINDER", true);
                            } else {
                                iv_dot.setVisibility(View.GONE);
                            }
                        }

                        ImageView icon = (ImageView) itemView.findViewById(R.id.tools_icon);
                        TextView title = (TextView) itemView.findViewById(R.id.tools_title);
                        icon.setImageResource(toolGroup.getTools().get(indexL).iconRes);
                        title.setText(toolGroup.getTools().get(indexL).titleRes);
                        // The listener is keyed only by the title resource id, so two tools with
                        // the same title behave identically.
                        itemView.setOnClickListener(new ToolRowClickListener(toolGroup.getTools().get(indexL).titleRes));
                        itemView.setLayoutParams(params);
                        root.addView(itemView);
                        indexL++;
                    }
                }
            }
        } catch (Exception e) {
            // A failure while filling is logged, and the partly filled row is still returned and
            // stays attached to the pager.
            AppLog.error(TAG, e.toString());
        }
        return view;
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object item) {
        ((ViewPager) container).removeView((View) item);
    }

    /**
     * The cast holds because the constructor only accepts a FragmentActivity.
     */
    private FragmentManager getDialogFragmentManager() {
        if (fragment != null) {
            return fragment.getChildFragmentManager();
        }
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    /**
     * Handles a click on one tool cell by comparing the stored title string id against the known
     * tools. An id that matches none of them does nothing.
     */
    public final class ToolRowClickListener implements View.OnClickListener {

        private int titleId;

        public ToolRowClickListener(int titleId) {
            this.titleId = titleId;
        }

        @Override
        public final void onClick(View view) {
            // Hides the reminder dot on the clicked cell, logs the click and opens
            // CardExportActivity.
            if (titleId == R.string.cc_base_6_10_card_sync) {
                MMKV mmkv = MMKV.defaultMMKV();
                mmkv.i(0x1, "KEY_CARD_SYNC_REMINDER");
                ImageView iv_dot = view.findViewById(R.id.iv_dot);
                iv_dot.setVisibility(View.GONE);
                LogAgent.action("OS_CH", "click_card_sync", null);
                Intent intent = new Intent(activity, CardExportActivity.class);
                activity.startActivity(intent);
            } else if (titleId == R.string.cc_base_6_10_card_export) {
                LogAgent.action("OS_CH", "click_card_export", null);
                // Export needs the host fragment, which is cast to PeopleFragment. Without a
                // fragment the click is only logged.
                if (fragment != null) {
                    BaseCardHolderFragment.exportSource = BaseCardHolderFragment.ExportSource.MAIN_CARD_EXPORT.getCode();
                    ((PeopleFragment) fragment).startCardExport();
                }
            } else if (titleId == R.string.cc_base_6_10_mail_sign) {
                LogAgent.action("OS_CH", "click_mail_sign", null);
                // Without a network connection a toast is shown and no dialog opens.
                if (Util.isNetworkAvailable(activity)) {
                    // onConfirm opens the URL returned by the call below in a web view, and
                    // onCancel does nothing.
                    PreOperationDialogFragment fragment = PreOperationDialogFragment.newInstance(
                            new PreOperationDialogFragment.ResultListener() {
                        @Override
                        public final void onConfirm() {
                            String url = com.google.firebase.b.m();
                            WebViewActivity.openUrl(activity, url, false);
                        }

                        @Override
                        public final void onCancel() {
                        }
                    });
                    fragment.setFromType(7);
                    fragment.setAutoLoadMyCard(true);
                    fragment.setOnlyNeedLogin(true);
                    // The tag suffix here differs from the dashboard dialog's tag, which adds an
                    // underscore.
                    fragment.show(HomeToolsAdapter.this.getDialogFragmentManager(), TAG + "PreOperationDialogFragment");
                } else {
                    Toast.makeText(activity, activity.getResources().
                            getString(R.string.c_global_toast_network_error), Toast.LENGTH_SHORT).show();
                }

            } else {
                if (titleId == R.string.cc_base_6_10_dashboard) {
                    LogAgent.action("OS_CH", "click_insight", null);
                    // Same dialog pattern as mail signing, but with source type 9 and the title id
                    // as the action id. onConfirm starts InsightActivity through the outer
                    // adapter's activity. There is no network check on this path.
                    PreOperationDialogFragment fragment = PreOperationDialogFragment.newInstance(
                            new PreOperationDialogFragment.ResultListener() {
                        @Override
                        public final void onConfirm() {
                            Intent intent = new Intent(getOuterAdapter().activity, InsightActivity.class);
                            getOuterAdapter().activity.startActivity(intent);
                        }

                        @Override
                        public final void onCancel() {
                        }
                    });
                    final Bundle args = new Bundle();
                    args.putBoolean("EXTRA_ACTION_INTERCEPT_BY_LISTENER", true);
                    fragment.setFromType(9);
                    fragment.setOnlyNeedLogin(true);
                    fragment.setActionId(titleId);
                    // A failure to show the dialog is printed and swallowed, so the click then has
                    // no visible effect.
                    try {
                        fragment.show(HomeToolsAdapter.this.getDialogFragmentManager(), TAG + "_PreOperationDialogFragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Team work opens TeamListActivity and logs no click event.
                    if (titleId == R.string.cc_base_5_6_team_work_title) {
                        Intent intent = new Intent(activity, TeamListActivity.class);
                        activity.startActivity(intent);


                    } else if (titleId == R.string.cc_662_corporate_search) {
                        // Logs the click and opens a fixed address in a web view, with no network
                        // check.
                        LogAgent.action("OS_CH", "click_enterprise_inquiry", null);
                        String url = "mobil.csibizsearch.com";
                        WebViewActivity.openUrl(activity, url, false);
                    }
                }
            }
        }

        /**
         * Gives the anonymous dialog listener a reference to the enclosing adapter so it can reach
         * its activity.
         */
        final HomeToolsAdapter getOuterAdapter() {
            return HomeToolsAdapter.this;
        }
    }
}
