/*
 * Runs a time-limited deep company search for a keyword passed in the intent, within a region the
 * user picks from a chooser fragment. A search tap shows a progress dialog with a 30-second
 * countdown. It also starts a SearchPollTask thread that requests an online search job, then
 * checks the job's status every three seconds and reports each outcome to the handler as a
 * numbered message. Outcomes are cached per region code in resultCache, so tapping search again
 * for the same region replays the stored state instead of starting a new job. The searching flag
 * and the searchGeneration counter let stopSearch, onDestroy and newer searches end an older poll
 * thread.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.discoverymodule.fragments.SingleChooseDialogFragment;
import com.pelrofen.camcard.discoverymodule.utils.Util;
import com.pelrofen.tianshu.connection.HierarchyItem;
import com.pelrofen.tianshu.enterpriseinfo.CheckSearchResult;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.enterpriseinfo.OnlineSearchResult;
import com.pelrofen.tianshu.enterpriseinfo.RegionItem;

import app.callback.PushListener;
import app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Acts as the click listener for both the region button and the search button, and as the
 * PushListener that receives chosen items.
 */
public class CompanyDeepSearchActivity extends ActionBarActivity
        implements View.OnClickListener, PushListener {

    /**
     * Bound from a freshly inflated progress layout at each new search, so it is null until the
     * first search starts.
     */
    TextView countDownView;
    TextView noResultView;
    ListView resultList;
    TextView provinceView;
    private TextView keywordView;
    private View chooserPanel;
    /**
     * Backed by searchResults, so changing that list and calling notifyDataSetChanged redraws the
     * rows.
     */
    CompanyDeepSearchActivity.SearchResultAdapter resultAdapter;
    private AlertDialog progressDialog;

    /**
     * Null until onPush sets a region; a search tap is refused while it is empty, and it is the
     * key for resultCache.
     */
    String regionCode = null;
    String keyword;

    /**
     * Set by the poll thread from the online search response, and cleared by stopSearch and at the
     * start of each new search.
     */
    String searchJobId;
    Timer countDownTimer;

    /**
     * The fragment currently shown in the chooser panel, or null; the region fragment below is
     * created once and then only shown and hidden.
     */
    private Fragment shownFragment = null;
    private Fragment regionFragment = null;
    List<CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo> searchResults = new ArrayList<>();

    /**
     * Written by the poll thread and read by the search tap, keyed by region code.
     */
    HashMap<String, SearchResultState> resultCache = new HashMap<>();

    private AdapterView.OnItemClickListener itemClickListener =
            new CompanyItemClickListener(this);

    /**
     * Set to 30000 at the start of each search; the countdown text shows it in whole seconds.
     */
    long countDownMillis = 0;
    Handler handler = new CompanyDeepSearchHandler(this);
    /**
     * RESULT_OK is reported only when this is true.
     */
    boolean resultChanged = false;

    /**
     * Clearing searching makes the poll thread return within about a second, because it rechecks
     * the flag after each one-second sleep. It also stops the countdown timer and closes the
     * progress dialog if it is open.
     */
    final void stopSearch() {
        searching = false;
        searchJobId = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Hides the visible chooser fragment and the panel. It returns the fragment that was recorded
     * as shown, or null if none was, so the region tap can tell whether the region chooser was
     * just closed.
     */
    private Fragment hideChooser() {
        if (shownFragment != null && shownFragment.isVisible()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(shownFragment);
            ft.commit();
        }
        if (chooserPanel.getVisibility() == View.VISIBLE) {
            chooserPanel.setVisibility(View.GONE);
        }
        Fragment hidedFragment = shownFragment;
        shownFragment = null;
        return hidedFragment;
    }

    /**
     * Without RESULT_OK the caller receives the activity's default result, RESULT_CANCELED.
     */
    final void finishWithResult() {
        if (resultChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * The dialog cannot be cancelled, so it only goes away through its single button, which runs
     * DeepSearchCancelListener.
     */
    final void showSearchLimitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.remind_title);
        builder.setMessage(R.string.cc_661_deep_search_every_day_limit);
        AppUtils.showDialogPositive(builder, R.string.cc656_request_limit_ok_btn,
                new DeepSearchCancelListener(this));
    }

    /**
     * Starts true, is set back to true at each new search, and is cleared by stopSearch.
     */
    private volatile boolean searching = true;

    /**
     * Bumped for each new poll thread, so an older thread can tell it has been replaced.
     */
    private volatile int searchGeneration = 0;

    /**
     * Each instance takes the next generation number when it is constructed on the UI thread. For
     * example, the first task holds 1; a second search creates task 2 and sets the counter to 2,
     * so isStale becomes true for task 1 and it returns at its next check without touching the
     * cache or the handler.
     */
    private class SearchPollTask implements Runnable {

        private final int generation = ++searchGeneration;

        private boolean isStale() {
            return generation != searchGeneration;
        }

        @Override
        public void run() {
            // Blocking network call on this background thread; the region and keyword are read
            // from the activity fields at this moment.
            OnlineSearchResult searchResult = EnterpriseInfoApi.getInstance().getOnlineSearch(regionCode, keyword);
            if (isStale()) {
                return;
            }
            // A pending entry with the job id is cached before polling, so a repeat tap for this
            // region shows the in-progress text rather than starting a second job.
            if (searchResult.isOk()) {
                searchJobId = searchResult.data.jobid;
                resultCache.put(regionCode, new SearchResultState(searchResult.status,
                        -1, searchJobId, -1, null, false));
                // An empty job id leaves nothing to poll, so the pending entry is dropped and
                // message 258 is sent, the same message used for an unrecognised first response.
                if (TextUtils.isEmpty(searchJobId)) {
                    resultCache.remove(regionCode);
                    handler.sendEmptyMessage(258);
                    return;
                }
                // poll the job status every three seconds until it finishes or the search is stopped
                while (searching && !isStale()) {
                    // Sleeping in one-second steps and rechecking after each step lets a stop or a
                    // newer search end this thread within about a second rather than three.
                    for (int i = 0; i < 3; i++) {
                        try {
                            Thread.sleep(1000);
                            if (!searching || isStale()) {
                                return;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    if (!searching || isStale()) {
                        return;
                    }
                    CheckSearchResult checkResult = EnterpriseInfoApi.getInstance()
                            .checkSearch(searchJobId);
                    if (isStale()) {
                        return;
                    }
                    // A response that is neither OK nor no-result leaves the loop running, so the
                    // job is checked again after the next wait.
                    if (checkResult.isOk()) {
                        if (checkResult.data != null) {
                            int result = checkResult.data.result;
                            // Result 1 posts the companies and caches them. Result 2 stops polling
                            // and drops the in-progress entry. Any other value keeps polling.
                            if (result == 1) {
                                // The same array goes to the handler as message 261 and into the
                                // cache, so a later tap for this region can list it without a
                                // request.
                                CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo[] companies = checkResult.data.data.items;
                                handler.sendMessage(handler.obtainMessage(261,
                                        companies));
                                resultCache.put(regionCode, new SearchResultState(searchResult.status,
                                        checkResult.status, searchJobId, -1, companies, false));
                                break;
                            } else if (result == 2) {
                                resultCache.remove(regionCode);
                                handler.sendEmptyMessage(262);
                                break;
                            }
                        }
                    } else if (checkResult.isFindNoResult()) {
                        handler.sendEmptyMessage(263);
                        resultCache.put(regionCode, new SearchResultState(searchResult.status,
                                checkResult.status, searchJobId, -1, null, false));
                        break;
                    }
                }
            } else if (searchResult.isInProgress()) {
                handler.sendMessage(handler.obtainMessage(259,
                        searchResult.situation));
                resultCache.put(regionCode, new SearchResultState(searchResult.status,
                        -1, null, searchResult.situation, null, false));
            } else if (searchResult.isDeepSearchLimited()) {
                handler.sendEmptyMessage(260);
            } else {
                handler.sendEmptyMessage(258);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result before the default back handling runs.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_search) {
            // A region must be chosen first, because both the request and the cache lookup use its
            // code.
            if (TextUtils.isEmpty(regionCode)) {
                Toast.makeText(this, R.string.cc_661_please_select_region_first, Toast.LENGTH_SHORT).show();
                return;
            }
            // A cached entry for the region is replayed without any network request, and every
            // cached case returns here.
            SearchResultState lastSearchResult = resultCache.get(regionCode);
            if (lastSearchResult != null) {
                //这两种都表示无结果，统一提示无结果
                if (lastSearchResult.situation == 200
                        || lastSearchResult.checkStatus == 2) {
                    Toast.makeText(this, R.string.cc_661_deep_search_no_result, Toast.LENGTH_SHORT).show();
                    resultList.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    return;
                }
                if (lastSearchResult.companies != null) {
                    // Replaces whatever an earlier region listed with the cached companies for
                    // this region.
                    searchResults.clear();
                    for (CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo company : lastSearchResult.companies) {
                        searchResults.add(company);
                    }
                    resultAdapter.notifyDataSetChanged();
                    resultList.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                } else if (lastSearchResult.noResult) {
                    resultList.setVisibility(View.GONE);
                    noResultView.setText(R.string.cc_661_deep_search_no_result_temp);
                    noResultView.setVisibility(View.VISIBLE);
                } else {
                    resultList.setVisibility(View.GONE);
                    noResultView.setText(R.string.cc_661_deep_search_ing);
                    noResultView.setVisibility(View.VISIBLE);
                }
                return;
            }
            // The network is only checked when a new job would be started.
            if (!ChatMediaUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Old results and the chooser are hidden before the progress dialog appears.
            resultList.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
            hideChooser();
            View progressView = LayoutInflater.from(this).inflate(R.layout.deep_search_progress_dialog_layout, null);
            countDownView = (TextView) progressView.findViewById(R.id.tv_count_down);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(progressView, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0
                    , getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);
            builder.setCancelable(false);
            progressDialog = builder.create();
            Window window = progressDialog.getWindow();
            // Transparent window background, so only the inflated progress layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
            // 138 dp is converted to pixels and used for both width and height after show(), which
            // makes the dialog square.
            int sizeInDp = com.pelrofen.camcard.Util.dip2px(this, 138.0F);
            window.setLayout(sizeInDp, sizeInDp);
            // The key listener receives the start time; because the dialog cannot be cancelled,
            // key presses are left to that listener.
            final long startTime = System.currentTimeMillis();
            progressDialog.setOnKeyListener(new DeepSearchKeyListener(this, startTime));
            // State is reset before the thread starts: no job id yet, and a countdown of 30000 ms
            // shown as 30000 / 1000 = "30s". searching is set back to true in case an earlier
            // search cleared it.
            searchJobId = null;
            countDownMillis = 30000L;
            countDownView.setText(countDownMillis / 1000L + "s");
            searching = true;
            // Constructing the task bumps searchGeneration, so any poll thread still running from
            // an earlier search becomes stale.
            new Thread(new CompanyDeepSearchActivity.SearchPollTask()).start();
            countDownTimer = new Timer();
            // DeepSearchTimerTask runs on the Timer's own background thread, first after one
            // second and then every second.
            countDownTimer.schedule(new DeepSearchTimerTask(this), 1000, 1000);
        } else if (id == R.id.tv_province) {
            // If the fragment just hidden was the region fragment, this tap only closes it, so the
            // button toggles the chooser.
            Fragment hidedFragment = hideChooser();
            if (regionFragment != null
                    && hidedFragment == regionFragment) {
                return;
            }
            // The fragment is created once with the current region code as the preselected value
            // and added under a fixed tag. It is stored in the field, so later taps show the
            // existing instance.
            if (regionFragment == null) {
                String defaultCode = regionCode;
                Fragment regionFragment = new SingleChooseDialogFragment();
                Bundle args = new Bundle();
                args.putString("EXTRA_CODE", defaultCode);
                args.putInt("EXTRA_TYPE", 1);
                regionFragment.setArguments(args);
                this.regionFragment = regionFragment;
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.fl_chooser_panel, regionFragment, "CompanyDeepSearchActivity_chooseRegion");
                ft.commit();
            } else {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.show(regionFragment);
                ft.commit();
            }
            // The panel is shown and the region fragment is recorded as shown, for hideChooser to
            // undo.
            chooserPanel.setVisibility(View.VISIBLE);
            shownFragment = regionFragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no keyword there is nothing to search, so the activity finishes before any layout
        // is set and no view fields are bound.
        keyword = getIntent().getStringExtra("EXTRA_KEYWORD_SEARCH");
        if (TextUtils.isEmpty(keyword)) {
            finish();
            return;
        }
        setContentView(R.layout.company_deep_search_layout);
        provinceView = (TextView) findViewById(R.id.tv_province);
        keywordView = (TextView) findViewById(R.id.tv_keyword);
        noResultView = (TextView) findViewById(R.id.tv_no_search_result);
        resultList = (ListView) findViewById(R.id.lv_search_result);
        chooserPanel = findViewById(R.id.fl_chooser_panel);
        keywordView.setText(keyword);
        // Resource 0 is passed because getView inflates its own item layout.
        resultAdapter = new CompanyDeepSearchActivity.SearchResultAdapter(this, 0, searchResults);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(itemClickListener);
        provinceView.setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        new RegionLookupTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        // stopSearch ends the poll loop and the timer. Clearing all handler messages keeps queued
        // results from reaching the destroyed activity.
        stopSearch();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPush(int type, HierarchyItem item) {
        // Only type 1 is treated as a region, with code falling back to area_code when code is
        // empty; the chooser is hidden for any type.
        if (type == 1) {
            RegionItem regionItem = (RegionItem) item;
            regionCode = TextUtils.isEmpty(regionItem.code) ? regionItem.area_code : regionItem.code;
            provinceView.setText(regionItem.name);
        }
        hideChooser();
    }

    /**
     * Per-region snapshot kept in resultCache. The search tap checks situation 200 or checkStatus
     * 2 first, then companies, then noResult. Callers pass -1 where a status has no value yet.
     */
    final class SearchResultState implements Serializable {

        int checkStatus;
        int situation;
        CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo[] companies;
        boolean noResult;

        public SearchResultState(int searchStatus, int checkStatus, String jobId, int situation,
                                 CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo[] companies, boolean noResult) {
            this.checkStatus = checkStatus;
            this.situation = situation;
            this.companies = companies;
            this.noResult = noResult;
        }
    }

    class SearchResultAdapter extends ArrayAdapter<CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo> {

        public SearchResultAdapter(Context context, int resource, List<CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CompanyDeepSearchActivity.SearchResultAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(CompanyDeepSearchActivity.this, R.layout.item_deep_search_result, null);
                holder = new CompanyDeepSearchActivity.SearchResultAdapter.ViewHolder();
                holder.operNameView = (TextView) convertView.findViewById(R.id.tv_oper_name);
                holder.companyView = (TextView) convertView.findViewById(R.id.tv_company);
                holder.registeDateView = (TextView) convertView.findViewById(R.id.tv_registe_date);
                convertView.setTag(holder);
            } else {
                holder = (CompanyDeepSearchActivity.SearchResultAdapter.ViewHolder) convertView.getTag();
            }
            // Each row's background is picked by position. With three rows, row 0 gets the top
            // selector, row 1 the center one and row 2 the bottom one; a single row gets the plain
            // one.
            if (getCount() == 1) {
                ChatMediaUtils.setBackgroundKeepPadding(convertView, R.drawable.list_selector_white);
            } else if (position == 0) {
                ChatMediaUtils.setBackgroundKeepPadding(convertView, R.drawable.list_selector_white_top);
            } else if (position == getCount() - 1) {
                ChatMediaUtils.setBackgroundKeepPadding(convertView, R.drawable.list_selector_white_bottom);
            } else {
                ChatMediaUtils.setBackgroundKeepPadding(convertView, R.drawable.list_selector_white_center);
            }
            CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo info = getItem(position);
            String operNameText = info.oper_name;
            // An empty operator name or start date is shown as "***" inside the formatted string.
            if (TextUtils.isEmpty(operNameText)) {
                operNameText = "***";
            }
            holder.companyView.setText(info.name);
            holder.operNameView.setText(getString(R.string.cc650_text_oper_name, operNameText));
            String registerDate = info.start_date;
            if (TextUtils.isEmpty(registerDate)) {
                registerDate = "***";
            }
            holder.registeDateView.setText(getString(R.string.cc650_text_register_date, registerDate));
            return convertView;
        }

        /**
         * Kept in the row's tag, so reused rows skip findViewById.
         */
        private class ViewHolder {

            public TextView companyView;
            public TextView operNameView;
            public TextView registeDateView;
        }
    }
}
