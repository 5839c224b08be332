/*
 * Lists first-level industry navigation items in a single-choice list, loading them on a
 * background thread with NavigationLoadTask and a NavigationListHandler tied to this activity.
 * showNavigationInfo replaces the adapter contents with the loaded items. A tap logs the choice
 * and opens either the second and third level list, when the item has sub-items, or a company
 * search for the item's name. Both paths pass along the category search parameter received in the
 * intent.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.discoverymodule.utils.CamCardSchemeUtil;
import com.pelrofen.camcard.discoverymodule.utils.Util.NavigationBarInfo;
import com.pelrofen.camcard.discoverymodule.utils.Util.NavigationBarInfo.FirstLevelNavigationBarInfo;
import com.pelrofen.camcard.discoverymodule.utils.Util.NavigationBarInfo.SecondLevelNavigationBarInfo;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;

import ui.progress.ProgressDialog2;

import java.util.ArrayList;
import java.util.List;

public class FirstLevelNavigationListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private CamCardSchemeUtil.JumpCategorySearchParam searchParam;
    private ListView listView;
    private NavigationAdapter navigationAdapter;
    ProgressDialog2 helper;

    private ArrayList<FirstLevelNavigationBarInfo> firstLevelItems =
            new ArrayList<FirstLevelNavigationBarInfo>();
    Handler handler = new NavigationListHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_level_navigation_list);
        // Null when the intent carries no such extra; it is only forwarded to the next activity.
        searchParam = (CamCardSchemeUtil.JumpCategorySearchParam) getIntent().getSerializableExtra("jump_category_search_param");
        listView = (ListView) findViewById(R.id.lv_first_level_navigation);
        // ArrayAdapter writes each item's toString() into the given text view.
        navigationAdapter = new NavigationAdapter(this, R.layout.item_first_level_navigation, R.id.tv_first_level, firstLevelItems);
        listView.setAdapter(navigationAdapter);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Loading starts only after the adapter is attached, so the loaded items have somewhere to
        // go.
        new Thread(new NavigationLoadTask(this)).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FirstLevelNavigationBarInfo firstLevelInfo =
                (FirstLevelNavigationBarInfo) (parent.getItemAtPosition(position));
        LogAgent2.traceWithValue(101209, firstLevelInfo.name);
        LogAgent.action("CCIndustryTopLevel", "CCIndustryTopLevel_industryitem", LogAgent.json()
                .add("name", firstLevelInfo.name).add("index", position).get());
        ArrayList<SecondLevelNavigationBarInfo> secondLevelItems = firstLevelInfo.secondLevelNavigation;
        // A null or empty sub-list makes the item a leaf, so it goes straight to a company search
        // by its name.
        if (secondLevelItems != null && secondLevelItems.size() != 0) {
            Intent intent = new Intent(this, SecondAndThirdLevelNavigtionListActivity.class);
            intent.putExtra("EXTRA_SECOND_LEVEL_NAVIGATION_ITEM_LIST", secondLevelItems);
            intent.putExtra("jump_category_search_param", searchParam);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, NavigationSearchCompanyActivity.class);
            intent.putExtra("EXTRA_SEARCH_NAVIGATION", firstLevelInfo.name);
            intent.putExtra("jump_category_search_param", searchParam);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including when returning from a child screen.
        LogAgent.pageView("CCIndustryTopLevel", null);
    }

    /**
     * A null result is ignored and the current list kept; otherwise the adapter is cleared and
     * refilled before a single notifyDataSetChanged.
     */
    void showNavigationInfo(NavigationBarInfo info) {
        if (info == null) {
            return;
        }
        ArrayList<FirstLevelNavigationBarInfo> firstLevelItems = info.firstLevelNavigation;
        navigationAdapter.clear();
        navigationAdapter.addItems(firstLevelItems);
        navigationAdapter.notifyDataSetChanged();
    }

    class NavigationAdapter extends ArrayAdapter<FirstLevelNavigationBarInfo> {

        public NavigationAdapter(Context context, int resource, int textViewResourceId, List<FirstLevelNavigationBarInfo> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        /**
         * A null list adds nothing, so after clear the adapter stays empty.
         */
        public void addItems(ArrayList<FirstLevelNavigationBarInfo> items) {
            int sdkVersion = Build.VERSION.SDK_INT;
            if (items != null) {
                super.addAll(items);
            }
        }
    }
}
