/*
 * Guesses a region from the owning activity's search keyword on a background thread, then writes
 * that region's code and name into the activity. doInBackground looks for a province name inside
 * the keyword, then for a city name, in the region list from Util.getRegionItems. onPostExecute
 * runs on the main thread and does nothing when no region matched.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelrofen.camcard.discoverymodule.utils.Util;
import com.pelrofen.tianshu.enterpriseinfo.RegionItem;

class RegionLookupTask extends AsyncTask<Void,Void,RegionItem> {

   final CompanyDeepSearchActivity activity;

    RegionLookupTask(CompanyDeepSearchActivity activity) {
        this.activity = activity;
    }


    @Override
    protected RegionItem doInBackground(Void... voids) {
        RegionItem[] regionLists = Util.getRegionItems(activity);
        RegionItem province = null;
        int provineIndex = -1;
        for (RegionItem provinceItem : regionLists) {
            if (activity.keyword.contains(provinceItem.name)) {
                province = provinceItem;
                provineIndex = activity.keyword.indexOf(provinceItem.name);
                break;
            }
        }

        RegionItem cityItem = null;
        RegionItem city = null;
        int cityIndex = -1;
        // The inner break ends only one province's city list. When several provinces have a
        // matching city, the last such province in list order is kept.
        for (RegionItem provinceItem : regionLists) {
            if (provinceItem.city != null) {
                for (RegionItem cityItemTemp : provinceItem.city) {
                    if (activity.keyword.contains(cityItemTemp.name)) {
                        // The parent province is stored, not the city, so every non-null result is
                        // a top-level item from regionLists.
                        cityItem = provinceItem;
                        city = cityItemTemp;
                        cityIndex = activity.keyword.indexOf(cityItemTemp.name);
                        break;
                    }
                }
            }
        }
        // When both match, the one named earlier in the keyword wins.
        if (province != null && city == null) {
            cityItem = province;
        } else if (province == null && cityItem != null) {
            return cityItem;
        } else if (province != null && city != null) {
            // Example: with the province name at index 0 and a city at index 4, the province is
            // kept. With the city at 0 and the province at 4, or at equal indices, the city's
            // parent province is kept.
            if (provineIndex < cityIndex) {
                cityItem = province;
            }
        } else {
            return null;
        }
        return cityItem;
    }

    @Override
    protected void onPostExecute(RegionItem regionItem) {
        super.onPostExecute(regionItem);
        if (regionItem != null) {
            String regionCode;
            if (!TextUtils.isEmpty(regionItem.code)) {
                regionCode = regionItem.code;
            } else {
                regionCode = regionItem.area_code;
            }
            // The code prefers code and falls back to area_code. The view shows the name of the
            // chosen province-level item.
            activity.regionCode = regionCode;
            activity.provinceView.setText(regionItem.name);
        }
    }
}
