/*
 * Deferred navigation step for a first-level category. When run, it either starts a category
 * search directly or opens the second/third-level navigation list screen. The choice depends only
 * on whether the navigation item list is null or empty. The second-level list, the selected entry
 * and the search parameters reach the list screen as intent extras.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.content.Intent;

import com.pelrofen.camcard.discoverymodule.activitys.SecondAndThirdLevelNavigtionListActivity;
import com.pelrofen.camcard.discoverymodule.utils.CamCardSchemeUtil;
import com.pelrofen.camcard.discoverymodule.utils.Util.NavigationBarInfo;

import java.util.ArrayList;

final class NavigationJumpRunnable implements Runnable {

    final ArrayList navigationItems;
    final Activity activity;
    final String categoryName;
    final CamCardSchemeUtil.JumpCategorySearchParam searchParam;
    final ArrayList secondLevelItems;
    final NavigationBarInfo.SecondLevelNavigationBarInfo selectedInfo;

    /**
     * The first-level name is used only by the direct-search fallback; the list screen never
     * receives it.
     */
    NavigationJumpRunnable(ArrayList navigationItems, Activity activity,
            String strFirstLevelObjName,
            CamCardSchemeUtil.JumpCategorySearchParam categorySearchParam,
            ArrayList secondLevelNavigationMap,
            NavigationBarInfo.SecondLevelNavigationBarInfo secondLevelNavigationBarInfo) {
        this.navigationItems = navigationItems;
        this.activity = activity;
        this.categoryName = strFirstLevelObjName;
        this.searchParam = categorySearchParam;
        this.secondLevelItems = secondLevelNavigationMap;
        this.selectedInfo = secondLevelNavigationBarInfo;
    }

    @Override
    public void run() {
        // Null and empty lists are treated the same, so a list of size 0 skips the list screen and
        // searches by category name.
        if (navigationItems == null || navigationItems.size() == 0) {
            SchemeJumpHelper.startCategorySearch(activity, categoryName, searchParam);
            return;
        }
        // The navigation item list itself is not passed on; it only decides which branch runs.
        Intent intent = new Intent(activity, SecondAndThirdLevelNavigtionListActivity.class);
        intent.putExtra("EXTRA_SECOND_LEVEL_NAVIGATION_ITEM_LIST", secondLevelItems);//二级导航列表
        intent.putExtra("EXTRA_SELECT_SECOND_LEVEL_NAVIGATION", selectedInfo);//选中的二级导航
        intent.putExtra("jump_category_search_param", searchParam);//分类搜索参数
        activity.startActivity(intent);
    }
}
