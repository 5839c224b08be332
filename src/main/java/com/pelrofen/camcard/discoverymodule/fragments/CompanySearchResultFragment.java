/*
 * Shows company search results page by page and lets the user narrow them by industry, region and
 * an advanced filter, or by a capital range in the international South Korea build.
 * searchCompanies snapshots the conditions, AdvanceSearchRunnable queries EnterpriseInfoApi on a
 * worker thread with the current codes and buildFilterJson(), and SearchResultHandler applies the
 * answer on the main thread to companies, startIndex, noMoreData and the footer. Chooser fragments
 * are added to the chooser panel once, then only shown or hidden, and choices take effect in
 * onReply, onError, onPush and onAdvanceFilterSelected, each restarting the search at index 0.
 * onCreateView and onActivityCreated read most setters, so those must be called first.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.data.AuthStatusInfo;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.camcard.discoverymodule.DiscoveryFlag;
import com.pelrofen.camcard.discoverymodule.DiscoveryTag;
import com.pelrofen.camcard.discoverymodule.activitys.CompanyDeepSearchActivity;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.camcard.discoverymodule.utils.CompanyCacheUtil;
import app.cloud.AppConfig;
import app.cloud.RegionHelper;
import app.callback.ConnectionListener;
import app.callback.PushListener;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.connection.HierarchyItem;
import com.pelrofen.tianshu.enterpriseinfo.AdvanceSearchFilter;
import com.pelrofen.tianshu.enterpriseinfo.CompanyCapital;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.enterpriseinfo.SearchResult;
import com.pelrofen.tianshu.enterpriseinfo.SimpleCompanyInfo;
import com.pelrofen.view.CenteredImageSpan;
import com.pelrofen.webview.ShareUrls;
import com.pelrofen.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click and item-click listener of its views and hands itself to each
 * chooser fragment as listener and callback; the selection handlers further down are where those
 * choices take effect.
 */
public class CompanySearchResultFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, ConnectionListener,
		AdvanceSearchFilterFragment.FilterResultCallback, DiscoveryTag,
		DiscoveryFlag, PushListener {

        /**
         * Row view references kept in the row's tag by CompanyResultAdapter.getView, so a recycled
         * row skips the findViewById lookups.
         */
        public static class CompanyItemHolder {
                public TextView operName;
                public TextView companyName;
                public TextView regDate;
                public TextView regCapi;
                public TextView statusText;
                public View businessLayout;
                public TextView businessText;
                public View highlightLayout;
                public TextView highlightPrefix;
                public TextView highlightText;
        }

        public interface UrlProvider {
                String getUrl();
        }

	ListView resultList;
	CompanyResultAdapter resultAdapter;
	/**
	 * Empty, non-selectable header at list position 0; it shifts every company row down by one,
	 * which parent.getItemAtPosition in onItemClick accounts for through the list's wrapping
	 * adapter.
	 */
	TextView emptyHeader;
	View emptyLayout;
	TextView emptyText;
	TextView deepSearchButton;

	/**
	 * Search keyword given by setKeyword; every search, detail URL and deep search started from
	 * this fragment uses it.
	 */
	private String keyword;

        /**
         * Conditions of the most recently started search, written by searchCompanies; while a
         * request is loading, a call with all of them unchanged is dropped as a duplicate.
         * lastExtra holds the uniqueId and lastFilterJson the text of filterJson.
         */
        String lastKeyword;
        String lastProvinceCode;
        String lastCityCode;
        int lastStartIndex;
        String lastExtra;
        String lastFromTag;

        String lastSearchText;
        String lastFilterJson;

        ProgressBar progressBar;
        private TextView extraHintView;

        private TextView industryText;
        private TextView addressText;
        private TextView filterText;
        /**
         * Right-hand compound drawables of the three chooser labels; toggleArrow flips their level
         * between 0 and 10000 when a chooser opens.
         */
        private Drawable industryArrow;
        private Drawable addressArrow;
        private Drawable filterArrow;

        /**
         * Container the chooser fragments are added to; tapping it reaches the last branch of
         * onClick and closes the open chooser.
         */
        private View chooserPanel;
        private View industryChooserView;
        private View industryDivider;
        /**
         * Advanced filter tab and its divider, made visible by refreshFilterState once a cached
         * filter definition has entries, or in the international South Korea build.
         */
        View filterChooserView;
        View filterDivider;

        /**
         * Load-more row, built in onCreateView but attached to the list only by showLoadMoreFooter
         * or showLoadLimitFooter; its "FOOTER" tag is how onItemClick tells it apart.
         */
        private View loadMoreFooter;
        private TextView footerLabel;
        /**
         * Inflated only when showVipHint is set; onResume and AuthStatusTask touch it only on that
         * same path.
         */
        private ViewStub vipHintStub;

        private String industryName;
        private String industryParentCode;
        /**
         * Current search conditions. AdvanceSearchRunnable reads these on its worker thread when
         * it runs, not the values they had when searchCompanies was called.
         */
        String industryCode;
        String provinceCode;
        String cityCode;
	String searchText;
	String fromTag;
	/**
	 * Filter definition handed to AdvanceSearchFilterFragment when that chooser is first created;
	 * refreshFilterState sets it from the cache.
	 */
	AdvanceSearchFilter advanceFilter;

        /**
         * Region to preselect, applied once in onCreateView to provinceCode, cityCode and the
         * address label.
         */
        private AreaChoice initialArea;

        String lastIndustryCode;

        /**
         * Advanced filters chosen in onAdvanceFilterSelected; buildFilterJson reads each element's
         * "filter" name and "filter_value".
         */
        JSONArray filterJson;

	/**
	 * Chooser fragment last opened, or null; dismissCurrentChooser returns and clears it, and
	 * onClick uses that to close a chooser when its own tab is tapped again.
	 */
	private Fragment currentChooser = null;

	/**
	 * Each chooser is created on its first opening, kept here and afterwards only shown or hidden,
	 * so it keeps its state between openings.
	 */
	Fragment industryFragment;
        Fragment addressFragment;
	Fragment advanceFilterFragment;
	Fragment capitalFragment;

	/**
	 * Backing list of resultAdapter: cleared when an answer for index 0 arrives and appended to
	 * for later pages.
	 */
	List<SimpleCompanyInfo> companies = new ArrayList<SimpleCompanyInfo>();
	/**
	 * Offset of the next page to ask for; SearchResultHandler sets it to the number of companies
	 * listed after each answer.
	 */
	int startIndex = 0;
        /**
         * True when the last answer brought items and the list is still shorter than the server's
         * total, e.g. 20 listed of 45; SearchResultHandler recomputes it after each answer and
         * attaches the footer when it holds.
         */
        boolean noMoreData = false;

        /**
         * Both are set when a request starts and cleared by SearchResultHandler; loading also
         * gates the duplicate check in searchCompanies and is reset when no network is found,
         * while searching is what isSearching reports.
         */
        private boolean searching = false;
        boolean loading = false;

        /**
         * Where the search was opened from; "me" turns on the extra hint, the value builds the
         * "sl_" request source, and onActivityCreated sends it as the first search's uniqueId.
         */
        private String source = null;

        /**
         * Read in onCreateView, so setShowExtraHint and setShowIndustryChooser must be called
         * before the view exists.
         */
        private boolean showExtraHint = false;
        private boolean showIndustryChooser = true;

        private AuthStatusTask authTask;
        /**
         * Link from the auth status check; while it is empty, onResume hides the VIP hint for a
         * user who is not logged in.
         */
        String vipUrl = null;
        private boolean showVipHint = false;
        /**
         * Whether the user was not logged in when the filter state was last refreshed; onResume
         * reruns refreshFilterState when this changes.
         */
        private boolean notVip = false;

        /**
         * When set, "me" replaces source in the request source of detail pages.
         */
        private boolean isMine;

        /**
         * Chosen capital range; capiFrom of -1 means none, and buildFilterJson adds "fix_employee"
         * only when capiFrom is 0 or more.
         */
        private String capitalCode = null;
        private int capiFrom = -1;
        private int capiTo = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Bound to the main looper, so messages posted by the search worker thread are handled on the
	 * UI thread.
	 */
	Handler handler = new SearchResultHandler(this);

	/**
	 * Reruns the current search from index 0; searchCompanies touches views, so this must run on
	 * the main thread.
	 */
	Runnable reloadTask = new ReloadSearchRunnable(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_company, null, false);
		resultList = (ListView) v.findViewById(R.id.lv_search_result);
                resultList.setFooterDividersEnabled(false);
                progressBar = (ProgressBar) v.findViewById(R.id.pb_load_data);
                emptyHeader = (TextView) inflater.inflate(R.layout.empty_textview, resultList, false);
		resultList.addHeaderView(emptyHeader, null, false);
		emptyHeader.setText("");
                // The adapter works on the companies list itself, so SearchResultHandler changes
                // that list in place and then calls notifyDataSetChanged.
                resultAdapter = new CompanyResultAdapter(getActivity(), 0,
                                companies);
		resultList.setAdapter(resultAdapter);
                // Inflated once and kept; showLoadMoreFooter and showLoadLimitFooter only relabel
                // and attach this same view.
                loadMoreFooter = inflater
                                .inflate(R.layout.search_company_load_more_footer, null);
                footerLabel = (TextView) loadMoreFooter
                                .findViewById(R.id.tv_footer_label);
                loadMoreFooter.setTag("FOOTER");
                emptyLayout = v.findViewById(R.id.ll_list_emptyview);
		emptyText = (TextView) v.findViewById(R.id.tv_list_emptyview);
                extraHintView = (TextView) v.findViewById(R.id.tv_extra_search_hint);
                // Needs both setShowExtraHint(true) and source "me" before the view is created;
                // otherwise the hint stays gone.
                if (showExtraHint && TextUtils.equals(source, "me")) {
			extraHintView.setVisibility(View.VISIBLE);
		} else {
			extraHintView.setVisibility(View.GONE);
		}
		deepSearchButton = (TextView) emptyLayout
				.findViewById(R.id.tv_go_2_deep_search);
		deepSearchButton.setOnClickListener(this);

		resultList.setOnItemClickListener(this);

                industryText = (TextView) v.findViewById(R.id.tv_industry_chooser);
                addressText = (TextView) v.findViewById(R.id.tv_address_chooser);
                filterText = (TextView) v.findViewById(R.id.tv_advance_filter_chooser);
                // Index 2 of getCompoundDrawables is the right-hand drawable of each label.
                industryArrow = industryText.getCompoundDrawables()[2];
                addressArrow = addressText.getCompoundDrawables()[2];
                filterArrow = filterText.getCompoundDrawables()[2];

		chooserPanel = v.findViewById(R.id.ll_chooser_panel);
		chooserPanel.setOnClickListener(this);
                industryChooserView = v.findViewById(R.id.ll_industry_chooser);
                industryDivider = v
                                .findViewById(R.id.divider_between_industry_chooser_and_address_chooser);
                filterChooserView = v.findViewById(R.id.ll_advance_filter_chooser);
                filterDivider = v
                                .findViewById(R.id.divider_between_address_chooser_and_advance_filter_chooser);
                industryChooserView.setOnClickListener(this);
                filterChooserView.setOnClickListener(this);
                v.findViewById(R.id.ll_address_chooser).setOnClickListener(this);

                // setShowIndustryChooser(false) before view creation hides the industry tab and
                // the divider after it.
                if (!showIndustryChooser) {
                        industryChooserView.setVisibility(View.GONE);
                        industryDivider.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(industryName)) {
                        industryText.setText(industryName);
                }
                // An initial area sets the region conditions. With level "All", the four listed
                // codes leave provinceCode null and put the code into cityCode, while any other
                // code goes into both; e.g. code "BJ" gives province null and city "BJ". With any
                // other level, provinceCode takes the code and cityCode the level, e.g. ("X", "Y")
                // gives province "X" and city "Y". cityCode later becomes the postcodes of
                // buildFilterJson.
                if (initialArea != null) {
                        String areaCode = initialArea.code;
                        String level = initialArea.level;
                        String areaName = initialArea.displayName;
                        if (areaCode != null && level.equals("All")) {
                                if (areaCode.equals("BJ")
                                                || areaCode.equals("SH")
                                                || areaCode.equals("TJ")
                                                || areaCode.equals("CQ")) {
                                        provinceCode = null;
                                } else {
                                        provinceCode = areaCode;
                                }
                                cityCode = areaCode;
                                addressText.setText(areaName);
                        } else if (areaCode != null || cityCode != null) {
                                provinceCode = areaCode;
                                cityCode = level;
                                addressText.setText(areaName);
                        }
                }

                // Inflating the stub swaps in the hint layout; later setVisibility calls on the
                // stub reach the inflated view, and both hint buttons are routed to onClick.
                if (showVipHint) {
                        vipHintStub = (ViewStub) v
                                        .findViewById(R.id.layout_company_vip_hint_stub);
                        vipHintStub.inflate();
                        v.findViewById(R.id.tv_know_company_vip).setOnClickListener(this);
                        v.findViewById(R.id.tv_open_company_vip).setOnClickListener(this);
                }
                // Recorded so onResume can tell whether the login state changed while the page was
                // away.
                notVip = !DiscoveryApplication.hostApp.isLoggedIn(getActivity());
		refreshFilterState();
		return v;
	}

        @Override
        public void onResume() {
                super.onResume();

                // With the VIP hint enabled, a logged-in user sees it at once; otherwise it is
                // hidden until a vipUrl is known and an AuthStatusTask is started, never a second
                // one while an earlier task is still pending or running.
                if (showVipHint) {
                        if (DiscoveryApplication.hostApp.isLoggedIn(getActivity()))
                        {
                                vipHintStub.setVisibility(View.VISIBLE);
                        } else {
                                if (TextUtils.isEmpty(vipUrl))
                                {
                                        vipHintStub.setVisibility(View.GONE);
                                }

                                if (authTask == null
                                                || authTask.getStatus() == AsyncTask.Status.FINISHED) {
                                        authTask = new AuthStatusTask();
                                        authTask.execute();
                                }
                        }
                }

                boolean currNotVip = !DiscoveryApplication.hostApp.isLoggedIn(getActivity());

                if (notVip != currNotVip)
                {
                        notVip = currNotVip;
                        refreshFilterState();
                }
        }

	/**
	 * Shows the advanced filter tab when the cached filter definition has at least one entry, and
	 * in the international South Korea build, where the tab reads as the capital chooser.
	 * Otherwise FilterLoadRunnable is started on a new thread and the tab keeps its layout
	 * visibility.
	 */
	private void refreshFilterState() {
		boolean hasFilter = false;
		AdvanceSearchFilter filter = CompanyCacheUtil
				.getAdvanceSearchFilter(getActivity());
                if (filter != null && filter.data != null
                                && filter.data.filter != null
                                && filter.data.filter.length > 0) {
			hasFilter = true;
                }
                if (AppConfig.getInstance().isInternationalVersion()
                                && RegionHelper.isSouthKorea()) {
                        filterText.setText(R.string.label_search_condition_no_limit_capital);
                        hasFilter = true;
                }
		if (!hasFilter) {
			new Thread(new FilterLoadRunnable(this)).start();
		} else {
                        advanceFilter = filter;
                        filterDivider.setVisibility(View.VISIBLE);
                        filterChooserView.setVisibility(View.VISIBLE);
                }
        }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An initial search runs only when a search text or an industry code was set before the
		// activity was created. The search sends searchText as the navigation category.
		if (!TextUtils.isEmpty(searchText) || !TextUtils.isEmpty(industryCode)) {
                        // The source goes in as the uniqueId argument, so only this first search
                        // carries it; searches started by choosers, results and the footer pass
                        // null.
                        searchCompanies(keyword, 0, source);
		}
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Runs once per process: the stored PROCESS_ID differs from the current pid until this
		// process has recorded its own, and commit writes it synchronously, so later fragments in
		// the same process skip the block.
		int pid = prefs.getInt("PROCESS_ID", -1);
		int mePid = android.os.Process.myPid();
		if (pid != mePid) {
			prefs.edit().putInt("PROCESS_ID", mePid).commit();
			// A WebView never attached to a window loads the page built for id "1" with JavaScript
			// on and a product tag plus the app version added to the user agent;
			// PreloadWebViewRunnable stops and destroys it 3000 ms later through a Handler on this
			// thread.
			WebView mWebView = new WebView(getActivity());
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings
					.setUserAgentString(webSettings.getUserAgentString()
							+ " CamCard/"
							+ getString(R.string.app_version));
			mWebView.setWebViewClient(new PreloadWebViewClient(this));
			mWebView.loadUrl(EnterpriseInfoApi.getInstance().buildRequestUrl(
					"1", DiscoveryApplication.hostApp
							.getDeviceToken(getActivity()), null, null));
			new Handler().postDelayed(new PreloadWebViewRunnable(this, mWebView), 3000);
		}
	}

	/**
	 * Dispatches by view id; each chooser tab first closes whatever chooser is open, so at most
	 * one is visible.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The deep search starts here only when hostApp reports the user is not logged in;
		// otherwise the fragment is handed to hostApp.attachFragment.
		if (id == R.id.tv_go_2_deep_search) {
			LogAgent.action("CCCompanySearchResult",
					"CCCompanySearchResult_deepsearch", null);
			LogAgent2.logAction(100901);
			if (!DiscoveryApplication.hostApp
					.isLoggedIn(getActivity())) {
				startDeepSearch();
			} else {
				DiscoveryApplication.hostApp
						.attachFragment(CompanySearchResultFragment.this);
			}
                } else if (id == R.id.ll_industry_chooser) {
                        LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_industry", null);
                        // Tapping the tab of the chooser that was just open only closes it;
                        // otherwise the industry chooser is created on first use or the kept one
                        // is shown. onReply treats requestCode 1 as industry and 4 as region, the
                        // values passed as fourth argument here and to the region chooser.
                        Fragment lastChooser = dismissCurrentChooser();
                        if (industryFragment == null || lastChooser != industryFragment) {
				if (industryFragment == null) {
					Fragment fragment = ChooseDoubleItemDialogFragment
							.newInstance(industryParentCode, industryCode, 3,
									1, false);
					((ChooseDoubleItemDialogFragment) fragment)
							.setSelectionListener(this);
					((ChooseDoubleItemDialogFragment) fragment)
							.setCallback(CompanySearchResultFragment.this);
					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();
                                        transaction
                                                        .add(R.id.ll_chooser_panel, fragment,
                                                                        "SearchCompanyFragment_Doublechoose");
					transaction.commit();
					industryFragment = fragment;
					// The arrow is toggled here only when the chooser is created; on later
					// openings this method does not call onChooserShown.
					onChooserShown(false, industryFragment);
				} else {
					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();
					transaction.show(industryFragment);
					transaction.commit();
				}
				chooserPanel.setVisibility(View.VISIBLE);
				currentChooser = industryFragment;
                        } else {
                                return;
                        }
                } else if (id == R.id.ll_address_chooser) {
                        LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_region", null);
                        Fragment lastChooser = dismissCurrentChooser();
                        // Same toggle as the industry tab, with the region chooser opened on the
                        // current provinceCode and cityCode.
                        if (addressFragment == null || lastChooser != addressFragment) {
                                if (addressFragment == null) {
                                        Fragment fragment = ChooseDoubleItemDialogFragment
                                                        .newInstance(provinceCode, cityCode, 2, 4, false);
                                        ((ChooseDoubleItemDialogFragment) fragment)
                                                        .setSelectionListener(this);
                                        ((ChooseDoubleItemDialogFragment) fragment)
                                                        .setCallback(CompanySearchResultFragment.this);
                                        FragmentTransaction transaction = getFragmentManager()
                                                        .beginTransaction();
                                        transaction
                                                        .add(R.id.ll_chooser_panel, fragment,
                                                                        "SearchCompanyFragment_Doublechoose");
                                        transaction.commit();
                                        addressFragment = fragment;
                                        onChooserShown(false, addressFragment);
                                } else {
                                        FragmentTransaction transaction = getFragmentManager()
                                                        .beginTransaction();
                                        transaction.show(addressFragment);
                                        transaction.commit();
                                }
                                currentChooser = addressFragment;
                                chooserPanel.setVisibility(View.VISIBLE);
                        } else {
                                return;
                        }
                } else if (id == R.id.ll_advance_filter_chooser) {
                        LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_filter", null);
                        Fragment lastChooser = dismissCurrentChooser();
                        // In the international South Korea build this tab opens a capital chooser
                        // preselected with capitalCode at its creation, with this fragment as push
                        // listener (see onPush); elsewhere it opens AdvanceSearchFilterFragment
                        // with the cached filter definition and this fragment as result callback.
                        if (AppConfig.getInstance().isInternationalVersion()
                                        && RegionHelper.isSouthKorea()) {
                                if (capitalFragment == null || lastChooser != capitalFragment) {
                                        if (capitalFragment == null) {
                                                String code = capitalCode;
                                                SingleChooseDialogFragment fragment = new SingleChooseDialogFragment();
                                                Bundle args = new Bundle();
                                                args.putString("EXTRA_CODE", code);
                                                args.putInt("EXTRA_TYPE", 3);
                                                fragment.setArguments(args);
                                                fragment.setPushListener(this);
                                                fragment.setCallback(this);

                                                FragmentTransaction transaction = getFragmentManager()
                                                                .beginTransaction();
                                                transaction
                                                                .add(R.id.ll_chooser_panel, fragment,
                                                                                "SearchCompanyFragment_Doublechoose");
                                                transaction.commit();
                                                capitalFragment = fragment;
                                                onChooserShown(false, capitalFragment);
                                        } else {
                                                FragmentTransaction transaction = getFragmentManager()
                                                                .beginTransaction();
                                                transaction.show(capitalFragment);
                                                transaction.commit();
                                        }
                                        currentChooser = capitalFragment;
                                } else {
                                        return;
                                }
                        } else {
                                if (advanceFilterFragment == null || lastChooser != advanceFilterFragment) {
                                        if (advanceFilterFragment == null) {
                                                AdvanceSearchFilter filter = advanceFilter;
                                                Fragment fragment = new AdvanceSearchFilterFragment();
                                                Bundle args = new Bundle();
                                                args.putSerializable(
                                                                "EXTRA_ADVANCE_SEARCH_FILTER",
                                                                filter);
                                                fragment.setArguments(args);
                                                ((AdvanceSearchFilterFragment) fragment)
                                                                .setResultCallback(this);
                                                ((AdvanceSearchFilterFragment) fragment)
                                                                .setFilterListener(CompanySearchResultFragment.this);
                                                FragmentTransaction transaction = getFragmentManager()
                                                                .beginTransaction();
                                                transaction
                                                                .add(R.id.ll_chooser_panel, fragment,
                                                                                "SearchCompanyFragment_AdvanceSearchFilter");
                                                transaction.commit();
                                                advanceFilterFragment = fragment;
                                                onChooserShown(false, advanceFilterFragment);
                                        } else {
                                                FragmentTransaction transaction = getFragmentManager()
                                                                .beginTransaction();
                                                transaction.show(advanceFilterFragment);
                                                transaction.commit();
                                        }
                                        currentChooser = advanceFilterFragment;
                                } else {
                                        return;
                                }
                        }
                        // Reached only after the filter or capital chooser was opened; each early
                        // return above leaves the panel closed, as dismissCurrentChooser already
                        // hid it.
                        chooserPanel.setVisibility(View.VISIBLE);
                        LogAgent2.logAction(201214);
                } else if (id == R.id.tv_know_company_vip) {
                        LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_knowcompany", null);
                        LogAgent2.logAction(201216);
                        WebViewActivity.start(getActivity(), ShareUrls.getBenefitUrl("nav_search"));
                } else if (id == R.id.tv_open_company_vip) {
                        LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_companyauth", null);
                        LogAgent2.logAction(201217);
                        DiscoveryApplication.hostApp.requestConfirm(CompanySearchResultFragment.this,
                                        new CompanyAuthConfirmCallback(this));
                } else {
                        // The only other view wired to this listener is the chooser panel; tapping
                        // it closes the open chooser.
                        dismissCurrentChooser();
                }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK answers act. 256 to 258 each log their own action and restart the search
		// at index 0; 259 and 260 start the deep search if the user is still not logged in; 261,
		// the code startDeepSearch uses, restarts the search.
		if (resultCode == Activity.RESULT_OK) {
                        if (requestCode == 256 || requestCode == 257
                                        || requestCode == 258) {
				if (requestCode == 256) {
                                        LogAgent2.logAction(100904);
                                } else if (requestCode == 258) {
                                        LogAgent2.logAction(100906);
                                } else if (requestCode == 257) {
                                        LogAgent2.logAction(100908);
                                }

				startIndex = 0;
                                searchCompanies(keyword, 0, null);
                        } else if (requestCode == 259
                                        || requestCode == 260) {
				boolean isLogged = DiscoveryApplication.hostApp
						.isLoggedIn(getActivity());
                                if (!isLogged) {
                                        startDeepSearch();
                                }
                        } else if (requestCode == 261) {
                                startIndex = 0;
                                searchCompanies(keyword, 0, null);
                        }
                }
        }

        /**
         * Shows "***" for null or empty text, e.g. a missing registration date.
         */
        public static String maskIfEmpty(String text) {
                return TextUtils.isEmpty(text) ? "***" : text;
        }

        /**
         * Builds the detail page URL from the company id, the device token, a request source and
         * the keyword. The source is "sl_" followed by source, or by "me" when setMine(true) was
         * called; with neither it is just "sl_".
         */
        String buildDetailUrl(SimpleCompanyInfo companyInfo) {
                String searchSource;
                if (isMine) {
                        searchSource = "me";
                } else {
                        searchSource = source;
                }
                String requestSource = TextUtils.isEmpty(searchSource) ? "sl_"
                                : "sl_" + searchSource;
                String requestUrl = EnterpriseInfoApi.getInstance().buildRequestUrl(companyInfo.id,
                                DiscoveryApplication.hostApp
					.getDeviceToken(getActivity()),
				requestSource, keyword);
                return requestUrl;
        }

        /**
         * Acts only when showResult is set; the corporate page is opened by id and name without an
         * open callback.
         */
        public void openCompanyPage(boolean showResult, String id,
                        String name) {
                if (showResult) {
                        LogAgent2.logAction(100605);
                        String requestUrl = EnterpriseInfoApi
                                        .getInstance()
                                        .buildCorpUrl(id, name);

                        DiscoveryApplication.hostApp.openSearchResult(getActivity(),
                                        requestUrl, null);
                }
        }

	/**
	 * ListView gives id -1 to header and footer rows, while ArrayAdapter gives each company row
	 * its position, so id -1 here means a row that is not a company.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                if (id != -1L) {
			LogAgent.action("OS_Exchange", "kocorp_detail", null);
                        SimpleCompanyInfo item = (SimpleCompanyInfo) parent
                                        .getItemAtPosition(position);
                        LogAgent.action(
                                        "CCCompanySearchResult",
                                        "CCCompanySearchResult_companyone",
                                        LogAgent.json()
                                                        .add("id",
							item.id)
                                                        .add("name",
							item.name)
					.add("index", position)
                                                        .add("startindex",
							startIndex).get());
			FragmentActivity activity = getActivity();
			if (activity instanceof SearchCompanyActivity) {
				((SearchCompanyActivity) activity).getSearchView()
						.clearFocus();
			}
                        // The international South Korea build shows the company in a dialog with
                        // the same "sl_" request source buildDetailUrl would build; elsewhere the
                        // detail URL is opened, with a CompanyOpenCallback only when hostApp
                        // reports a logged-in user.
                        if (AppConfig.getInstance().isInternationalVersion()
                                        && RegionHelper.isSouthKorea()) {
                                String searchSource;
                                if (isMine) {
                                        searchSource = "me";
                                } else {
                                        searchSource = source;
                                }
                                String requestSource = TextUtils.isEmpty(searchSource) ? "sl_"
                                                : "sl_" + searchSource;
                                DiscoveryApplication.hostApp.showFragmentDialog(activity,
                                                getFragmentManager(), item.id,
                                                requestSource);
                        } else {
                                String requestUrl = buildDetailUrl(item);

                                DiscoveryApplication.hostApp.openSearchResult(
                                                activity,
                                                requestUrl,
                                                DiscoveryApplication.hostApp.isLoggedIn(activity) ? new CompanyOpenCallback(
						this, item)
                                                                : null);
                        }
                } else if ("FOOTER".equals(view.getTag())) {
                        // The footer loads the next page from startIndex when more results remain,
                        // and in every international build; otherwise the fragment goes to
                        // hostApp.detachFragment.
                        LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_loadmore", null);
                        if (noMoreData || AppConfig.getInstance().isInternationalVersion()) {
                                searchCompanies(keyword, startIndex, null);
                        } else {
                                DiscoveryApplication.hostApp
                                                .detachFragment(CompanySearchResultFragment.this);
                        }
		}
	}

	/**
	 * Adapter over the shared companies list; each row shows the name, status, oper_name, capital,
	 * start date, business tags and at most one extra highlighted field.
	 */
	class CompanyResultAdapter extends ArrayAdapter<SimpleCompanyInfo> {
                public CompanyResultAdapter(Context context, int resId,
                                List<SimpleCompanyInfo> objects) {
			super(context, resId, objects);
                }

		/**
		 * Reuses convertView and the holder in its tag, or inflates item_search_result and builds
		 * a new holder for it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CompanyItemHolder holder = null;
			View r = convertView;
			if (r == null) {
                                r = View.inflate(getActivity(),
                                                R.layout.item_search_result, null);
				holder = new CompanyItemHolder();
                                holder.operName = (TextView) r
                                                .findViewById(R.id.tv_oper_name);
                                holder.companyName = (TextView) r
						.findViewById(R.id.tv_company);
                                holder.regDate = (TextView) r
                                                .findViewById(R.id.tv_registe_date);
                                holder.regCapi = (TextView) r
                                                .findViewById(R.id.tv_reg_capi);
                                holder.statusText = (TextView) r
                                                .findViewById(R.id.tv_status);
                                holder.businessLayout = r
                                                .findViewById(R.id.ll_business);
                                holder.businessText = (TextView) r
                                                .findViewById(R.id.tv_business);
                                holder.highlightLayout = r
                                                .findViewById(R.id.ll_other_highlight);
                                holder.highlightPrefix = (TextView) r
                                                .findViewById(R.id.tv_other_highlight_prefix);
                                holder.highlightText = (TextView) r
                                                .findViewById(R.id.tv_other_highlight);

				r.setTag(holder);
			} else {
                                holder = (CompanyItemHolder) r.getTag();
                        }
			SimpleCompanyInfo info = getItem(position);
                        SimpleCompanyInfo.HightLightInfo infoHightLightInfo = info.highlight;
                        String[] strings = info.business;

                        // An authenticated company gets a trailing space and an icon span;
                        // highlightKeywords then wraps that text in a new SpannableString, which
                        // keeps the icon span because the platform constructor copies spans from a
                        // Spanned source.
                        CharSequence highlightName = info.name;
                        if (info.isAuth()) {
                                highlightName = buildAuthText(getContext(), info.name
                                                + " ", R.drawable.verify_logo);
			}
                        if (infoHightLightInfo != null) {
                                String[] names = infoHightLightInfo.name;
                                if (names != null && names.length > 0) {
                                        highlightName = highlightKeywords(
                                                        highlightName, names);
			}
                        }
                        holder.companyName.setText(highlightName);

                        if (info.isShowStatus()) {
                                holder.statusText.setVisibility(View.VISIBLE);
                                holder.statusText.setText(info.status);
                        } else {
                                holder.statusText.setVisibility(View.GONE);
                        }

                        // oper_name is masked before highlighting, so when it is missing the
                        // keywords are matched against "***".
                        CharSequence operName = maskIfEmpty(info.oper_name);
                        if (infoHightLightInfo != null) {
                                String[] nameArray = infoHightLightInfo.oper_name;
                                if (nameArray != null && nameArray.length > 0) {
                                        operName = highlightKeywords(operName, nameArray);
                                }
                        }
                        holder.operName.setText(operName);

                        holder.regCapi.setText(maskIfEmpty(info.reg_capi));
			// Capital is hidden for every row in an international build.
			if (AppConfig.getInstance().isInternationalVersion()) {
				holder.regCapi.setVisibility(View.GONE);
                        }
                        holder.regDate.setText(maskIfEmpty(info.start_date));

                        // Business tags are joined with the localized comma, e.g. ["a", "b"] gives
                        // "a", the comma, then "b", and highlighted when the answer lists business
                        // keywords.
                        if (strings == null || strings.length == 0) {
                                holder.businessLayout.setVisibility(View.GONE);
                        } else {
                                holder.businessLayout.setVisibility(View.VISIBLE);
                                StringBuilder builder = new StringBuilder();
                                for (int j = 0; j < strings.length; j++) {
                                        if (builder.length() > 0) {
                                                builder.append(getString(R.string.cc_comma));
					}
					builder.append(strings[j]);
                                }
                                if (infoHightLightInfo != null
                                                && infoHightLightInfo.business != null
                                                && infoHightLightInfo.business.length > 0) {
                                        holder.businessText.setText(highlightKeywords(builder,
                                                        infoHightLightInfo.business));
                                } else {
                                        holder.businessText.setText(builder);
                                }
                        }

                        // Only one extra field is shown: the first non-empty highlight array in
                        // the order below picks the prefix and the text, and the arrays after it
                        // are ignored.
                        int prefixResId = -1;
                        CharSequence otherHighlightText = null;
                        boolean needShowOtherHighlight;
                        if (infoHightLightInfo != null
                                        && infoHightLightInfo.partners != null
                                        && infoHightLightInfo.partners.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_partner_prefix;
                                otherHighlightText = highlightKeywords(info.partners,
                                                infoHightLightInfo.partners);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.products != null
                                        && infoHightLightInfo.products.length > 0) {
                                // A products highlight without info.products shows no extra line
                                // and does not fall through to the fields after it.
                                if (info.products != null) {
                                        needShowOtherHighlight = true;
                                        prefixResId = R.string.cc_cm_product_prefix;
                                        // Each product is written as name or name(keys), joined by
                                        // commas, e.g. a product "P" with keys "k" and a product
                                        // "Q" without give "P(k)", the comma, then "Q".
                                        StringBuilder productBuilder = new StringBuilder();
                                        SimpleCompanyInfo.Product[] products = info.products;
                                        for (int k = 0; k < products.length; k++) {
                                                SimpleCompanyInfo.Product product = products[k];
                                                if (productBuilder.length() > 0) {
                                                        productBuilder.append(getString(R.string.cc_comma));
                                                }
                                                productBuilder.append(product.name);
                                                if (!TextUtils.isEmpty(product.keys)) {
                                                        productBuilder.append("(");
                                                        productBuilder.append(product.keys);
                                                        productBuilder.append(")");
                                                }
                                        }
                                        otherHighlightText = highlightKeywords(productBuilder,
                                                        infoHightLightInfo.products);
                                } else {
                                        needShowOtherHighlight = false;
                                }

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.e_name != null
                                        && infoHightLightInfo.e_name.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_e_name_prefix;
                                otherHighlightText = highlightKeywords(info.e_name,
                                                infoHightLightInfo.e_name);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.s_name != null
                                        && infoHightLightInfo.s_name.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_s_name_prefix;
                                otherHighlightText = highlightKeywords(info.s_name,
                                                infoHightLightInfo.s_name);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.domain != null
                                        && infoHightLightInfo.domain.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_domain_prefix;
                                otherHighlightText = highlightKeywords(info.domain,
                                                infoHightLightInfo.domain);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.description != null
                                        && infoHightLightInfo.description.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_description_prefix;
                                otherHighlightText = highlightKeywords(info.description,
                                                infoHightLightInfo.description);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.telephone != null
                                        && infoHightLightInfo.telephone.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_telephone_prefix;
                                otherHighlightText = highlightKeywords(info.telephone,
                                                infoHightLightInfo.telephone);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.scope != null
                                        && infoHightLightInfo.scope.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_scope_prefix;
                                otherHighlightText = highlightKeywords(info.scope,
                                                infoHightLightInfo.scope);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.reg_no != null
                                        && infoHightLightInfo.reg_no.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_reg_no_prefix;
                                otherHighlightText = highlightKeywords(info.reg_no,
                                                infoHightLightInfo.reg_no);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.history_names != null
                                        && infoHightLightInfo.history_names.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_history_names_prefix;
                                otherHighlightText = highlightKeywords(info.history_names,
                                                infoHightLightInfo.history_names);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.brand != null
                                        && infoHightLightInfo.brand.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_brand_prefix;
                                otherHighlightText = highlightKeywords(info.brand,
                                                infoHightLightInfo.brand);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.trademark != null
                                        && infoHightLightInfo.trademark.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_trademark_prefix;
                                otherHighlightText = highlightKeywords(info.trademark,
                                                infoHightLightInfo.trademark);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.stock_name != null
                                        && infoHightLightInfo.stock_name.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_stock_name_prefix;
                                otherHighlightText = highlightKeywords(info.stock_name,
                                                infoHightLightInfo.stock_name);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.stock_code != null
                                        && infoHightLightInfo.stock_code.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_stock_code_prefix;
                                otherHighlightText = highlightKeywords(info.stock_code,
                                                infoHightLightInfo.stock_code);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.staffs != null
                                        && infoHightLightInfo.staffs.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_staffs_prefix;
                                otherHighlightText = highlightKeywords(info.staffs,
                                                infoHightLightInfo.staffs);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.phones != null
                                        && infoHightLightInfo.phones.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_phones_prefix;
                                otherHighlightText = highlightKeywords(info.phones,
                                                infoHightLightInfo.phones);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.faxs != null
                                        && infoHightLightInfo.faxs.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_faxs_prefix;
                                otherHighlightText = highlightKeywords(info.faxs,
                                                infoHightLightInfo.faxs);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.addresses != null
                                        && infoHightLightInfo.addresses.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_addresses_prefix;
                                otherHighlightText = highlightKeywords(info.addresses,
                                                infoHightLightInfo.addresses);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.emails != null
                                        && infoHightLightInfo.emails.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_emails_prefix;
                                otherHighlightText = highlightKeywords(info.emails,
                                                infoHightLightInfo.emails);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.websites != null
                                        && infoHightLightInfo.websites.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_websites_prefix;
                                otherHighlightText = highlightKeywords(info.websites,
                                                infoHightLightInfo.websites);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.domain_name_domain != null
                                        && infoHightLightInfo.domain_name_domain.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_domain_name_domain_prefix;
                                otherHighlightText = highlightKeywords(
                                                info.domain_name_domain,
                                                infoHightLightInfo.domain_name_domain);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.domain_name_name != null
                                        && infoHightLightInfo.domain_name_name.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_domain_name_name_prefix;
                                otherHighlightText = highlightKeywords(
                                                info.domain_name_name,
                                                infoHightLightInfo.domain_name_name);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.domain_name_home_url != null
                                        && infoHightLightInfo.domain_name_home_url.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_domain_name_home_url_prefix;
                                otherHighlightText = highlightKeywords(
                                                info.domain_name_home_url,
                                                infoHightLightInfo.domain_name_home_url);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.patent_name != null
                                        && infoHightLightInfo.patent_name.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_patent_name_prefix;
                                otherHighlightText = highlightKeywords(info.patent_name,
                                                infoHightLightInfo.patent_name);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.patent_outhor_no != null
                                        && infoHightLightInfo.patent_outhor_no.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_patent_outhor_no_prefix;
                                otherHighlightText = highlightKeywords(
                                                info.patent_outhor_no,
                                                infoHightLightInfo.patent_outhor_no);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.copyright_name != null
                                        && infoHightLightInfo.copyright_name.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_copyright_name_prefix;
                                otherHighlightText = highlightKeywords(info.copyright_name,
                                                infoHightLightInfo.copyright_name);

                        } else if (infoHightLightInfo != null
                                        && infoHightLightInfo.copyright_short_name != null
                                        && infoHightLightInfo.copyright_short_name.length > 0) {
                                needShowOtherHighlight = true;
                                prefixResId = R.string.cc_cm_copyright_short_name_prefix;
                                otherHighlightText = highlightKeywords(
                                                info.copyright_short_name,
                                                infoHightLightInfo.copyright_short_name);

                        } else {
                                needShowOtherHighlight = false;
                        }

                        // prefixResId + "" is never empty, so the prefix is set whenever this
                        // branch runs, and every case above gave a string resource; the text is
                        // set only when it is not empty.
                        if (needShowOtherHighlight) {
                                holder.highlightLayout.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(prefixResId + "")) {
                                        holder.highlightPrefix.setText(prefixResId);
                                }
                                if (!TextUtils.isEmpty(otherHighlightText)) {
                                        holder.highlightText.setText(otherHighlightText);
                                }
                        } else {
                                holder.highlightLayout.setVisibility(View.GONE);
			}
			return r;
		}

	}

	/**
	 * Applies a chooser pick: requestCode 1 stores the industry name, its code and its parent
	 * code, 4 stores the province and city codes. The region label shows the province name when
	 * both codes are equal. Any requestCode, including others, then restarts the search at index
	 * 0.
	 */
	@Override
	public void onReply(int requestCode, HierarchyItem parent,
			HierarchyItem result) {
                if (requestCode == 1) {
                        industryName = result.toString();
                        industryText.setText(result.toString());
                        industryParentCode = parent.getCode();
                        industryCode = result.getCode();
                        LogAgent2.logActionWithData(100610, industryName);
                        JSONObject json = new JSONObject();
                        try {
                                json.put("industry", industryName);
                                json.put("code", industryCode);
                        } catch (JSONException e) {
                                e.printStackTrace();
                        }

                        LogAgent.trace("CCCompanySearchResult", "CCCompanySearchResult_industryselected", json);
                } else if (requestCode == 4) {
                        provinceCode = parent.getCode();
                        cityCode = result.getCode();
                        if (provinceCode != null && provinceCode.equals(cityCode)) {
                                addressText.setText(parent.toString());
                        } else {
                                addressText.setText(result.toString());
                        }
                        LogAgent2.logActionWithData(100611, cityCode);
                        JSONObject json = new JSONObject();
                        try {
                                json.put("provincecode", provinceCode);
                                json.put("citycode", cityCode);
                                json.put("city", result.toString());
                                json.put("province", parent.toString());
                        } catch (JSONException e) {
                                e.printStackTrace();
                        }

                        LogAgent.trace("CCCompanySearchResult", "CCCompanySearchResult_regionselected", json);
		}

		startIndex = 0;
                searchCompanies(keyword, 0, null);
	}

	/**
	 * Hides the open chooser and the panel, then returns the chooser that was current, visible or
	 * not, and clears it. onClick compares the returned fragment with the tapped tab to decide
	 * whether the tap only closes.
	 */
	public Fragment dismissCurrentChooser() {
		if (currentChooser != null && currentChooser.isVisible()) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.hide(currentChooser);
			transaction.commit();
		}
		if (chooserPanel.getVisibility() == View.VISIBLE) {
			chooserPanel.setVisibility(View.GONE);
		}
		Fragment dismiss = currentChooser;
		currentChooser = null;
		return dismiss;
	}

	/**
	 * Read by every later search; set it before onActivityCreated for the first one.
	 */
	public void setKeyword(String keyword) {
                this.keyword = keyword;
        }

        /**
         * fromTag and searchText are sent with each request and are part of the duplicate check in
         * searchCompanies.
         */
        public void setFromTag(String fromTag) {
                this.fromTag = fromTag;
        }

        public void setSearchText(String searchText) {
                this.searchText = searchText;
        }

        /**
         * Even with searchText empty, a non-empty industry code triggers the first search in
         * onActivityCreated.
         */
        public void setIndustryCode(String industryCode) {
		this.industryCode = industryCode;
	}

        /**
         * Labels the footer for loading more at title size and attaches it when the list has none;
         * this list only ever gets this one footer, so a count of 0 means it is detached.
         */
        void showLoadMoreFooter() {
                footerLabel.setText(R.string.cc_661_search_company_load_more);
                footerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                                .getDimensionPixelSize(R.dimen.text_size_title));
		if (resultList.getFooterViewsCount() == 0) {
                        resultList.addFooterView(loadMoreFooter);
		}
	}

        /**
         * Same footer with the load-limit text at content size.
         */
        void showLoadLimitFooter() {
                footerLabel.setText(R.string.cc650_label_load_catch_limit);
                footerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                                .getDimensionPixelSize(R.dimen.text_size_content));
                if (resultList.getFooterViewsCount() == 0) {
                        resultList.addFooterView(loadMoreFooter);
		}
	}

        /**
         * Detaches the footer only when it is attached, the count then being 1.
         */
        void removeLoadMoreFooter() {
                if (resultList.getFooterViewsCount() == 1) {
                        resultList.removeFooterView(loadMoreFooter);
		}
	}

        // Appends a "from" query parameter unless the url already carries one
        final String appendFromParam(String url, String from) {
                // Example: "a?x=1" with "s" gives "a?x=1&from=s", "a?from=t" stays as it is, and
                // "a" gives "a?from=s". The value is appended without URL encoding.
                Set<String> queryParameterNames = Uri.parse(url).getQueryParameterNames();
                if (queryParameterNames != null && queryParameterNames.size() != 0) {
                        boolean hasFrom = false;
                        for (String name : queryParameterNames) {
                                if (TextUtils.equals(name, "from")) {
                                        hasFrom = true;
                                        break;
                                }
                        }
                        if (!hasFrom) {
                                url = url + "&from=" + from;
                        }
                        return url;
                }
                url = url + "?from=" + from;
                return url;
        }

	/**
	 * Stores the filters the advanced filter chooser returned, colours the filter label and
	 * restarts the search at index 0. Only a null array turns the label gray, since a JSONArray's
	 * text is at least "[]".
	 */
	public void onAdvanceFilterSelected(JSONArray filters) {

		LogAgent.action("CCCompanySearchResult",
				"CCCompanySearchResult_filterselected",
				LogAgent.json().add("filters", filters).get());
		dismissCurrentChooser();
                filterJson = filters;
                startIndex = 0;
                if (filterJson != null && !TextUtils.isEmpty(filterJson.toString())) {
                        filterText.setTextColor(getResources().getColor(R.color.color_1da9ff));
                } else {
                        filterText.setTextColor(getResources().getColor(R.color.color_gray2));
                }
                searchCompanies(keyword, 0, null);
        }

        /**
         * Flips the arrow of the chooser's tab; the advanced filter and capital choosers share the
         * filter arrow, and a fragment that matches none of the fields changes nothing.
         */
        public void onChooserShown(boolean isResultChooser, Fragment fragment) {
                if (fragment == industryFragment) {
                        toggleArrow(industryArrow);
                } else if (fragment == addressFragment) {
                        toggleArrow(addressArrow);
                } else if (fragment == advanceFilterFragment || fragment == capitalFragment) {
                        toggleArrow(filterArrow);
                }
        }

        /**
         * Drawable levels run from 0 to 10000, so this alternates between the lowest and highest
         * level; the drawable decides how each level looks.
         */
        private void toggleArrow(Drawable arrowDrawable) {
                if (arrowDrawable.getLevel() == 0) {
                        arrowDrawable.setLevel(10000);
                } else {
                        arrowDrawable.setLevel(0);
                }
        }

        /**
         * Appends the placeholder "[auth_image]" to keyword and covers exactly those characters
         * with a centered image span of the icon at its intrinsic size. For "Ab " the span runs
         * from 3 to 15.
         */
        public static SpannableString buildAuthText(Context context,
                        CharSequence keyword, int authIconId) {
		SpannableString s = new SpannableString(keyword + "[auth_image]");

		// get the drawable and set the bounds
		Drawable d = context.getResources().getDrawable(authIconId);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

		// create the ImageSpan and add it to the string
		s.setSpan(new CenteredImageSpan(d), keyword.length(),
                                keyword.length() + "[auth_image]".length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return s;
	}

        /**
         * Marks every occurrence of every keyword in orange. Pattern.LITERAL makes characters such
         * as "." or "(" match themselves, and overlapping matches of different keywords each get
         * their own span; e.g. keyword "ab" over "abcab" colours 0–2 and 3–5.
         */
        public SpannableString highlightKeywords(CharSequence source,
                        String[] keywordList) {
		SpannableString highlightText = new SpannableString(source);
		if (keywordList != null && keywordList.length > 0) {
			for (int i = 0; i < keywordList.length; i++) {
				Pattern p = Pattern.compile(keywordList[i],
						Pattern.LITERAL);
				Matcher m = p.matcher(source);
				while (m.find()) {
					highlightText
							.setSpan(
                                                                        new ForegroundColorSpan(getResources()
                                                                                        .getColor(R.color.color_orange)),
									m.start(), m.end(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				}
			}
		}
		return highlightText;
	}

        /**
         * Colours only the first place the decimal digits of number appear, e.g. 12 in "a 12 b 12"
         * marks 2–4 only.
         */
        private SpannableString highlightNumber(CharSequence source, int number) {
                SpannableString highlightText = new SpannableString(source);
                ForegroundColorSpan span = new ForegroundColorSpan(
                                getResources().getColor(R.color.color_blue_1));
                Pattern p = Pattern.compile("" + number);
                Matcher m = p.matcher(source);
                if (m.find()) {
                        highlightText.setSpan(span, m.start(), m.end(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                return highlightText;
        }

        /**
         * Produces {"filter":{...}}, filled with "postcodes" from cityCode, "indust_code", when a
         * capital range is chosen, "fix_employee", and each chosen advanced filter of filterJson.
         */
        final String buildFilterJson() {
                // Example: cityCode "A B", industryCode "I", capiFrom 10, capiTo 50 and
                // capitalCode "003" give a filter with postcodes ["A","B"], indust_code "I" and
                // fix_employee {"from":10,"to":50}; with capitalCode "001" or "007" the "to" is
                // left out. This runs on the search worker thread and reads fields the main thread
                // sets.
                JSONObject job = new JSONObject();
                try {
                        JSONObject filterJsonObject = new JSONObject();
                        JSONObject fixEmployee = new JSONObject();
                        if (!TextUtils.isEmpty(cityCode)) {
                                // cityCode may hold several codes separated by whitespace; each
                                // becomes one postcodes entry.
                                String[] codes = cityCode.split("\\s+");
                                JSONArray postcodes = new JSONArray();
                                for (String code : codes) {
                                        postcodes.put(code);
                                }
                                filterJsonObject.put("postcodes", postcodes);
                        }

                        // org.json's put removes the key for a null value, so no industry code
                        // means no "indust_code".
                        filterJsonObject.put("indust_code", industryCode);

                        fixEmployee.put("from", capiFrom);
                        if (!(TextUtils.equals("007", capitalCode) || TextUtils.equals("001", capitalCode))) {
                                fixEmployee.put("to", capiTo);
                        }

                        if (capiFrom >= 0) {
                                filterJsonObject.put("fix_employee", fixEmployee);
                        }
                        // Each advanced filter chosen goes under its field name with its value.
                        for (int i = 0; filterJson != null && i < filterJson.length(); i++) {
                                // A filter whose name matches an earlier key replaces it. A
                                // JSONException on a malformed entry skips the final put, so the
                                // method then returns "{}".
                                JSONObject chosen = filterJson.getJSONObject(i);
                                filterJsonObject.put(chosen.getString("filter"), chosen.get("filter_value"));
                        }
                        job.put("filter", filterJsonObject);
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                ChatMediaUtils.logWarn("SearchCompanyFragment", "condition json = " + job.toString());

                return job.toString();
        }

	/**
	 * Needs a network; the deep search activity gets the keyword and returns under request code
	 * 261, which onActivityResult answers with a fresh search.
	 */
	private void startDeepSearch() {
                if (ChatMediaUtils.isNetworkAvailable(getActivity())) {
                        Intent intent = new Intent(getActivity(),
                                        CompanyDeepSearchActivity.class);
                        intent.putExtra("EXTRA_KEYWORD_SEARCH", keyword);
                        startActivityForResult(intent, 261,
                                        null);
                } else {
                        Toast.makeText(getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                }
        }

        public void setShowIndustryChooser(boolean showIndustryChooser) {
                this.showIndustryChooser = showIndustryChooser;
        }

        public void setIndustryName(String industryName) {
                this.industryName = industryName;
        }

        /**
         * Fetches the auth status that decides the VIP hint. doInBackground returns -999 without a
         * network, else the service's ret; onPostExecute acts only on 0, keeping vipUrl and
         * showing the hint when status is 0 and hiding it otherwise, and leaves the hint as it was
         * for any other result.
         */
        private class AuthStatusTask extends AsyncTask<Void, Void, Integer> {
                private AuthStatusInfo authInfo;

                @Override
                protected Integer doInBackground(Void... params) {
                        if (!ChatMediaUtils.isNetworkAvailable(getActivity())) {
                                return -999;
                        }
                        authInfo = CardServiceApi.fetchAuthStatus();
                        return authInfo.ret;
                }

                @Override
                protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        if (result == 0) {
                                if (authInfo.status == 0) {
                                        vipUrl = authInfo.url;
                                        vipHintStub.setVisibility(View.VISIBLE);
                                } else {
                                        vipHintStub.setVisibility(View.GONE);
                                }
                        }
                }
        }

        /**
         * Read in onCreateView, sent as the first search's uniqueId and used in request sources,
         * so set it before the view is created.
         */
        public void setSource(String source) {
                this.source = source;
        }

        /**
         * True from the start of a request until SearchResultHandler handles its answer.
         */
        public boolean isSearching() {
                return searching;
        }

        /**
         * Must be set before onCreateView, which inflates the hint stub only when this is set.
         */
        public void setShowVipHint(boolean showVipHint) {
                this.showVipHint = showVipHint;
        }

        /**
         * Clears one condition by flag: 1 the industry, 4 the region, and any other flag in an
         * international build the capital range. Since org.json's put drops null values, the
         * logged JSON then has no code keys. The search always restarts at index 0.
         */
        @Override
        public void onError(int flag) {
                dismissCurrentChooser();
                if (flag == 1) {
                        industryName = null;
                        industryParentCode = null;
                        industryCode = null;
                        industryText
                                        .setText(R.string.cc650_no_limit_industry);
                        LogAgent2.logActionWithData(100610, "All");

                        JSONObject json = new JSONObject();
                        try {
                                json.put("industry", getString(R.string.cc650_no_limit_industry));
                                json.put("code", industryCode);
                        } catch (JSONException e) {
                                e.printStackTrace();
                        }

                        LogAgent.trace("CCCompanySearchResult",
                                        "CCCompanySearchResult_industryselected",
                                        json);
                } else if (flag == 4) {
                        // Both region codes go null, so buildFilterJson sends no postcodes.
                        provinceCode = null;
                        cityCode = null;
                        addressText.setText(R.string.cc650_no_limit_address);
                        LogAgent2.logActionWithData(100611, "All");
                        JSONObject json = new JSONObject();
                        try {
                                json.put("provincecode", provinceCode);
                                json.put("citycode", cityCode);
                                json.put("city", (String) null);
                                json.put("province", getString(R.string.cc650_no_limit_address));
                        } catch (JSONException e) {
                                e.printStackTrace();
                        }

                        LogAgent.trace("CCCompanySearchResult",
                                        "CCCompanySearchResult_regionselected",
                                        json);
                } else if (AppConfig.getInstance().isInternationalVersion()) {
                        capitalCode = null;
                        capiTo = -1;
                        capiFrom = -1;
                        filterText.setText(R.string.label_search_condition_no_limit_capital);
                }

                startIndex = 0;
                searchCompanies(keyword, 0, null);
        }

        /**
         * Sets only the field; searchCompanies takes its start index as an argument.
         */
        public void setStartIndex(int startIndex) {
                this.startIndex = startIndex;
        }

        public void setShowExtraHint(boolean showExtraHint) {
                this.showExtraHint = showExtraHint;
        }

        /**
         * Applied only in onCreateView, so it must come before the view is created.
         */
        public void setInitialArea(AreaChoice areaChoice) {
                this.initialArea = areaChoice;
        }

        public void setMine(boolean mine) {
                isMine = mine;
        }

        /**
         * The item must be a CompanyCapital; its range is copied into capiFrom and capiTo for
         * buildFilterJson before the search restarts at index 0.
         */
        @Override
        public void onPush(int requestCode, HierarchyItem item) {
                capitalCode = item.getCode();
                CompanyCapital companyCapital = (CompanyCapital) item;
                capiFrom = companyCapital.capiFrom;
                capiTo = companyCapital.capiTo;

                filterText.setText(item.toString());
                startIndex = 0;
                searchCompanies(keyword, 0, null);
        }

        /**
         * Starts a search for keyword from startIndex, closing any open chooser first. While
         * loading, a call with the same nine conditions as the last one returns at once; a call
         * with different conditions starts a second request, and each answer is applied as it
         * arrives.
         */
        public void searchCompanies(String keyword, int startIndex,
                        String uniqueId) {
                dismissCurrentChooser();

                if (loading) {
                        boolean sameCondition = TextUtils.equals(lastKeyword,
                                        keyword)
                                        && TextUtils.equals(lastProvinceCode,
                                                        provinceCode)
                                        && TextUtils.equals(lastCityCode,
                                                        cityCode)
                                        && lastStartIndex == startIndex
                                        && TextUtils.equals(lastExtra,
                                                        uniqueId)
                                        && TextUtils.equals(lastFromTag,
                                                        fromTag)
                                        && TextUtils.equals(lastSearchText,
                                                        searchText)
                                        && TextUtils.equals(lastFilterJson,
                                                        filterJson != null ? filterJson
                                                                        .toString() : null)
                                        && TextUtils.equals(lastIndustryCode,
                                                        industryCode);
			if (sameCondition) {
				return;
                        }
                }
                loading = true;
                progressBar.setProgress(1);

                // Without a network the call ends with a toast after clearing loading; the last*
                // snapshot and searching are left as they were.
                if (!ChatMediaUtils.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
                        loading = false;
                        return;
                }

                searching = true;

                progressBar.setVisibility(View.VISIBLE);

                emptyText.setText(R.string.cc650_no_company_tips);
                emptyLayout.setVisibility(View.GONE);
                // Snapshot that the next call compares against while this request loads.
                lastKeyword = keyword;
                lastProvinceCode = provinceCode;
                lastCityCode = cityCode;
                lastStartIndex = startIndex;
                lastExtra = uniqueId;
                lastFromTag = fromTag;
                lastSearchText = searchText;
                lastFilterJson = filterJson != null ? filterJson.toString() : null;
                lastIndustryCode = industryCode;
                // keyword and startIndex travel with the runnable; the other conditions are read
                // when the thread runs.
                new Thread(new AdvanceSearchRunnable(this, uniqueId, keyword,
                                startIndex), "CompanyInfo.advanceSearch").start();
	}

	/**
	 * Region preset whose code and level feed provinceCode and cityCode as onCreateView describes,
	 * and whose displayName becomes the address label.
	 */
	public static final class AreaChoice {
                public String code;
		public String level;
		public String displayName;

                public AreaChoice(String code, String level, String displayName) {
                        this.code = code;
			this.level = level;
			this.displayName = displayName;
		}
	}

        /**
         * Shows a search's answer on the main thread: obj is the SearchResult, arg1 the start index
         * it was asked from (0 starts a new list).
         */
        static class SearchResultHandler extends Handler {
                final CompanySearchResultFragment fragment;

                SearchResultHandler(CompanySearchResultFragment fragment) {
                        super(Looper.getMainLooper());
                        this.fragment = fragment;
                }

                /**
                 * Flags are cleared before the activity check, so a fragment whose view is gone
                 * does not stay loading. Only code 0 with data adds items. Example: 20 of total 45
                 * give startIndex 20 and the footer; a later 20 give 40, still below 45; a final 5
                 * give 45, and the footer goes.
                 */
                @Override
                public void handleMessage(Message msg) {
                        CompanySearchResultFragment f = fragment;
                        f.loading = false;
                        f.searching = false;
                        if (f.getActivity() == null || f.resultList == null) {
                                return;
                        }
                        f.progressBar.setVisibility(View.GONE);
                        SearchResult result = (SearchResult) msg.obj;
                        // A null result for index 0 still empties the list and shows the empty
                        // view, without a toast.
                        if (msg.arg1 == 0) {
                                f.companies.clear();
                        }
                        SimpleCompanyInfo[] items = result != null && result.code == 0 && result.data != null
                                        ? result.data.items : null;
                        if (items != null) {
                                Collections.addAll(f.companies, items);
                        }
                        f.startIndex = f.companies.size();
                        // The footer's tap loads the next page while this is set.
                        f.noMoreData = items != null && items.length > 0
                                        && f.companies.size() < result.data.total;
                        f.resultAdapter.notifyDataSetChanged();
                        if (f.companies.isEmpty()) {
                                f.emptyLayout.setVisibility(View.VISIBLE);
                                f.removeLoadMoreFooter();
                        } else {
                                f.emptyLayout.setVisibility(View.GONE);
                                if (f.noMoreData) {
                                        f.showLoadMoreFooter();
                                } else {
                                        f.removeLoadMoreFooter();
                                }
                        }
                        if (result != null && result.code != 0) {
                                Toast.makeText(f.getActivity(), R.string.c_global_toast_network_error,
                                                Toast.LENGTH_SHORT).show();
                        }
                }
        }

        /** Runs the current search again from its first result. */
        static class ReloadSearchRunnable implements Runnable {
                final CompanySearchResultFragment fragment;

                ReloadSearchRunnable(CompanySearchResultFragment fragment) {
                        this.fragment = fragment;
                }

                @Override
                public void run() {
                        fragment.startIndex = 0;
                        fragment.searchCompanies(fragment.keyword, 0, null);
                }
        }

        /**
         * The search request off the main thread: asks the company server and hands the answer to
         * the handler.
         */
        static class AdvanceSearchRunnable implements Runnable {
                final CompanySearchResultFragment fragment;
                final String uniqueId;
                final String keyword;
                final int startIndex;

                AdvanceSearchRunnable(CompanySearchResultFragment fragment, String uniqueId, String keyword,
                                int startIndex) {
                        this.fragment = fragment;
                        this.uniqueId = uniqueId;
                        this.keyword = keyword;
                        this.startIndex = startIndex;
                }

                @Override
                public void run() {
                        // Runs on the "CompanyInfo.advanceSearch" thread and waits for the answer
                        // here; an error code goes to handleError first, then the message carries
                        // startIndex as arg1 so the handler knows whether to clear the list.
                        CompanySearchResultFragment f = fragment;
                        SearchResult result = EnterpriseInfoApi.getInstance().advanceSearch(keyword, null,
                                        f.provinceCode, f.cityCode, null, null, null, null, startIndex, uniqueId,
                                        f.fromTag, null, f.searchText, f.buildFilterJson(), f.industryCode);
                        if (result != null && result.code != 0) {
                                EnterpriseInfoApi.getInstance().handleError(result.code);
                        }
                        f.handler.obtainMessage(0, startIndex, 0, result).sendToTarget();
                }
        }

        /** The preloading page's client: it keeps every link inside the hidden web view. */
        static class PreloadWebViewClient extends WebViewClient {
                PreloadWebViewClient(CompanySearchResultFragment fragment) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                }
        }

        /** Ends the page preload: the web view has filled the web cache by now and is destroyed. */
        static class PreloadWebViewRunnable implements Runnable {
                final WebView webView;

                PreloadWebViewRunnable(CompanySearchResultFragment fragment, WebView webView) {
                        this.webView = webView;
                }

                @Override
                public void run() {
                        webView.stopLoading();
                        webView.destroy();
                }
        }
}
