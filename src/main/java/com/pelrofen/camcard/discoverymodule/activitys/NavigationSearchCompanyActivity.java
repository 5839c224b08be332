/*
 * Shows company search results for a keyword passed in the launching intent, in a
 * CompanySearchResultFragment set up from an optional category-search parameter. onCreate finishes
 * at once when the keyword is empty. Otherwise it gives the fragment the keyword, the area, the
 * VIP-hint flag and the source, then swaps it into the layout. onResume reports a page view tagged
 * with that same source.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.discoverymodule.fragments.CompanySearchResultFragment;
import com.pelrofen.camcard.discoverymodule.utils.CamCardSchemeUtil;
import com.pelrofen.logagent.LogAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationSearchCompanyActivity extends ActionBarActivity{
	
	private String searchKeyword = null;
    /**
     * Default source. Only a non-empty from value of the search parameter replaces it, and the
     * result goes both to the fragment and to the page-view log.
     */
    private String source = "category";
    private CamCardSchemeUtil.JumpCategorySearchParam searchParam;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_search_company);
		
		searchKeyword = getIntent().getStringExtra("EXTRA_SEARCH_NAVIGATION");
		searchParam = (CamCardSchemeUtil.JumpCategorySearchParam) getIntent().getSerializableExtra(
					"jump_category_search_param");
		// Without a keyword there is nothing to search, so the activity closes before any fragment
		// is built.
		if (TextUtils.isEmpty(searchKeyword)) {
			finish();
			return;
		}
		setTitle(searchKeyword);

        CompanySearchResultFragment searchResultFragment = new CompanySearchResultFragment();
        // The parameter is optional. Without it the fragment keeps its own default area and hint,
        // and the source stays category.
        if (searchParam != null) {
            searchResultFragment.setInitialArea(new CompanySearchResultFragment.AreaChoice(searchParam.province_code,
                    searchParam.city_code, searchParam.region));
            searchResultFragment.setShowVipHint(searchParam.isShowAuthEntry());

            if (!TextUtils.isEmpty(searchParam.from)) {
                source = searchParam.from;
            }
        }

        searchResultFragment.setSearchText(searchKeyword);
        searchResultFragment.setSource(source);
        searchResultFragment.setShowIndustryChooser(false);
        FragmentManager fg = getSupportFragmentManager();
        FragmentTransaction fgt = fg.beginTransaction();
        // replace rather than add leaves one results fragment in the container.
        fgt.replace(R.id.fragment_search_layout, searchResultFragment, null);
        fgt.commit();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        JSONObject json = new JSONObject();
        try {
            // With the default source this logs from as sl_category.
            json.put("from", !TextUtils.isEmpty(source) ? "sl_" + source : "sl_");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogAgent.pageView("CCCompanySearchResult", json);
    }

}
