/*
 * Lets the user edit subscribed keywords and an industry. When connected at start, OrderInfoTask
 * fetches the user's keys, key limit and industry, then chains HotKeysTask to fetch hot keywords
 * for that industry and drop those already subscribed. Tapping a grid cell removes its item from
 * myKeys or hotKeys and flies a copy of its label toward the other grid, using computeFlyPositions
 * and startFlyAnimation. Picking an industry refetches the hot keys. Copies taken at load let
 * onBackPressed submit only on a change, while a network receiver and onProgress keep a tip panel
 * matched to connectivity and the IM kicked-off state.
 */
package com.pelrofen.camcard.infoflow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.image.IndustryCache;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.service.ProgressCallback;
import com.pelrofen.camcard.infoflow.adapter.OrderedItemAdapter;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.entity.HotKeysInfo;
import com.pelrofen.camcard.infoflow.entity.OrderedContentInfo;
import com.pelrofen.camcard.infoflow.entity.OrderedItem;
import com.pelrofen.camcard.infoflow.task.OrderSubmitTask;
import com.pelrofen.camcard.infoflow.view.widgetautotext.AutofitTextView;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;

public class OrderContentActivity extends ActionBarActivity implements View.OnClickListener, ProgressCallback,
        OrderedItemAdapter.OnItemClickListener {

    /**
     * These values are passed to the two adapters and come back as the type argument of
     * onItemClick, which tells which grid was tapped.
     */
    public static int ORDER_TYPE_HOT = 1; // 热门关键词
    public static int ORDER_TYPE_MINE = 0; // 已定制

    ArrayList<OrderedItem> hotKeys = new ArrayList<>();
    /**
     * Holds the full hot list as last fetched, before subscribed items are pruned from hotKeys.
     * onItemClick checks it to decide whether a removed subscription has a slot to fly back to.
     */
    private ArrayList<OrderedItem> hotKeysCopy = new ArrayList<>();
    ArrayList<OrderedItem> myKeys = new ArrayList<>();
    /**
     * Holds the subscribed keys as loaded from the server. onBackPressed compares myKeys with it
     * by id to decide whether to submit.
     */
    private ArrayList<OrderedItem> myKeysCopy = new ArrayList<>();

    private int keyLimit;
    /**
     * Set from CCIMPolicy.isKickedOut() and updated by onProgress. While true, updateNetworkTips
     * shows the kicked-off panel.
     */
    private boolean imOnline;
    TextView noMineText;
    RecyclerView hotKeysRecycler, myKeysRecycler;
    OrderedItemAdapter hotKeysAdapter, myKeysAdapter;
    RelativeLayout tbsLayout;

    private BroadcastReceiver networkReceiver;
    private TextView networkTipsTitle;
    private View networkTipsPanel;
    private TextView myKeysTitle;

    private TextView industryText;
    /**
     * Set only when the chooser returns a different id. industryCleared is set when the server
     * returned no industry, even if a fallback was filled in later.
     */
    private boolean industryChanged;
    private String industryId;
    private boolean industryCleared;
    private String industryName;
    private ProgressDialog2 loadingDialog;
    private ScrollView scrollView;

    Handler handler = new Handler();
    OrderedItem movingItem;
    /**
     * Guards onItemClick so that only one flight runs at a time. Every early return inside
     * onItemClick resets it.
     */
    boolean animating;
    View flyView;
    AutofitTextView flyText;
    private int itemHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_content);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int padding = getResources().getDimensionPixelSize(R.dimen.order_item_padding);
        // Both grids below use four columns. The modulo-4 arithmetic in computeFlyPositions
        // depends on this column count.
        int itemWidth = (int) (dm.widthPixels - padding) / 4;
        itemHeight = (int) (getResources().getDimensionPixelSize(R.dimen.order_item_height));

        scrollView = (ScrollView) findViewById(R.id.whole_content);
        myKeysTitle = (TextView) findViewById(R.id.my_keys);

        industryText = (TextView) findViewById(R.id.industry_tv);
        industryText.setOnClickListener(this);
        noMineText = (TextView) findViewById(R.id.no_mine_tv);

        tbsLayout = (RelativeLayout) findViewById(R.id.tbs_ll);
        myKeysRecycler = (RecyclerView) findViewById(R.id.my_keys_recycler_view);
        hotKeysRecycler = (RecyclerView) findViewById(R.id.hot_keys_recycler_view);
        myKeysAdapter = new OrderedItemAdapter(this, myKeys, ORDER_TYPE_MINE);
        hotKeysAdapter = new OrderedItemAdapter(this, hotKeys, ORDER_TYPE_HOT);
        myKeysAdapter.setOnItemClickListener(this);
        hotKeysAdapter.setOnItemClickListener(this);
        myKeysRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        hotKeysRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        myKeysRecycler.setAdapter(myKeysAdapter);
        hotKeysRecycler.setAdapter(hotKeysAdapter);

        networkTipsPanel = findViewById(R.id.network_tips_panel);
        networkTipsTitle = (TextView) networkTipsPanel.findViewById(R.id.network_tips_panel_title);
        findViewById(R.id.network_tips_panel_btn).setOnClickListener(this);

        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        registerNetworkReceiver();
        imOnline = CCIMPolicy.isKickedOut();

        boolean connected = ChatMediaUtils.isNetworkAvailable(this);
        updateNetworkTips(connected);
        // Without a connection nothing is fetched here. The tip panel shows the network error
        // instead.
        if(connected){
        	OrderInfoTask task = new OrderInfoTask();
        	task.execute();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An unchanged industry plus the same set of key ids, in any order, means no request is
        // sent.
        if (industryChanged || !isSameItems(myKeysCopy, myKeys)) {
            String submitIndustryId = industryId;
            // If the server had no industry and the user picked none, industryId may hold the one
            // copied from the user's own contact info. An empty string is submitted so that
            // fallback is not saved.
            if (industryCleared && !industryChanged) {
                submitIndustryId = "";
            }
            new OrderSubmitTask(getApplicationContext(), myKeys, submitIndustryId).execute();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.industry_tv) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.ChooseIndustryActivity");
            intent.putExtra("EXTRA_INDUSTYR_CODE", industryId);
            // Request code 100 is matched in onActivityResult. The current id is passed so the
            // chooser can start from it.
            startActivityForResult(intent, 100);
        }

        if (viewId == R.id.network_tips_panel_btn) {
            // The button is visible only in the kicked-off state set by updateNetworkTips.
            GroupHeadUtil.showKickedOff(this, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                String newIndustryId = data.getStringExtra("EXTRA_INDUSTYR_CODE");
                String newIndustryName = data.getStringExtra("EXTRA_INDUSTYR_NAME");
                // Picking the same industry again changes nothing and fetches nothing.
                if (!newIndustryId.equals(industryId)) {
                    industryId = newIndustryId;
                    industryName = newIndustryName;
                    industryChanged = true;
                    updateIndustryView();
                    // Hot keys are refetched only when online and not kicked out. Otherwise the
                    // old hot list stays until onProgress or a new pick.
                    if (ChatMediaUtils.isNetworkAvailable(this) && !CCIMPolicy.isKickedOut()) {
                        HotKeysTask task = new HotKeysTask();
                        task.execute(industryId);
                        InfoFlowUtil.reportInfoFlowEvent(this, 110094, null);
                    }
                }
            }
        } else {
            if (requestCode == 100) {
                InfoFlowUtil.reportInfoFlowEvent(this, 110095, null);
            }
        }
    }

    void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkStateReceiver(this);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * The panel has three states: network error, kicked off with an OK button, or hidden. In the
     * first two, the content is hidden only if no hot keys have loaded, so a list already shown
     * stays visible.
     */
    final void updateNetworkTips(boolean isNetworkConnected) {
        if (networkTipsPanel == null) {
            return;
        }
        TextView networkTipsSummary = (TextView) networkTipsPanel.findViewById(R.id.network_tips_panel_summary);
        TextView button = (TextView) networkTipsPanel.findViewById(R.id.network_tips_panel_btn);
        if (!isNetworkConnected) {
            if (hotKeys.size() == 0) {
                scrollView.setVisibility(View.GONE);
            }
            networkTipsPanel.setVisibility(View.VISIBLE);
            networkTipsTitle.setText(R.string.c_global_toast_network_error);
            networkTipsSummary.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        } else if (imOnline) {
            if (hotKeys.size() == 0) {
                scrollView.setVisibility(View.GONE);
            }

            networkTipsPanel.setVisibility(View.VISIBLE);
            networkTipsTitle.setText(R.string.cc_info_1_2_kicked_off);
            networkTipsSummary.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.ok_button);
        } else {
            networkTipsPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(String msg, int progress) {
        // Progress 1 marks the kicked-off state. Progress 0 clears it and reloads: the full order
        // info if hot keys never loaded, otherwise only the hot keys for the current industry.
        if (TextUtils.equals(msg, "IM") && progress == 1) {
            imOnline = true;
            updateNetworkTips(true);
        } else if (TextUtils.equals(msg, "IM") && progress == 0) {
            imOnline = false;
            updateNetworkTips(true);
            if(hotKeys.size() == 0) {
            	OrderInfoTask task = new OrderInfoTask();
                task.execute();
            } else {
            	HotKeysTask task = new HotKeysTask();
                task.execute(industryId);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, int type) {
        if (animating) {
            return;
        }
        animating = true;

        // The flying view is inflated once and reused for later clicks.
        if (flyText == null) {
            flyView = LayoutInflater.from(this).inflate(R.layout.item_order_or_hot_keyword, null);
            flyText = (AutofitTextView) flyView.findViewById(R.id.tv_text);
        }
        TextView itemText = (TextView) view.findViewById(R.id.tv_text);
        flyText.setText(itemText.getText());

        int[] startInWin = new int[2];
        int[] endInWin = new int[2];
        if (type == ORDER_TYPE_MINE) {
            boolean find = false;
            // A position beyond the list, for example from a stale click, is ignored.
            if (position >= myKeys.size()) {
                animating = false;
                return;
            }
            movingItem = myKeys.get(position);
            myKeys.remove(position);
            // Matching is by hasSameFeature against the unpruned hot list. A subscribed key that
            // was never a hot key is simply removed, with no flight.
            for (OrderedItem item : hotKeysCopy) {
                if (item.hasSameFeature(movingItem)) {
                    find = true;
                    break;
                }
            }
            view.setVisibility(View.INVISIBLE);

            myKeysAdapter.notifyItemRemoved(position);
            // Rebinds the cells after the removed one so their positions shift down by one.
            myKeysAdapter.notifyItemRangeChanged(position, myKeys.size() - position);
            handler.postDelayed(new ShowViewRunnable2(this, view), 150);

            // The empty-state text appears as soon as the last subscribed key is removed.
            if (myKeys.size() == 0) {
                noMineText.setVisibility(View.VISIBLE);
            } else {
                noMineText.setVisibility(View.GONE);
            }

            if (!find) {
                animating = false;
                return;
            }
            computeFlyPositions(view, hotKeys, hotKeysRecycler, startInWin, endInWin, type);
        } else {
            if (position >= hotKeys.size()) {
                animating = false;
                return;
            }
            // A key limit of 0 means unlimited. Otherwise adding is refused with a toast once
            // myKeys has keyLimit entries, for example 8 of 8.
            if (keyLimit != 0 && myKeys.size() >= keyLimit) {
                InfoFlowUtil.reportInfoFlowEvent(this, 110099, null);
                Toast.makeText(this, getString(R.string.cc_info_1_2_no_more_than, keyLimit), Toast.LENGTH_SHORT).show();
                animating = false;
                return;
            }
            movingItem = hotKeys.get(position);
            hotKeys.remove(position);
            view.setVisibility(View.INVISIBLE);

            hotKeysAdapter.notifyItemRemoved(position);
            hotKeysAdapter.notifyItemRangeChanged(position, hotKeys.size() - position);
            handler.postDelayed(new ShowViewRunnable(this, view), 150);

            computeFlyPositions(view, myKeys, myKeysRecycler, startInWin, endInWin, type);
        }

        // The flying copy is given the tapped cell's width and height.
        LinearLayout.LayoutParams flyingsp = new LinearLayout.LayoutParams(view.getWidth(), view.getHeight());
        startFlyAnimation(startInWin, endInWin, type, flyView, flyingsp);
    }

    public void computeFlyPositions(View view, ArrayList<OrderedItem> toRelease, RecyclerView toReceive,
                                    int[] startInWin, int[] endInWin, int type) {
        // All coordinates are made relative to tbsLayout, which hosts the flying view.
        int[] tbsPosition = new int[2];
        tbsLayout.getLocationInWindow(tbsPosition);
        int[] pos = new int[2];
        view.getLocationInWindow(pos);

        int finalX = 0;
        int finalY = 0;
        int[] location = new int[2];
        int size = toRelease.size();
        // The target is the next free cell of the receiving grid. An empty grid uses its own
        // top-left corner; a full last row (size 8, say) goes one cell height below child 4,
        // starting row 3; otherwise it goes one cell width right of the last child (size 6: right
        // of child 5, column 3).
        if (size == 0) {
            int[] position = new int[2];
            toReceive.getLocationInWindow(position);
            finalX = (int) (position[0] - tbsPosition[0]);
            finalY = (int) (position[1] - tbsPosition[1]);
        } else if (size % 4 == 0) {
            toReceive.getChildAt(size - 4).getLocationInWindow(location);
            finalX = (int) (location[0] - tbsPosition[0]);
            finalY = (int) (location[1] + view.getHeight() - tbsPosition[1]);
        } else {
            toReceive.getChildAt(size - 1).getLocationInWindow(location);
            finalX = (int) (location[0] + view.getWidth() - tbsPosition[0]);
            finalY = (int) (location[1] - tbsPosition[1]);
        }
        int startX = (int) (pos[0] - tbsPosition[0]);
        int startY = (int) (pos[1] - tbsPosition[1]);

        startInWin[0] = (int) startX;
        startInWin[1] = (int) startY;
        endInWin[0] = finalX;
        endInWin[1] = finalY;
        if (type == ORDER_TYPE_MINE) {
            // myKeys has already lost the moving item, so newSize is its count before removal. At
            // 1 the grid collapses to the empty text, so the end moves up by a cell height and
            // down by the text height. At 5, 9 and so on, the last row empties, so the end moves
            // up one cell height.
            int newSize = myKeys.size() + 1;
            if (newSize == 1) {
                Paint.FontMetrics metrics = noMineText.getPaint().getFontMetrics();
                int textHeight = (int) (metrics.bottom - metrics.top);
                endInWin[1] = endInWin[1] - itemHeight + textHeight;
            } else if (newSize % 4 == 1) {
                endInWin[1] = endInWin[1] - itemHeight;
            }
        }
    }


    public void startFlyAnimation(int[] startInWin, int[] endInWin, int type, View flyView, LinearLayout.LayoutParams flyingsp) {
        // addView rejects a child that already has a parent, so the reused flyView must be
        // detached from tbsLayout before the next flight.
        tbsLayout.addView(flyView, flyingsp);
        float fromXDelta = (float) startInWin[0];
        float fromYDelta = (float) startInWin[1];
        float toXDelta = (float) endInWin[0];
        float toYDelta = (float) endInWin[1];
        // The translation runs linearly for 200 ms from the tapped cell to the target cell. The
        // listener receives the type and the view.
        TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        ta.setDuration(200);
        ta.setInterpolator(new LinearInterpolator());
        ta.setAnimationListener(new RemoveViewAnimationListener(this, type, flyView));
        flyView.startAnimation(ta);
    }


    private void updateIndustryView() {
        // An empty id is drawn in a different colour from a chosen industry.
        if (TextUtils.isEmpty(industryId)) {
            industryText.setTextColor(getResources().getColor(R.color.color_1da9ff));
        } else {
            industryText.setTextColor(getResources().getColor(R.color.color_212121));
        }
        industryText.setText(industryName);
    }

    /**
     * True when both lists have the same size and every id in list1 occurs in list2. Order is
     * ignored, so [a, b] and [b, a] match, while [a, b] and [a, c] do not. Two null or empty lists
     * count as equal.
     */
    boolean isSameItems(ArrayList<OrderedItem> list1, ArrayList<OrderedItem> list2) {
        int size1 = 0;
        int size2 = 0;
        size1 = list1 == null ? 0 : list1.size();
        size2 = list2 == null ? 0 : list2.size();
        if (size1 != size2) {
            return false;
        } else {
            if (size1 == 0) {
                return true;
            }
            for (OrderedItem item1 : list1) {
                boolean find = false;
                for (OrderedItem item2 : list2) {
                    if (TextUtils.equals(item1.getId(), item2.getId())){
                        find = true;
                    }
                }
                if (!find) {
                    return false;
                }
            }
            return true;
        }
    }

    private class HotKeysTask extends AsyncTask<String, Void, HotKeysInfo> {
        private long startTime;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected HotKeysInfo doInBackground(String... params) {
            startTime = System.currentTimeMillis();
            HotKeysInfo hotKeys = null;
            // params[0] is the industry id, which may be empty. The call time is logged.
            if (params != null) {
                hotKeys = InfoFlowApi.getHotKeys(params[0], ChatMediaUtils.getLocaleTag());
                long inter = System.currentTimeMillis() - startTime;
                ChatMediaUtils.logInfo("OrderContentActivity", "GetHotKeysInfoTask cost " + inter);
            }
            return hotKeys;
        }

        @Override
        protected void onPostExecute(HotKeysInfo hotKeysInfo) {
            // Dismisses the loading dialog that OrderInfoTask showed before chaining this task.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (hotKeysInfo != null) {
                // ret 0 means success. Both hot lists are rebuilt from scratch, so a new industry
                // replaces the old hot keys.
                if (hotKeysInfo.ret == 0) {
                    scrollView.setVisibility(View.VISIBLE);
                    hotKeys.clear();
                    hotKeysCopy.clear();
                    OrderedItem[] infos = hotKeysInfo.getInfos();
                    if (infos != null && infos.length > 0) {
                        for (OrderedItem item : infos) {
                            hotKeys.add(item);
                            hotKeysCopy.add(item);
                        }
                    }
                    if(myKeys.size() != 0 && hotKeys.size() != 0) {
                    	for (int i = 0; i < hotKeys.size(); i++) {
                    		OrderedItem item1 = hotKeys.get(i);
                    		for (OrderedItem item2 : myKeys) {
                    			if(item1.hasSameFeature(item2)) {
                    				// Removing by the object and stepping i back keeps the element
                    				// that shifts into slot i from being skipped. For [a, b, c]
                    				// with b subscribed, i returns to 1 and checks c next.
                    				hotKeys.remove(item1);
                    				i--;
                    			}
                    		}
						}
                    }
                    hotKeysAdapter.notifyDataSetChanged();
                } else {
                    // A failed result shows a toast only when the network is up and IM is online.
                    // A null result only dismisses the dialog.
                    if (ChatMediaUtils.isNetworkAvailable(OrderContentActivity.this) && CCIMPolicy.isOnline()) {
                        Toast.makeText(OrderContentActivity.this, R.string.mp_a_msg_prepay_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private class OrderInfoTask extends AsyncTask<Void, Void, OrderedContentInfo> {
        @Override
        protected void onPreExecute() {
            // The dialog is created once and reused. It is shown only when connected.
            if (ChatMediaUtils.isNetworkAvailable(OrderContentActivity.this)) {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog2(OrderContentActivity.this);
                }
                loadingDialog.show();
            }
        }

        @Override
        protected OrderedContentInfo doInBackground(Void[] params) {
            OrderedContentInfo orderInfo = InfoFlowApi.getOrderedContent(ChatMediaUtils.getLocaleTag());
            return orderInfo;
        }

        @Override
        protected void onPostExecute(OrderedContentInfo orderContentInfo) {
            // On success, the user's own contact info is read first, because its industry is the
            // fallback used below.
            if (orderContentInfo.ret == 0) {
                ChatCallbackHolder.ChatCallbacks chatCallbacks = ChatCallbackHolder.getInstance().getCallbacks();
                ContactInfo selfInfo = chatCallbacks.newContactInfo(chatCallbacks.getCurrentTime());

                // Both lists are reset, so reloading after a reconnect does not duplicate keys.
                // myKeysCopy becomes the new baseline for onBackPressed.
                myKeys.clear();
                myKeysCopy.clear();
                industryId = orderContentInfo.getIndustryId();
                if (TextUtils.isEmpty(industryId)) {
                    industryCleared = true;
                }
                keyLimit = orderContentInfo.getKeyLimit();
                // A key limit of 0 selects the title without a count.
                if (keyLimit != 0) {
                    myKeysTitle.setText(getString(R.string.cc_info_1_2_my_order_content, keyLimit));
                } else {
                    myKeysTitle.setText(getString(R.string.cc_info_1_2_my_order_content2));
                }

                // A blank id, for example whitespace only, is treated like an empty one. It shows
                // the select prompt unless the user's own card has an industry, which then fills
                // both the name and the id.
                if (TextUtils.isEmpty(industryId) || TextUtils.isEmpty(industryId.trim())) {
                    industryName = getString(R.string.cc_62_im_select);
                } else {
                    industryName = IndustryCache.getInstance().getIndustryName(industryId);
                }
                if (TextUtils.isEmpty(industryId) || TextUtils.isEmpty(industryId.trim())) {
                    if (!TextUtils.isEmpty(selfInfo.getIndustryId())) {
                        industryName = selfInfo.getIndustry();
                        industryId = selfInfo.getIndustryId();
                    }
                }
                updateIndustryView();
                OrderedItem[] keys = orderContentInfo.getKeys();
                if (keys != null && keys.length > 0) {
                    for (OrderedItem key : keys) {
                        myKeys.add(key);
                        myKeysCopy.add(key);
                    }
                }
                myKeysAdapter.notifyDataSetChanged();
                if (myKeys.size() == 0) {
                    noMineText.setVisibility(View.VISIBLE);
                } else {
                    noMineText.setVisibility(View.GONE);
                }
                // Hot keys load only after the user's keys are known, so HotKeysTask can prune
                // them. That task also dismisses the dialog.
                HotKeysTask task = new HotKeysTask();
                task.execute(industryId);
            } else {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (ChatMediaUtils.isNetworkAvailable(OrderContentActivity.this) && CCIMPolicy.isOnline()) {
                    Toast.makeText(OrderContentActivity.this, R.string.mp_a_msg_prepay_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
