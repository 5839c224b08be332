/*
 * Company search screen that shows saved search history and hot keywords until a search runs, then
 * shows a CompanySearchResultFragment in their place. onCreate reads plain extras, a scheme jump
 * param or an SDK search action, loads history from a cache file, loads hot keywords from cache or
 * the network, and configures the fragment. onCreateOptionsMenu then builds the SearchView and
 * submits any preset keyword. Helper listener classes reach back through package-level fields and
 * the static searchKeyword and addKeywordToHistory methods. History is kept in searchHistory while
 * the screen is open and written back to the cache file in onDestroy.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.camcard.discoverymodule.fragments.CompanySearchResultFragment;
import com.pelrofen.camcard.discoverymodule.utils.CamCardSchemeUtil;
import com.pelrofen.camcard.discoverymodule.utils.CompanyCacheUtil;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.log.LogAgent2;
import app.cloud.AppConfig;
import app.util.AppUtils;
import app.util2.CommonUtils;
import app.common.util.sdk.SdkDataDecoder;
import com.pelrofen.tianshu.enterpriseinfo.BaseCompanyInfo;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.enterpriseinfo.FuzzySearchResult;
import com.pelrofen.tianshu.enterpriseinfo.HotKeywordResult;
import com.pelrofen.view.FlowLayout2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCompanyActivity extends ActionBarActivity implements View.OnClickListener {
    View fragmentLayout;
    View historyLayout;
    CompanySearchResultFragment resultFragment;
    SearchView searchView = null;
    /**
     * Built in the constructor with a 500 ms length and a 500 ms interval. onDestroy cancels it so
     * it cannot fire after the activity is gone.
     */
    CountDownTimer historyTimer;
    private FlowLayout2 hotKeywordFlow;
    private FlowLayout2 searchKeywordFlow;
    private View searchHistoryLayout;
    /**
     * Holds BaseCompanyInfo entries for display. addSearchHistory puts the newest first and trims
     * the list to 10; onDestroy persists it and clearSearchHistory empties it.
     */
    List<BaseCompanyInfo> searchHistory = new ArrayList<>();
    /**
     * Source tag sent to the result fragment and the page-view log. See onCreate for which input
     * wins.
     */
    String from = null;
    String keyword;
    private String industry;
    private String industryCode;
    private String contactInfo;
    boolean fromPersonalCenter;
    private CamCardSchemeUtil.JumpCompanySearchParam jumpParam;
    /**
     * Only one hot keyword request runs at a time. A new task is created only when none exists or
     * the previous one has finished.
     */
    private HotKeywordTask hotKeywordTask;

    public SearchCompanyActivity() {
        historyTimer = new SearchCountDownTimer(this, 500, 500);
    }

    final void reportPageView() {
        JSONObject json = new JSONObject();
        try {
            // Example: from "me" gives "sl_me"; a null or empty from gives just "sl_".
            String fromTag = TextUtils.isEmpty(from) ? "sl_" : ("sl_" + from);
            json.put("from", fromTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogAgent.pageView("CCCompanySearchResult", json);
    }

    /**
     * Rebuilds the history chips from scratch, so it must run after any change to searchHistory
     * that should show. An empty list hides the whole history section instead.
     */
    final void refreshSearchHistory() {
        if (searchHistory.size() > 0) {
            searchKeywordFlow.removeAllViews();
            for (BaseCompanyInfo info : searchHistory) {
                FlowLayout2 item = searchKeywordFlow;
                View view = LayoutInflater.from(this).inflate(R.layout.item_search_history_or_hot_keyword, null);
                TextView textView = view.findViewById(R.id.tv_text);
                textView.setText(info.getName());
                textView.setOnClickListener(new SearchHistoryClickListener(this, info));
                textView.setOnLongClickListener(new SearchHistoryLongClickListener(this, info));
                item.addView(view);
            }
            searchHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            searchHistoryLayout.setVisibility(View.GONE);
        }
    }

    public SearchView getSearchView() {
        return searchView;
    }

    @Override
    public void onBackPressed() {
        CommonUtils.hideSoftKeyboard(this);
        // The extra trace is logged only when the user leaves while a search is still running.
        if (resultFragment.isSearching()) {
            LogAgent2.trace(100598);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // After clearing, the search view is expanded again so a new query can be typed. A click
        // on any other view routed here only drops search focus.
        if (view.getId() == R.id.tv_clear_all_search_history) {
            LogAgent.action("CCCompanySearch", "CCCompanySearch_clearhistory", null);
            LogAgent2.trace(100599);
            clearSearchHistory();
            if (searchView != null) {
                searchView.setIconified(false);
            }
        } else if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchcompany_layout);
        fragmentLayout = findViewById(R.id.search_company_fragment_layout);
        historyLayout = findViewById(R.id.rl_history);
        searchHistoryLayout = findViewById(R.id.rl_search_history);
        searchKeywordFlow = findViewById(R.id.fl_search_keyword);
        hotKeywordFlow = findViewById(R.id.fl_hot_keyword);
        findViewById(R.id.tv_clear_all_search_history).setOnClickListener(this);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Intent intent = getIntent();
        boolean jumpFromJsApi = false;
        boolean showAuthEntry = false;
        CompanySearchResultFragment.AreaChoice areaChoice = null;
        // Precedence for from: "me" for the personal center, then an explicit from extra, then a
        // non-empty jump param from, and last the SDK action below. Example: personal center plus
        // a jump param with from "x" ends as "x".
        if (intent != null) {
            fromPersonalCenter = intent.getBooleanExtra("search_company_from_personal_center", false);
            keyword = intent.getStringExtra("EXTRA_KEYWORD_SEARCH");
            jumpFromJsApi = intent.getBooleanExtra("EXTAR_JUMP_FROM_JS_API", false);
            if (fromPersonalCenter) {
                from = "me";
            }
            if (intent.hasExtra("EXTAR_SEARCH_COMPANY_FROM")) {
                from = intent.getStringExtra("EXTAR_SEARCH_COMPANY_FROM");
            }
            jumpParam = (CamCardSchemeUtil.JumpCompanySearchParam) intent.getSerializableExtra("jump_company_search_param");
            // A scheme jump param replaces the plain keyword extra. It also supplies the industry,
            // the initial area and the auth-entry flag.
            if (jumpParam != null) {
                keyword = jumpParam.keywords;
                industry = jumpParam.industry;
                industryCode = jumpParam.industry_code;
                areaChoice = new CompanySearchResultFragment.AreaChoice(jumpParam.province_code, jumpParam.city_code, jumpParam.region);
                showAuthEntry = jumpParam.isShowAuthEntry();
                if (!TextUtils.isEmpty(jumpParam.from)) {
                    from = jumpParam.from;
                }
            }
        }
        String historyJson = CompanyCacheUtil.readCacheFile(this, "searchcompany_history.json");
        FuzzySearchResult.Data data = null;
        // A missing or malformed history file is tolerated: the exception is printed and the
        // history stays empty.
        try {
            data = new FuzzySearchResult.Data(new JSONObject(historyJson));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data != null && data.items != null) {
            searchHistory.addAll(Arrays.asList(data.items));
        }
        refreshSearchHistory();
        boolean needRequest = true;
        // Domestic builds use cached hot keywords when there is at least one. Otherwise the
        // default array is shown at once and a network refresh starts. International builds hide
        // the hot keyword section and skip the request.
        if (!AppConfig.getInstance().isInternationalVersion()) {
            HotKeywordResult hotKeyword = CompanyCacheUtil.getHotKeywordResult(this);
            if (hotKeyword != null && hotKeyword.data != null && hotKeyword.data.hotkeys != null && hotKeyword.data.hotkeys.length > 0) {
                showHotKeywords(hotKeyword.data.hotkeys);
                needRequest = false;
            }
        } else {
            findViewById(R.id.tv_hot_search_title).setVisibility(View.GONE);
            hotKeywordFlow.setVisibility(View.GONE);
            needRequest = false;
        }
        if (needRequest) {
            showHotKeywords(getResources().getStringArray(R.array.default_hot_keyword_array));
            if (hotKeywordTask == null || hotKeywordTask.getStatus() == AsyncTask.Status.FINISHED) {
                hotKeywordTask = new HotKeywordTask();
                hotKeywordTask.execute(new Void[0]);
            }
        }

        // An SDK search intent overrides both keyword and from, decoding its company and contact
        // extras with the caller's package. If a decode throws, keyword is cleared, but a
        // contactInfo decoded before the failure keeps its value.
        if (intent != null && "com.pelrofen.camcard.ACTION_SEARCH_COMPANY".equals(intent.getAction())) {
            String name = intent.getStringExtra("EXTRA_COMPANY");
            String contact = intent.getStringExtra("EXTRA_CONTACT_INFO");
            String pkg = intent.getStringExtra("EXTRA_PKG");
            from = AppUtils.concatTwo("SDK_", pkg);

            try {
                contactInfo = SdkDataDecoder.decode(pkg, contact);
                keyword = SdkDataDecoder.decode(pkg, name);
            } catch (Exception e) {
                keyword = null;
            }
        }
        // All settings are applied to the fragment before the transaction is committed.
        resultFragment = new CompanySearchResultFragment();
        if (!TextUtils.isEmpty(industryCode)) {
            resultFragment.setIndustryName(industry);
            resultFragment.setIndustryCode(industryCode);
        }
        resultFragment.setMine(fromPersonalCenter);
        resultFragment.setSource(from);
        resultFragment.setShowExtraHint(jumpFromJsApi);
        resultFragment.setKeyword(keyword);
        resultFragment.setFromTag(contactInfo);
        resultFragment.setInitialArea(areaChoice);
        resultFragment.setShowVipHint(showAuthEntry);
        FragmentTransaction tt = getSupportFragmentManager().beginTransaction();
        tt.replace(R.id.search_company_fragment_layout, resultFragment, null);
        tt.commit();
        // With an industry code the results area shows at once instead of the history.
        if (!TextUtils.isEmpty(industryCode)) {
            fragmentLayout.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_company_menu, menu);
        MenuItem searchMenu = menu.findItem(R.id.menu_item_search);
        searchView = (SearchView) searchMenu.getActionView();
        // The large max width lets the search view fill the action bar.
        searchView.setMaxWidth(10000);
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(new SearchQueryTextListener(this));
        searchView.setOnCloseListener(new SearchCloseListener(this));
        searchView.setIconified(false);
        // With a preset keyword or industry, focus is cleared instead of leaving the field ready
        // for typing.
        if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(industryCode)) {
            searchView.setIconified(false);
        } else {
            searchView.clearFocus();
        }
        searchView.setQueryHint(getString(R.string.cc_cm_search_company_default_hint));

        // The query hint uses the cached lead-in text when present. Otherwise a hot keyword
        // request starts, unless one is already running, and its result sets the hint later.
        if (!AppConfig.getInstance().isInternationalVersion()) {
            boolean needRequest = true;
            HotKeywordResult hotKeyword = CompanyCacheUtil.getHotKeywordResult(this);
            if (hotKeyword != null && hotKeyword.data != null && !TextUtils.isEmpty(hotKeyword.data.leadin)) {
                searchView.setQueryHint(hotKeyword.data.leadin);
                needRequest = false;
            }
            if (needRequest && (hotKeywordTask == null || hotKeywordTask.getStatus() == AsyncTask.Status.FINISHED)) {
                hotKeywordTask = new HotKeywordTask();
                hotKeywordTask.execute(new Void[0]);
            }
        }

        if (!TextUtils.isEmpty(keyword)) {
            // Passing true submits the preset keyword through the query listener, so a search
            // starts as soon as the menu is built.
            searchView.setQuery(keyword, true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // History is saved as a FuzzySearchResult.Data with its count and items, the format
        // onCreate reads back.
        FuzzySearchResult.Data data = new FuzzySearchResult.Data(null);
        data.num = searchHistory.size();
        data.items = searchHistory.toArray(new BaseCompanyInfo[data.num]);
        try {
            CompanyCacheUtil.writeCacheFile(this, "searchcompany_history.json", data.toJSONObject().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (historyTimer != null) {
            historyTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            CommonUtils.hideSoftKeyboard(this);
            if (resultFragment.isSearching()) {
                LogAgent2.trace(100598);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragmentLayout.getVisibility() == View.VISIBLE) {
            reportPageView();
        }
        DiscoveryApplication.hostApp.startInitWork(this);
    }

    void clearSearchHistory() {
        searchHistory.clear();
        refreshSearchHistory();
        // The cache file is emptied right away, though onDestroy later writes whatever the list
        // then holds.
        CompanyCacheUtil.writeCacheFile(this, "searchcompany_history.json", "");
    }

    // Switches to the result page and starts a search for the given keyword.
    static void searchKeyword(SearchCompanyActivity activity, String keyword) {
        // The start index is reset to 0, so each new keyword fetches results from the beginning.
        activity.fragmentLayout.setVisibility(View.VISIBLE);
        activity.historyLayout.setVisibility(View.GONE);
        activity.keyword = keyword;
        activity.resultFragment.setKeyword(activity.keyword);
        activity.resultFragment.setStartIndex(0);
        activity.resultFragment.setSource(activity.from);
        activity.resultFragment.searchCompanies(keyword, 0, null);
        activity.reportPageView();
    }

    /**
     * Static bridge that lets listener classes reach the private addSearchHistory. It does not
     * redraw the chips; that needs refreshSearchHistory.
     */
    static void addKeywordToHistory(SearchCompanyActivity activity, String keyword) {
        activity.addSearchHistory(keyword);
    }

    /**
     * Replaces every hot keyword chip with one per string. Null or empty input, and international
     * builds, leave the current chips as they are.
     */
    private void showHotKeywords(String[] keywords) {
        if (AppConfig.getInstance().isInternationalVersion()) {
            return;
        }
        if (keywords == null || keywords.length == 0) {
            return;
        }
        hotKeywordFlow.removeAllViews();
        for (String item : keywords) {
            FlowLayout2 flowLayout = hotKeywordFlow;
            View inflatedView = LayoutInflater.from(this).inflate(R.layout.item_search_history_or_hot_keyword, null);
            TextView textView = inflatedView.findViewById(R.id.tv_text);
            textView.setText(item);
            textView.setOnClickListener(new HotSearchClickListener(this, item));
            flowLayout.addView(inflatedView);
        }
    }

    private void addSearchHistory(String keyword) {
        // Entries made from typed keywords carry only a name and a fixed id string.
        BaseCompanyInfo info = new BaseCompanyInfo(null);
        info.id = "-2147483648";
        info.name = keyword;
        // A matching name is removed first, so repeating a keyword moves it to the front instead
        // of duplicating it. Example: history [b, a] plus a gives [a, b].
        for (BaseCompanyInfo item : searchHistory) {
            if (item.name.equals(keyword)) {
                searchHistory.remove(item);
                break;
            }
        }
        searchHistory.add(0, info);
        // Example: 10 entries plus a new one makes 11, and the last, oldest entry is dropped.
        if (searchHistory.size() > 10) {
            searchHistory.remove(searchHistory.size() - 1);
        }
    }

    /**
     * Fetches hot keywords on a background thread and caches a successful result. The main-thread
     * step then shows the keywords and sets the lead-in as the query hint.
     */
    private class HotKeywordTask extends AsyncTask<Void, Void, Boolean> {
        private HotKeywordResult hotKeywordResult;

        @Override
        protected Boolean doInBackground(Void... voids) {
            hotKeywordResult = EnterpriseInfoApi.getInstance().getHotKeywords();
            // Only an OK response with data is cached and reported as success. On failure,
            // whatever keywords are already on screen stay there.
            if (hotKeywordResult != null && hotKeywordResult.isOk() && hotKeywordResult.data != null) {
                CompanyCacheUtil.saveHotKeywordResult(SearchCompanyActivity.this, hotKeywordResult);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                showHotKeywords(hotKeywordResult.data.hotkeys);
                // searchView is still null if the options menu has not been created yet.
                if (!AppConfig.getInstance().isInternationalVersion() && searchView != null) {
                    searchView.setQueryHint(hotKeywordResult.data.leadin);
                }
            }
        }
    }
}
