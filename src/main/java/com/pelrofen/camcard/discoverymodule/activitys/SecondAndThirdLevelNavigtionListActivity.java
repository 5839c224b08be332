/*
 * Two-column industry picker: the left list holds the second-level categories passed in the
 * intent, and the right list holds the third-level names of the checked one. Picking a
 * second-level item refills the right list. Picking a third-level item opens
 * NavigationSearchCompanyActivity with that name as the query, or with the parent's text for the
 * search-this-category entry. Any category jump param is forwarded with it.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.discoverymodule.utils.CamCardSchemeUtil;
import com.pelrofen.camcard.discoverymodule.utils.Util;
import com.pelrofen.camcard.discoverymodule.views.CheckableChoosePanel;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;

import java.util.ArrayList;
import java.util.List;

public class SecondAndThirdLevelNavigtionListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private ListView secondLevelList;
    private ListView thirdLevelList;
    /**
     * These are the backing lists given to the adapters, so the adapters' clear and addItems calls
     * change these lists.
     */
    private ArrayList<Util.NavigationBarInfo.SecondLevelNavigationBarInfo> secondLevelItems = new ArrayList<>();
    private ArrayList<String> thirdLevelItems = new ArrayList<>();
    private SecondLevelAdapter secondLevelAdapter;
    private ThirdLevelAdapter thirdLevelAdapter;
    private CamCardSchemeUtil.JumpCategorySearchParam jumpParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_and_third_level_navigation);
        secondLevelList = findViewById(R.id.lv_second_level);
        thirdLevelList = findViewById(R.id.lv_third_level);
        // Single choice mode lets onItemClick read the checked second-level position later.
        secondLevelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        thirdLevelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        secondLevelList.setOnItemClickListener(this);
        thirdLevelList.setOnItemClickListener(this);

        secondLevelAdapter = new SecondLevelAdapter(this, R.layout.item_second_level_navigation, R.id.tv_province, secondLevelItems);
        secondLevelList.setAdapter(secondLevelAdapter);
        thirdLevelAdapter = new ThirdLevelAdapter(this, R.layout.item_third_level_navigation, R.id.tv_city, thirdLevelItems);
        thirdLevelList.setAdapter(thirdLevelAdapter);
        Intent intent = getIntent();
        ArrayList<Util.NavigationBarInfo.SecondLevelNavigationBarInfo> items = (ArrayList<Util.NavigationBarInfo.SecondLevelNavigationBarInfo>) intent.getSerializableExtra("EXTRA_SECOND_LEVEL_NAVIGATION_ITEM_LIST");
        Util.NavigationBarInfo.SecondLevelNavigationBarInfo selectSecondLevel = (Util.NavigationBarInfo.SecondLevelNavigationBarInfo) intent.getSerializableExtra("EXTRA_SELECT_SECOND_LEVEL_NAVIGATION");
        jumpParam = (CamCardSchemeUtil.JumpCategorySearchParam) getIntent().getSerializableExtra("jump_category_search_param");
        // With no items, both lists stay empty and nothing is preselected.
        if (items != null && items.size() > 0) {
            secondLevelAdapter.clear();
            secondLevelAdapter.addItems(items);
            secondLevelAdapter.notifyDataSetChanged();
            // Preselects the item whose name matches the selected extra. TextUtils.equals treats
            // two null names as equal; with no match or no extra, the first item is used.
            int position = 0;
            if (selectSecondLevel != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (TextUtils.equals(items.get(i).name, selectSecondLevel.name)) {
                        position = i;
                        break;
                    }
                }
            }
            secondLevelList.setItemChecked(position, true);
            secondLevelList.setSelection(position);
            ArrayList<String> thirdLevelNavigation = items.get(position).thirdLevelNavigation;
            // A category with no third-level names gets one search-this-category entry, so the
            // right list is never empty. A non-null empty list is changed in place, so a later
            // visit finds one entry and adds no second one. A null list is replaced by a new local
            // list each time.
            if (thirdLevelNavigation == null || thirdLevelNavigation.size() == 0) {
                if (thirdLevelNavigation == null) {
                    thirdLevelNavigation = new ArrayList<>();
                }
                thirdLevelNavigation.add(getString(R.string.cc_cm_search_this_navigation));
            }
            thirdLevelAdapter.clear();
            thirdLevelAdapter.addItems(thirdLevelNavigation);
            thirdLevelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = null;
        if (parent.getId() == R.id.lv_second_level) {
            Util.NavigationBarInfo.SecondLevelNavigationBarInfo item = secondLevelAdapter.getItem(position);
            LogAgent.action("CCIndustrySelect", "CCIndustrySelect_industrycategory", LogAgent.json().add("name", item.name).add("index", position).get());
            LogAgent2.traceWithData(101209, item.name);
            ArrayList<String> thirdLevelNavigation = item.thirdLevelNavigation;
            if (thirdLevelNavigation == null || thirdLevelNavigation.size() == 0) {
                if (thirdLevelNavigation == null) {
                    thirdLevelNavigation = new ArrayList<>();
                }
                thirdLevelNavigation.add(getString(R.string.cc_cm_search_this_navigation));
            }
            thirdLevelAdapter.clear();
            thirdLevelAdapter.addItems(thirdLevelNavigation);
            thirdLevelAdapter.notifyDataSetChanged();
            // The old third-level check is dropped because positions now point into a different
            // list.
            thirdLevelList.clearChoices();
        }else if (parent.getId() == R.id.lv_third_level) {
            name = thirdLevelAdapter.getItem(position);

            String query = name;
            // The search-this-category entry is recognised by its text. The query then becomes the
            // toString text of the checked second-level item.
            if (TextUtils.equals(name, getString(R.string.cc_cm_search_this_navigation))) {
                query = secondLevelList.getItemAtPosition(secondLevelList.getCheckedItemPosition()).toString();
            } else {
                // Only real third-level names are traced; the action log below is sent for both
                // kinds.
                LogAgent2.traceWithData(101209, name);
            }
            LogAgent.action("CCIndustrySelect", "CCIndustrySelect_industryone", LogAgent.json().add("name", name).add("index", position).get());
            Intent intent = new Intent(this, NavigationSearchCompanyActivity.class);
            intent.putExtra("EXTRA_SEARCH_NAVIGATION", query);
            // The jump param read in onCreate is forwarded as is, and it may be null.
            intent.putExtra("jump_category_search_param", jumpParam);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogAgent.pageView("CCIndustrySelect", null);
    }

    class SecondLevelAdapter extends ArrayAdapter<Util.NavigationBarInfo.SecondLevelNavigationBarInfo> {

        public SecondLevelAdapter(Context context, int layoutId, int textViewId, List<Util.NavigationBarInfo.SecondLevelNavigationBarInfo> objects) {
            super(context, layoutId, textViewId, objects);
        }

        /**
         * A null list is ignored instead of being passed to addAll.
         */
        public void addItems(ArrayList<Util.NavigationBarInfo.SecondLevelNavigationBarInfo> items) {
            if (items != null) {
                super.addAll(items);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Default ArrayAdapter binding fills the text first; the row's panel then gets a white
            // background for its checked state.
            View view = super.getView(position, convertView, parent);
            CheckableChoosePanel choosePanel = view.findViewById(R.id.ccp_root);
            choosePanel.setCheckedBackground(R.color.color_white);
            return view;
        }
    }

    class ThirdLevelAdapter extends ArrayAdapter<String> {

        public ThirdLevelAdapter(Context context, int layoutId, int textViewId, List<String> objects) {
            super(context, layoutId, textViewId, objects);
        }

        public void addItems(ArrayList<String> items) {
            if (items != null) {
                super.addAll(items);
            }
        }
    }
}
