/*
 * Checks that submitting a keyword in the company search view shows the results layout and that
 * the keyword ends up in the search-history cache file. The history file is read only after the
 * activity has gone through pause, stop and destroy, so a write made in any of those callbacks is
 * counted.
 */
package com.pelrofen.camcard.discoverymodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.camcard.discoverymodule.utils.CompanyCacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Company search: a submitted keyword opens the results and is kept in the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchCompanyActivityTest {

    @Test
    public void submittedKeywordShowsResultsAndJoinsTheHistory() {
        ActivityController<SearchCompanyActivity> controller = Robolectric.buildActivity(SearchCompanyActivity.class).setup();
        SearchCompanyActivity activity = controller.get();
        // Passing true as the second argument submits the query, not just types it, which is what
        // makes the results layout visible.
        activity.getSearchView().setQuery("Acme Trading", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_company_fragment_layout).getVisibility());

        controller.pause().stop().destroy();
        // The assertion message is the file's whole content, so a failure shows what the history
        // held instead.
        String history = CompanyCacheUtil.readCacheFile(activity, "searchcompany_history.json");
        assertTrue(history, history.contains("Acme Trading"));
    }
}
