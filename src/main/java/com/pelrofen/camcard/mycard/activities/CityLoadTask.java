/*
 * Loads the province list in the background and, on the main thread, fills the province list and
 * tries to restore a previous choice. keyword is matched exactly against city entries, and
 * secondaryKeyword must begin with a province's text. Provinces are cached on the activity, so
 * later runs reuse them. When no choice can be restored, the first province is clicked.
 */
package com.pelrofen.camcard.mycard.activities;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelrofen.camcard.chat.image.LocationCache;
import com.pelrofen.tianshu.connection.HierarchyItem;

class CityLoadTask extends AsyncTask<Void, Void, HierarchyItem[]> {
    final CityLocationActivity activity;
    final String keyword;
    final String secondaryKeyword;

    CityLoadTask(CityLocationActivity activity, String keyword, String secondaryKeyword) {
        this.activity = activity;
        this.keyword = keyword;
        this.secondaryKeyword = secondaryKeyword;
    }

    /**
     * Compares the item's string form with the value. The value must not be null, and callers
     * ensure this by checking it is non-empty first.
     */
    boolean matchesExactly(HierarchyItem item, String value) {
        return value.equals("" + item);
    }

    /**
     * True when the value begins with the item's text, so a keyword carrying extra trailing text
     * still matches: item "Ab" matches "Abc" but not "A".
     */
    boolean matchesPrefix(HierarchyItem item, String value) {
        return value.startsWith("" + item);
    }

    @Override
    protected HierarchyItem[] doInBackground(Void[] params) {
        // Provinces are fetched only while the activity has none cached.
        if (activity.provinces == null) {
            activity.provinces = LocationCache.getInstance(activity).getProvinces();
        }
        return activity.provinces;
    }

    @Override
    protected void onPostExecute(HierarchyItem[] items) {
        if (items != null) {
            activity.provinceAdapter.clear();
            activity.provinceAdapter.addAll(items);
            activity.provinceAdapter.notifyDataSetChanged();
            // restore the previous province/city selection, else fall back to the first province
            boolean selected = false;
            // With a city keyword and no province keyword, every province's children are searched,
            // and the first province holding an exact city match wins.
            if (!TextUtils.isEmpty(keyword)) {
                int i = -1;
                for (HierarchyItem item : items) {
                    i++;
                    if (TextUtils.isEmpty(secondaryKeyword)) {
                        boolean matched = false;
                        int j = -1;
                        // j stops at the matched child's index, which is later used to check that
                        // city.
                        for (HierarchyItem child : item.getChildren()) {
                            ++j;
                            if (matchesExactly(child, keyword)) {
                                matched = true;
                                break;
                            }
                        }
                        if (matched) {
                            // The click is simulated with no view and an id equal to the position.
                            // The city list is then refilled here so that index j lines up with
                            // this province's children.
                            activity.provinceList.performItemClick(null, i, i);
                            activity.provinceList.setSelection(i);
                            activity.cityAdapter.clear();
                            activity.cityAdapter.addAll(item.getChildren());
                            activity.cityAdapter.notifyDataSetChanged();
                            activity.cityList.setItemChecked(j, true);
                            activity.cityList.setSelection(j);
                            selected = true;
                            break;
                        }
                    } else if (matchesPrefix(item, secondaryKeyword)) {
                        activity.provinceList.performItemClick(null, i, i);
                        activity.provinceList.setSelection(i);
                        activity.cityAdapter.clear();
                        activity.cityAdapter.addAll(item.getChildren());
                        activity.cityAdapter.notifyDataSetChanged();
                        int j = -1;
                        for (HierarchyItem child : item.getChildren()) {
                            j++;
                            if (matchesExactly(child, keyword)) {
                                activity.cityList.setItemChecked(j, true);
                                activity.cityList.setSelection(j);
                                break;
                            }
                        }
                        selected = true;
                        break;
                    }
                }
            } else if (!TextUtils.isEmpty(secondaryKeyword)) {
                int i = -1;
                for (HierarchyItem item : items) {
                    i++;
                    if (matchesPrefix(item, secondaryKeyword)) {
                        activity.provinceList.performItemClick(null, i, i);
                        activity.provinceList.setSelection(i);
                        activity.cityAdapter.clear();
                        activity.cityAdapter.addAll(item.getChildren());
                        activity.cityAdapter.notifyDataSetChanged();
                        selected = true;
                        break;
                    }
                }
            }
            // If nothing was restored, the first province is clicked, unless the list is empty.
            if (!selected && activity.provinceAdapter.getCount() > 0) {
                activity.provinceList.performItemClick(null, 0, 0L);
            }
        }
    }
}
