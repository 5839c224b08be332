/*
 * Shows the discovery page: a company-search bar, a rotating strip of hot keywords, and a stack of
 * module groups rendered from cached activity JSON. onCreate parses the cached JSON into
 * activityEntity and loads cached hot keywords. onCreateView builds the views and records the
 * version, channel and device values that gotoLink later appends to URLs. Whenever the fragment
 * becomes visible or resumes, it fetches hot keywords on a background thread, which posts any
 * change back to the UI thread, and it restarts the four-second rotation if the keywords
 * overflowed one line. The stored "key_md5" preference is compared with activityMd5, so the groups
 * are rebuilt only when the cached JSON changes.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.camcard.discoverymodule.data.ActivityModuleEntity;
import com.pelrofen.camcard.discoverymodule.data.ExchangeActivityEntity;
import com.pelrofen.camcard.discoverymodule.data.ModuleListEntity;
import com.pelrofen.camcard.discoverymodule.utils.CompanyCacheUtil;
import com.pelrofen.camcard.discoverymodule.utils.FindActivityUtil;
import com.pelrofen.camcard.discoverymodule.utils.Util;
import com.pelrofen.webview.WebViewActivity;
import com.pelrofen.camcard.discoverymodule.views.MyHoveringScrollView;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.enterpriseinfo.HotKeywordResult;
import com.pelrofen.util.VolleyImageManager;
import com.pelrofen.view.FlowLayout2;
import ui.progress.ProgressDialog2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach; setViewContent and gotoLink inflate views and start
     * activities with it, so they need the fragment to be attached.
     */
    private Context attachedContext = null;
    /** activit整体数据 */
    private ExchangeActivityEntity activityEntity = null;
    private LinearLayout itemsLayout;

    private boolean hidden = false;

    /** 对应 preference 里面的 md5  */
    private String activityMd5 = null;

    /**
     * These six values are filled in onCreateView and appended to every URL in gotoLink, so
     * gotoLink must not run before the view is created.
     */
    private String versionName;
    private String versionCode;
    private String channelId;
    private String uuid;
    private String clientType;
    private int appVersionCode;


    private MyHoveringScrollView hoveringScrollView;
    private boolean topSpinned;

    private HotKeywordResult hotKeywordResult = null;
    /**
     * Time of the last successful hot-keyword fetch in milliseconds; 0 means never, which lets the
     * first fetch through regardless of the ten-minute limit.
     */
    private long lastHotKeywordTime = 0L;
    TextView searchHintView;
    String[] hotKeywords = null;
    /**
     * Index of the first keyword for the next render; renderHotKeywords leaves it at the keyword
     * that did not fit, or at 0 after the last one.
     */
    int hotKeywordIndex = 0;
    /**
     * True once a render could not fit every remaining keyword on one line; while it stays true,
     * the rotation message keeps being rescheduled.
     */
    private boolean keywordsOverflow = false;
    private FlowLayout2 hotKeywordsLayout;
    private TextView hotKeywordView;

    static final int MSG_NEXT_HOT_KEYWORDS = 100;

    /**
     * Width in pixels of the default display, used as the available width for keywords and cards;
     * it calls getActivity(), so it needs an attached fragment.
     */
    private int getScreenWidth() {
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachedContext = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent resultdata) {
        // Forwards the result to every child fragment that is neither detached nor removing; super
        // is not called, and a null or empty child list ends early.
        FragmentManager manager = getChildFragmentManager();
        if (manager != null) {
            List<Fragment> fragments = manager.getFragments();
            if (fragments == null || fragments.size() == 0) {
                return;
            }
            for (Fragment f : fragments) {
                if (f != null && !f.isDetached() && !f.isRemoving()) {
                    f.onActivityResult(requestCode, resultCode, resultdata);
                }
            }
        }
    }
    /**
     * Used when the cached activity JSON can't be turned into an entity: it clears the stored
     * app-upgrade count and tells the host that activity data changed.
     */
    private void resetActivityData() {
        if (getActivity() != null) {
            FindActivityUtil.setAppUpgradeNum(getActivity(), 0);
        }
        DiscoveryApplication.hostApp.onActivityDataChanged(getActivity());
    }

    public void reloadActivityIfChanged() {
        if (getActivity() == null) {
            return;
        }
        String md5 = PreferenceManager.getDefaultSharedPreferences(getActivity())
                                      .getString("key_md5", "");
        // Rebuilds only when the stored digest differs from the one last parsed; because onCreate
        // records the digest, the first visible call normally matches and does nothing.
        if (!TextUtils.equals(activityMd5, md5)) {
            ChatMediaUtils.logInfo("DiscoveryFragment", "activity version not same!");
            activityMd5 = md5;
            String activityJson = FindActivityUtil.readActivityJson(getActivity());
            try {
                // Any exception here lands in the catch and resets the upgrade count, whether the
                // JSON fails to parse (an empty string does) or getView() is null.
                activityEntity = new ExchangeActivityEntity(new JSONObject(activityJson));
                setViewContent(activityEntity, getView());
                // The host is told of the change only after the groups have been rebuilt.
                DiscoveryApplication.hostApp.onActivityDataChanged(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                resetActivityData();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recording the current digest here means reloadActivityIfChanged skips re-parsing until
        // the preference changes later.
        activityMd5 = PreferenceManager.getDefaultSharedPreferences(getActivity())
                                       .getString("key_md5", "");
        String activityJson = FindActivityUtil.readActivityJson(getActivity());
        try {
            // An empty cache leaves activityEntity null, and setViewContent then only clears the
            // item list.
            if (!TextUtils.isEmpty(activityJson)) {
                activityEntity = new ExchangeActivityEntity(new JSONObject(activityJson));
            }
        } catch (Exception e) {
            e.printStackTrace();
            resetActivityData();
        }

        // Cached keywords are loaded here so onCreateView can show them before any network fetch
        // finishes.
        hotKeywordResult = CompanyCacheUtil.getHotKeywordResult(getActivity());

        new Thread(new FilterLoadRunnable(this)).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange_activity,
                container, false);

        searchHintView = (TextView) view.findViewById(R.id.tv_search_company_hint);
        hotKeywordsLayout = (FlowLayout2)view.findViewById(R.id.ll_hot_keywords);
        hotKeywordView = (TextView) view.findViewById(R.id.tv_hot_keyword);

        view.findViewById(R.id.ll_hot_company).setVisibility(View.GONE);
        // Cached keywords are used only if they hold at least one entry; otherwise the default
        // array from resources is rendered from index 0.
        if (this.hotKeywordResult != null
                && this.hotKeywordResult.data != null
                && this.hotKeywordResult.data.hotkeys != null
                && this.hotKeywordResult.data.hotkeys.length > 0) {
            showHotKeywords(hotKeywordResult);
        } else {
            hotKeywords = getResources().getStringArray(R.array.default_hot_keyword_array);
            hotKeywordIndex = 0;
            renderHotKeywords(true);
        }
        // Groups are built from whatever onCreate parsed; later changes arrive through
        // reloadActivityIfChanged.
        setViewContent(activityEntity,view);

        view.findViewById(R.id.rl_searchview).setOnClickListener(this);
        FindActivityUtil.getAppUpgradeNum(getActivity());
        versionName = DiscoveryApplication.hostApp.getPackageVersion();
        versionCode = Util.getVersionCode();
        channelId = Util.getChannelId();
        uuid = DiscoveryApplication.hostApp.getDeviceToken(getActivity().getApplicationContext());
        clientType = "phone";
        appVersionCode = FindActivityUtil.getVersion(getActivity());
        hoveringScrollView = (MyHoveringScrollView) view.findViewById(R.id.view_hover);
        // Registers the top_spinned view as the hover container; onHiddenChanged repeats this when
        // isHeightFixed() returns false.
        hoveringScrollView.attachHoverContainer(R.id.top_spinned);
        return view;
    }

    /**
     * May be called from the fetch thread, so the array swap and the reset render are posted to
     * the UI thread; nothing happens once the activity is gone or finishing.
     */
    private void showHotKeywords(HotKeywordResult effectiveHotKeywords) {
        if (effectiveHotKeywords != null && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hotKeywords = effectiveHotKeywords.data.hotkeys;
                    hotKeywordIndex = 0;
                    renderHotKeywords(true);
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The reload runs before the hidden flag is updated, so it happens on every show.
        if (!hidden) {
            reloadActivityIfChanged();
        }
        this.hidden = hidden;
        if (this.hidden) {
            // Dropping all pending messages stops the keyword rotation while the fragment is
            // hidden.
            handler.removeCallbacksAndMessages(null);
        } else {
            // The top view is attached again while isHeightFixed() reports it missing.
            topSpinned = hoveringScrollView.isHeightFixed();
            if (!topSpinned) {
                if (hoveringScrollView != null)
                    hoveringScrollView.attachHoverContainer(R.id.top_spinned);
            }
            // Same restart as onResume: a background fetch, plus a rotation four seconds later if
            // the last render overflowed.
            new Thread(new CheckPermissionRunnable(this)).start();
            new Thread(new HotKeywordFetchTask(), "getHotKeyword").start();
            if (keywordsOverflow) {
                handler.removeMessages(MSG_NEXT_HOT_KEYWORDS);
                handler.sendEmptyMessageDelayed(MSG_NEXT_HOT_KEYWORDS, 4000);
            }
        }
    }

    /**
     * Background fetch of hot keywords; it runs at most once per ten minutes, and it updates the
     * cache and the display only when the result differs.
     */
    private class HotKeywordFetchTask implements Runnable {

        @Override
        public void run() {
            Activity act = DiscoveryFragment.this.getActivity();
            if (act != null && !isRecentlyFetched()) {
                HotKeywordResult result = EnterpriseInfoApi.getInstance().getHotKeywords();
                if (result != null && result.isOk() && result.data != null) {
                    // The timestamp is set on any successful result, changed or not, so a repeat
                    // within ten minutes is skipped either way.
                    lastHotKeywordTime = System.currentTimeMillis();
                    try {
                        // Results are compared by their serialized JSON text; an equal result
                        // skips both the cache write and the re-render.
                        if (hotKeywordResult != null && TextUtils.equals(result.toJSONObject().toString(), hotKeywordResult.toJSONObject().toString())) {
                            // no change, ignore it
                            return;
                        }
                        // A failed cache write is only logged; the new keywords are still kept and
                        // shown.
                        try {
                            CompanyCacheUtil.writeCacheFile(act, "hot_keyword.json", result.toJSONObject().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hotKeywordResult = result;
                        showHotKeywords(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private boolean isRecentlyFetched() {
            // 1000 * 60 * 10 is 600000 ms: after a fetch at time t, a check at t+599999 is
            // skipped, and one at t+600000 fetches again.
            return lastHotKeywordTime != 0 && System.currentTimeMillis() - lastHotKeywordTime < 1000 * 60 * 10;
        }
    }

    /**
     * Carries the delayed MSG_NEXT_HOT_KEYWORDS messages that renderHotKeywords, onResume and
     * onHiddenChanged schedule; onPause and hiding remove all of them.
     */
    Handler handler = new HotKeywordHandler(this);

    @Override
    public void onPause() {
        super.onPause();
        // Clearing messages here stops keyword rotation while the page is not in the foreground.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogAgent.pageView("CCExplore", null);
        // A hidden fragment in a resumed activity neither fetches nor rotates.
        if (!hidden) {
            new Thread(new CheckPermissionRunnable(this)).start();
            new Thread(new HotKeywordFetchTask(), "getHotKeyword").start();
            if (keywordsOverflow) {
                handler.removeMessages(MSG_NEXT_HOT_KEYWORDS);
                handler.sendEmptyMessageDelayed(MSG_NEXT_HOT_KEYWORDS, 4000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_searchview) {
            LogAgent.action("CCExplore", "CCExplore_searchbar", null);
            Intent intent = new Intent(getActivity(), SearchCompanyActivity.class);
            // Passes "searchbar" as the launch source extra.
            intent.putExtra("EXTAR_SEARCH_COMPANY_FROM", "searchbar");
            startActivity(intent, null);
        }
    }

    /**
     * Lays out one line of keywords starting at hotKeywordIndex. With reset true, it first clears
     * the pending rotation message, the overflow flag and the index. It does nothing without a
     * live activity or without keywords.
     */
    void renderHotKeywords(final boolean reset) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (hotKeywords == null || hotKeywords.length == 0) {
            return;
        }
        if (reset) {
            handler.removeMessages(MSG_NEXT_HOT_KEYWORDS);
            keywordsOverflow = false;
            hotKeywordIndex = 0;
        }
        // Space for keywords is the screen width minus the width of the hot-keyword label, minus
        // 8dp on each side.
        int rest = getScreenWidth() - Util.getViewWidth(hotKeywordView) - 2 * com.pelrofen.camcard.Util.dip2px(getActivity(), 8);
        hotKeywordsLayout.removeAllViews();
        int startIndex =hotKeywordIndex;
        int startWidth = 0;
        int endIndex = hotKeywords.length;
        // Adds keywords from hotKeywordIndex until one would exceed rest; the first keyword is
        // always added, since startWidth is still 0. Example with rest 250 and five 100px
        // keywords: from index 0 it shows 0 and 1, stops at 2 and leaves the index at 2. The next
        // call shows 2 and 3 and stops at 4. The one after shows 4, reaches the end and wraps the
        // index to 0.
        for (int i = startIndex; i < endIndex; i++) {
            hotKeywordIndex = i;
            String hk = hotKeywords[i];
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.hot_keyword_textview,null);
            TextView tv = (TextView) v.findViewById(R.id.tv_hot_keyword);
            tv.setText(hk);
            final String hotkey = hk;
            tv.setOnClickListener(new HotKeywordClickListener(this, hotkey));
            int nw = startWidth + Util.getViewWidth(v);
            if (nw > rest && startWidth != 0) {
                keywordsOverflow = true;
                break;
            }
            hotKeywordsLayout.addView(v);
            startWidth = nw;
            // Reaching the last keyword wraps the index to 0, so the next render restarts the
            // list.
            if(hotKeywordIndex == endIndex-1){
                hotKeywordIndex = 0;
            }
        }
        // Also wraps when the render began on the last keyword.
        if(startIndex == endIndex-1){
            hotKeywordIndex = 0;
        }
        // At most one rotation message is pending. It is rescheduled for four seconds only while
        // overflow is set, and overflow is cleared only by a reset render.
        handler.removeMessages(MSG_NEXT_HOT_KEYWORDS);
        if (keywordsOverflow) {
            handler.sendEmptyMessageDelayed(MSG_NEXT_HOT_KEYWORDS, 4000);
        }
    }


    /**
     * Picks an icon by screen density: small below 160 dpi, medium from 160 to 239, big at 240 and
     * above; a 320 dpi screen gets big.
     */
    private String pickIconUrl(String small, String medium, String big) {
        Resources r = getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        String url = small;
        if (dm.densityDpi >= DisplayMetrics.DENSITY_MEDIUM) {
            url = medium;
        }
        if (dm.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
            url = big;
        }
        return url;
    }

    /**
     * 加载数据
     */
    private void setViewContent(ExchangeActivityEntity entity,View activity_view) {
        // Rebuilds the whole group list: each module inflates a layout chosen by its style, fills
        // its title row, adds its items, and is appended to ll_items in list order. Removing all
        // views first means repeated calls replace the groups rather than add to them.
        itemsLayout = (LinearLayout) activity_view.findViewById(R.id.ll_items);
        itemsLayout.setVisibility(View.VISIBLE);
        itemsLayout.removeAllViews();
        ChatMediaUtils.logWarn("DiscoveryFragment", "setViewContent entity=" + entity);
        if (entity != null && entity.list != null) {
            int length = entity.list.length;
            for (int i = 0; i < length; i++) {
                ActivityModuleEntity item = entity.list[i];
                LinearLayout containerView = itemsLayout;
                String style = item.style;
                ViewGroup containerLayout;
                View groupView;
                // grid, card and everything else (leftlist, rightlist, image, unknown or null
                // style) each get their own group layout; grid and card hold a TableLayout, the
                // rest a LinearLayout.
                if (TextUtils.equals(style, ActivityModuleEntity.STYLE_GRID)) {
                    // grid 4*n
                    groupView = LayoutInflater.from(attachedContext).inflate(
                            R.layout.exchange_activity_group_gongge,
                            containerView, false);
                    containerLayout = (TableLayout) groupView.findViewById(R.id.tl_activity_group_item);
                } else if (TextUtils.equals(style, ActivityModuleEntity.STYLE_CARD)) {
                    // card
                    groupView = LayoutInflater.from(attachedContext).inflate(
                            R.layout.exchange_activity_group_card,
                            containerView, false);
                    containerLayout = (TableLayout) groupView.findViewById(R.id.tl_activity_group_item);
                } else {
                    // leftlist/rightlist/image
                    groupView = LayoutInflater.from(attachedContext).inflate(
                            R.layout.exchange_activity_group,
                            containerView, false);
                    containerLayout = (LinearLayout) groupView.findViewById(R.id.ll_activity_group_item);
                }
                View titleView = (View) groupView.findViewById(R.id.ll_title);
                TextView groupname = (TextView) groupView
                        .findViewById(R.id.tv_activity_groupname);
                TextView groupmore = (TextView) groupView
                        .findViewById(R.id.tv_activity_groupmore);
                // The title row appears only when type_name is set; the "more" text is hidden when
                // empty, and it becomes clickable only when type_url is set.
                if (!TextUtils.isEmpty(item.getType_name())) {
                    titleView.setVisibility(View.VISIBLE);
                    groupname.setText(item.getType_name());
                    if (!TextUtils.isEmpty(item.getType_more())) {
                        groupmore.setText(item.getType_more());
                    } else {
                        groupmore.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(item.getType_url())) {
                        groupmore.setOnClickListener(new GroupMoreClickListener(this, item, style));
                    }
                } else {
                    titleView.setVisibility(View.GONE);
                }
                ModuleListEntity[] list = item.getList();
                if (TextUtils.equals(style, ActivityModuleEntity.STYLE_GRID)) {
                    TableLayout gridView = (TableLayout) containerLayout;
                    // An empty list or a detached fragment leaves the grid unfilled, but the group
                    // view with its title is still added below.
                    if (list != null && list.length != 0 && !isDetached()) {
                        if (gridView.getChildCount() > 0) {
                            gridView.removeAllViews();
                        }
                        // Uses a fixed four columns, and rows round up: 10 items give 3 rows, with
                        // the last row holding items 8 and 9.
                        int gridItemCount = list.length;
                        int column = 4;
                        int row = gridItemCount / column;
                        if (gridItemCount % column != 0) {
                            row += 1;
                        }
                        for (int rowIndex = 0; rowIndex < row; rowIndex++) {
                            TableRow tableRow = new TableRow(getActivity());
                            TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                            // A weight sum of 4 keeps each cell a quarter wide, even in a short
                            // last row.
                            tableRow.setWeightSum(4);

                            TableRow.LayoutParams lp = new TableRow.LayoutParams(
                                    0,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

                            int startIndex = rowIndex * column;
                            View v = createGridItem(list[startIndex]);
                            tableRow.addView(v, lp);

                            // Each check adds the next cell only while its index is in range.
                            if ((startIndex + 1) <= gridItemCount - 1) {
                                v = createGridItem(list[startIndex + 1]);
                                tableRow.addView(v, lp);
                            }
                            if ((startIndex + 2) <= gridItemCount - 1) {
                                v = createGridItem(list[startIndex + 2]);
                                tableRow.addView(v, lp);
                            }
                            if ((startIndex + 3) <= gridItemCount - 1) {
                                v = createGridItem(list[startIndex + 3]);
                                tableRow.addView(v, lp);
                            }
                            gridView.addView(tableRow, tableRowParams);
                        }
                        if (gridView.getChildCount() > 0) {
                            gridView.setVisibility(View.VISIBLE);
                        } else {
                            gridView.setVisibility(View.GONE);
                        }
                    }
                } else if (TextUtils.equals(style, ActivityModuleEntity.STYLE_CARD)) {
                    TableLayout gridView = (TableLayout) containerLayout;
                    list = item.getList();
                    if (list != null && list.length != 0 && !isDetached()) {
                        if (gridView.getChildCount() > 0) {
                            gridView.removeAllViews();
                        }
                        int gridItemCount = list.length;
                        // Columns come from column_count, defaulting to 2; a remainder of 0 means
                        // the last row is full, so lastRowItemNum becomes column.
                        int column = item.column_count > 0 ? item.column_count : 2;
                        int row = gridItemCount / column;
                        int lastRowItemNum = gridItemCount % column;
                        if (lastRowItemNum != 0) {
                            row += 1;
                        } else {
                            lastRowItemNum = column;
                        }

                        final int TABLEROW_SIDE_PADDING = com.pelrofen.camcard.Util.dip2px(getActivity(), 16f);
                        final int TABLEROW_H_PADDING = TABLEROW_SIDE_PADDING;
                        // Despite its name, rowWidth is the width of one card: the screen minus
                        // 16dp on each side, minus 16dp between cards, divided by column. With a
                        // 1080px screen at 3x density (16dp = 48px) and 2 columns: (1080 - 96 -
                        // 48) / 2 = 468px.
                        int minRowWidth = getScreenWidth() - 2 * TABLEROW_SIDE_PADDING;
                        int rowWidth = minRowWidth;

                        if (column > 1) {
                            rowWidth = (minRowWidth - (column - 1) * TABLEROW_H_PADDING) / column;
                        }

                        double ratio = item.hw > 0 ? item.hw : 1.5d;
                        // Height is card width divided by hw, so the 468px card at the default 1.5
                        // is 312px tall.
                        int itemHeight = (int)((double)rowWidth/ratio);

                        for (int rowIndex = 0; rowIndex < row; rowIndex++) {
                            final boolean lastRow = rowIndex == row - 1;
                            TableRow tableRow = new TableRow(getActivity());
                            TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                            tableRow.setWeightSum(column);

                            View v;
                            int startIndex, itemIndex;

                            // Rows after the first get a 16dp top margin; full rows space cards
                            // with a left margin on every card but the first.
                            if (!lastRow) {
                                // 非最后一行, 自带间距
                                if (rowIndex > 0) {
                                    tableRowParams.topMargin = TABLEROW_SIDE_PADDING;
                                } else {
                                    tableRowParams.topMargin = 0;
                                }
                                startIndex = rowIndex * column;
                                for (int col = 0; col < column; col++) {
                                    itemIndex = startIndex + col;
                                    if (itemIndex > gridItemCount - 1) {
                                        break;
                                    }
                                    TableRow.LayoutParams lp = new TableRow.LayoutParams(0, itemHeight, 1f);

                                    if (col > 0) {
                                        lp.leftMargin = TABLEROW_H_PADDING;
                                    } else {
                                        lp.leftMargin = 0;
                                    }
                                    v = createCardItem(list[itemIndex]);
                                    tableRow.addView(v, lp);
                                }
                            } else {
                                // 最后一行, 处理间距
                                if (rowIndex > 0) {
                                    tableRowParams.topMargin = TABLEROW_SIDE_PADDING;
                                } else {
                                    tableRowParams.topMargin = 0;
                                }
                                startIndex = rowIndex * column;
                                for (int col = 0; col < lastRowItemNum; col++) {
                                    itemIndex = startIndex + col;
                                    if (itemIndex > gridItemCount - 1) {
                                        break;
                                    }
                                    TableRow.LayoutParams lp = new TableRow.LayoutParams(0, itemHeight, 1f);
                                    // The last row uses right margins instead: every card but the
                                    // last gets one gap, and the last card gets one gap per
                                    // missing card. With column 3 and 2 cards in the last row, the
                                    // second card's right margin is one gap.
                                    if (col < lastRowItemNum - 1) {
                                        lp.rightMargin = TABLEROW_H_PADDING;
                                    } else {
                                        lp.rightMargin = (column - lastRowItemNum) * TABLEROW_H_PADDING;
                                    }
                                    v = createCardItem(list[itemIndex]);
                                    tableRow.addView(v, lp);
                                }
                            }
                            gridView.addView(tableRow, tableRowParams);
                        }
                        if (gridView.getChildCount() > 0) {
                            gridView.setVisibility(View.VISIBLE);
                        } else {
                            gridView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Only STYLE_RIGHTLIST picks the right-aligned item layout; every other style
                    // here uses the left one.
                    boolean right = TextUtils.equals(style, ActivityModuleEntity.STYLE_RIGHTLIST);
                    for (ModuleListEntity ItemEntity : list) {
                        View listItemLayout = LayoutInflater
                                .from(attachedContext).inflate(
                                        right ? R.layout.exchange_activity_group_item_right : R.layout.exchange_activity_group_item_left,
                                        containerLayout, false);
                        ImageView iv_image = (ImageView) listItemLayout
                                .findViewById(R.id.iv_group_item_image);
                        TextView tv_title = (TextView) listItemLayout
                                .findViewById(R.id.tv_group_item_text);
                        TextView tv_summary = (TextView) listItemLayout
                                .findViewById(R.id.tv_group_summary_text);
                        tv_title.setText(ItemEntity.getName());
                        // The summary line is shown only when summary is non-empty.
                        if (!TextUtils.isEmpty(ItemEntity.summary)) {
                            tv_summary.setText(ItemEntity.summary);
                            tv_summary.setVisibility(View.VISIBLE);
                        } else {
                            tv_summary.setVisibility(View.GONE);
                        }
                        String url = pickIconUrl(ItemEntity.getIcon_s(),
                                ItemEntity.getIcon_m(), ItemEntity.getIcon_b());
                        VolleyImageManager.getInstance(getActivity())
                                          .loadImage(iv_image, url,
                                                     R.drawable.hints_no_pic,
                                                     R.drawable.hints_no_pic);
                        listItemLayout
                                .setOnClickListener(new ListItemClickListener(this, ItemEntity, right));
                        containerLayout.addView(listItemLayout);// 加入到ll_activity_group_item中。
                    }
                }
                containerView.addView(groupView);
            }
        }
    }

    /**
     * Inflates one grid cell with the entry's name and a density-chosen icon; clicks go to
     * GridItemClickListener.
     */
    private View createGridItem(ModuleListEntity entity) {
        View v = View.inflate(getActivity(), R.layout.item_hot_navigation_bar,
                null);
        ImageView icon = (ImageView) v.findViewById(R.id.iv_icon);
        TextView text = (TextView) v.findViewById(R.id.tv_text);
        text.setText(entity.name);
        String url = pickIconUrl(entity.getIcon_s(), entity.getIcon_m(),
                entity.getIcon_b());
        VolleyImageManager.getInstance(getActivity()).loadImage(icon, url,
                R.drawable.hints_no_pic,
                R.drawable.hints_no_pic);
        v.setOnClickListener(new GridItemClickListener(this, entity));
        return v;
    }

    /**
     * A card shows only the density-chosen image, with no text.
     */
    private View createCardItem(ModuleListEntity entity) {
        View v = View.inflate(getActivity(), R.layout.item_card_style_layout, null);
        ImageView icon = (ImageView) v.findViewById(R.id.image);
        String url = pickIconUrl(entity.getIcon_s(), entity.getIcon_m(),
                entity.getIcon_b());
        VolleyImageManager.getInstance(getActivity()).loadImage(icon, url,
                R.drawable.hints_no_pic,
                R.drawable.hints_no_pic);
        v.setOnClickListener(new CardItemClickListener(this, entity));
        return v;
    }

    /**
     * Ignores null or empty URLs. It adds the user token, partner id and app key, read now, to the
     * version and device fields stored in onCreateView, then opens the result in WebViewActivity.
     */
    void gotoLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String tianshuKey = DiscoveryApplication.hostApp.getUserToken(this.getActivity());
        final String channel = DiscoveryApplication.hostApp.getPartnerId();
        final String key = DiscoveryApplication.hostApp.getAppKey();
        url = Util.buildUrl(url, versionName,
                versionCode, channelId, tianshuKey, channel, uuid, clientType,
                "android", "CamCard", appVersionCode, key);
        ChatMediaUtils.logInfo("DiscoveryFragment", "gotoLink  url=" + url);
        WebViewActivity.startWithResetUa(attachedContext, url, true);
    }

    /**
     * 当用户点击相应的业务事件会 jump 到相应的业务连接
     */
    void openLink(String url, int type) {
        // Event 201213 is logged with the type before the empty check, so even an empty URL is
        // counted.
        LogAgent2.logEvent(201213, type);
        if (TextUtils.isEmpty(url)) return;
       // URLs starting with "http" (https included) show a non-cancellable progress dialog and
       // pass it, with the URL, to OpenUrlRunnable on a new thread. Other schemes go to
       // DownloadUtil.forwardToApplication, and the category-search link logs event 101206 first.
       if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            final ProgressDialog2 dlg = new ProgressDialog2(getActivity());
            dlg.setCancelable(false);
            dlg.show();
            new Thread(new OpenUrlRunnable(this, url, dlg)).start();
        } else {
             if(!TextUtils.isEmpty(url) && url.startsWith("camcardweb://business/categorysearch")){
                 LogAgent2.logEvent(101206, type);
             }
             DownloadUtil.forwardToApplication(getActivity(),url);
        }
    }

}
