/*
 * Loads the top-level items for one chooser type into a ChooseDoubleItemDialogFragment.
 * doInBackground returns the static cache for the type and fills it on first use from loadItems, a
 * bundled asset or LocationCache. onPreExecute hides the content panel. onPostExecute shows the
 * panel again, refills the left list, preselects rows from the parent and child strings and
 * otherwise falls back to a default per chooseStyle. It reads the fragment's views and adapters
 * directly, so it has to be started after onCreateView has created them.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.LocationCache;
import com.pelrofen.camcard.discoverymodule.utils.Util;
import com.pelrofen.tianshu.connection.HierarchyItem;
import com.pelrofen.tianshu.connection.IndustryList;
import com.pelrofen.tianshu.enterpriseinfo.IndustryItem;
import com.pelrofen.tianshu.enterpriseinfo.RegionItem;
import app.cloud.AppConfig;
import app.cloud.RegionHelper;

class ChooseItemLoadTask extends AsyncTask<Void, Void, HierarchyItem[]> {
    final ChooseDoubleItemDialogFragment fragment;
    final int type;
    final String childItem;
    final String parentItem;

    ChooseItemLoadTask(ChooseDoubleItemDialogFragment fragment, int type, String childItem, String parentItem) {
        super();
        this.fragment = fragment;
        this.type = type;
        this.childItem = childItem;
        this.parentItem = parentItem;
    }

    /**
     * Decides whether a right-list item equals the stored child string: type 1 compares the
     * industry code, types 3 and 4 compare getCode and allow nulls, and other types compare the
     * item's toString.
     */
    boolean matchItem(HierarchyItem hierarchyItem, String itemCode, int type) {
        boolean result = false;
        // This branch and the last one call itemCode.equals, so itemCode must be non-null;
        // onPostExecute only calls with a non-empty childItem.
        if (type == 1) {
            IndustryList.IndustryInfo info = (IndustryList.IndustryInfo) hierarchyItem;
            result = itemCode.equals(info.getIndustryCode());
        } else if (type == 4 || type == 3) {
            result = TextUtils.equals(itemCode, hierarchyItem.getCode());
        } else {
            result = itemCode.equals(hierarchyItem + "");
        }
        return result;
    }

    /**
     * Decides whether a left row is the stored parent by checking that the stored string starts
     * with the row's code; for example, parentItem "3201" matches a row with code "32" but not one
     * with "33".
     */
    boolean matchesPrefix(HierarchyItem item, String parentItem, int type) {
        ChatMediaUtils.logWarn("ChooseDoubleItemDialogFragment", "value=" + parentItem + "  item.getCode()=" + item.getCode() + " " + item);
        boolean result = false;
        if (type == 1) {
            IndustryList.IndustryInfo info = (IndustryList.IndustryInfo) item;
            result = parentItem.startsWith(info.getIndustryCode());
        } else if (type == 4) {
            // Both values must be non-empty for a prefix match; two empty values also count as a
            // match.
            result = !TextUtils.isEmpty(parentItem) && !TextUtils.isEmpty(item.getCode()) && parentItem.startsWith(item.getCode());
            if (!result && TextUtils.isEmpty(parentItem) && TextUtils.isEmpty(item.getCode())) {
                result = true;
            }
        } else if (type == 3) {
            result = !TextUtils.isEmpty(parentItem) && !TextUtils.isEmpty(item.getCode()) && parentItem.startsWith(item.getCode());
            if (!result && TextUtils.isEmpty(parentItem) && TextUtils.isEmpty(item.getCode())) {
                result = true;
            }
        } else {
            // Other types use the row's toString as the prefix.
            result = parentItem.startsWith(item + "");
        }
        return result;
    }

    @Override
    protected HierarchyItem[] doInBackground(Void[] params) {
        HierarchyItem[] provinces = null;
        // A detached fragment means the dialog is gone; returning null makes onPostExecute stop
        // early.
        if (fragment.getActivity() == null) {
            // 当前dialog已经dismiss
            return null;
        }
        if (type == 1) {
            if (ChooseDoubleItemDialogFragment.industryCache == null) {
                // loadItems builds the shape for the current chooseStyle; onCreate has already
                // cleared a cache of the wrong shape.
                ChooseDoubleItemDialogFragment.industryCache = fragment.loadItems();
            }
            provinces = ChooseDoubleItemDialogFragment.industryCache;
        } else if (type == 3) {
            if (ChooseDoubleItemDialogFragment.typeCache == null) {
                ChooseDoubleItemDialogFragment.typeCache = IndustryItem.parse(Util.readAssetFile(fragment.getActivity(), "qxb_industry.json"));
            }
            provinces = ChooseDoubleItemDialogFragment.typeCache;
        } else if (type == 4) {
            if (ChooseDoubleItemDialogFragment.regionKoCache == null) {
                // The asset is chosen only when the cache is first filled; later opens reuse it.
                if (AppConfig.getInstance().isInternationalVersion() && RegionHelper.isSouthKorea()) {
                    ChooseDoubleItemDialogFragment.regionKoCache = RegionItem.parse(Util.readAssetFile(fragment.getActivity(), "region_ko.json"));
                } else {
                    ChooseDoubleItemDialogFragment.regionKoCache = RegionItem.parse(Util.readAssetFile(fragment.getActivity(), "qxb_region.json"));
                }
            }
            provinces = ChooseDoubleItemDialogFragment.regionKoCache;
        } else {
            // LocationCache supplies the provinces for type 0 and every other type not listed
            // above.
            if (ChooseDoubleItemDialogFragment.hometownCache == null && fragment.getActivity() != null) {
                ChooseDoubleItemDialogFragment.hometownCache = LocationCache.getInstance(fragment.getActivity()).getProvinces();
            }
            provinces = ChooseDoubleItemDialogFragment.hometownCache;
        }

        return provinces;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Stays hidden until onPostExecute has data; a null result leaves it hidden.
        fragment.contentPanel.setVisibility(View.GONE);
    }

    protected void onPostExecute(HierarchyItem[] result) {

        // Null comes from a detached fragment or a failed load; only a log line is written.
        if (result == null) {
            if (ChooseDoubleItemDialogFragment.industryCache == null || ChooseDoubleItemDialogFragment.hometownCache == null) {
                ChatMediaUtils.logInfo("ChooseDoubleItemDialogFragment", "onPostExecute empty data mIndustryArray is null or mHowntownArray is null");
            } else {

                ChatMediaUtils.logInfo("ChooseDoubleItemDialogFragment", "onPostExecute empty data mIndustryArray " + ChooseDoubleItemDialogFragment.industryCache + " mHowntownArray" + ChooseDoubleItemDialogFragment.hometownCache);
            }
            return;
        }

        // The fragment may have been detached while loading.
        if (fragment.getActivity() != null) {
            fragment.contentPanel.setVisibility(View.VISIBLE);
            fragment.provinceAdapter.clear();
            fragment.provinceAdapter.addItems(result);
            fragment.provinceAdapter.notifyDataSetChanged();
            // Set once a row is preselected; it suppresses the default selection at the end.
            boolean selecteChild = false;
            // With a child string and no parent string, every parent's children are scanned, and
            // the first match selects both rows; with both strings, the parent is found by prefix.
            if (!TextUtils.isEmpty(childItem)) {
                int index = -1;

                for (HierarchyItem parent : result) {
                    index++;
                    if (TextUtils.isEmpty(parentItem)) {
                        // children is iterated directly, so every parent needs a non-null children
                        // array here.
                        HierarchyItem[] children = parent.getChildren();
                        int indexChild = -1;
                        for (HierarchyItem child : children) {
                            indexChild++;
                            if (matchItem(child, childItem, type)) {
                                {
                                    // performItemClick runs onItemClick, which checks the left row
                                    // and refills the right list; the right list is filled again
                                    // here before the child row is checked, so the check lands on
                                    // the new rows.
                                    fragment.provinceList.performItemClick(null, index, index);
                                    fragment.provinceList.setSelection(index);
                                    fragment.cityAdapter.clear();
                                    fragment.cityAdapter.addItems(parent.getChildren());
                                    fragment.cityAdapter.notifyDataSetChanged();

                                    fragment.cityList.setItemChecked(indexChild, true);
                                    fragment.cityList.setSelection(indexChild);
                                    fragment.chooseAllView.setTextColor(fragment.getResources().getColor(R.color.color_black));
                                    selecteChild = true;
                                    break;
                                }
                            }
                        }

                        if (selecteChild) {
                            break;
                        }
                    } else {
                        // The first left row whose code prefixes parentItem wins, even if a later
                        // row has a longer matching code.
                        if (matchesPrefix(parent, parentItem, type)) {
                            {
                                fragment.provinceList.performItemClick(null, index, index);
                                fragment.provinceList.setSelection(index);
                                fragment.cityAdapter.clear();
                                fragment.cityAdapter.addItems(parent.getChildren());
                                fragment.cityAdapter.notifyDataSetChanged();
                                HierarchyItem[] citys = parent.getChildren();
                                // The child row is checked only when found, but selecteChild is
                                // set either way, so no default applies.
                                int indexCity = -1;
                                for (HierarchyItem city : citys) {
                                    indexCity++;
                                    if (matchItem(city, childItem, type)) {
                                        fragment.cityList.setItemChecked(indexCity, true);
                                        fragment.cityList.setSelection(indexCity);
                                        fragment.chooseAllView.setTextColor(fragment.getResources().getColor(R.color.color_black));
                                        break;
                                    }
                                }
                                selecteChild = true;
                                break;
                            }
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(parentItem)) {
                int index = -1;
                for (HierarchyItem parent : result) {
                    index++;
                    if (matchesPrefix(parent, parentItem, type)) {
                        selecteChild = true;
                        {
                            fragment.provinceList.performItemClick(null, index, index);

                            fragment.provinceList.setSelection(index);
                            fragment.cityAdapter.clear();
                            fragment.cityAdapter.addItems(parent.getChildren());
                            fragment.cityAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            // No match or no strings: style 1 only checks row 0, because clicking that row would
            // report choose-all and dismiss, so the right list stays empty. Styles 2 and 3 check
            // and click row 0 and color the label blue for the choose-all state. Other styles
            // click row 0 to show the first parent's children.
            if (!selecteChild && fragment.provinceAdapter.getCount() > 0) {

                if (fragment.chooseStyle == 1) {
                    fragment.provinceList.setItemChecked(0, true);
                } else if ((fragment.chooseStyle == 2)
                        || (fragment.chooseStyle == 3)) {
                    fragment.provinceList.setItemChecked(0, true);
                    fragment.provinceList.performItemClick(null, 0, 0);
                    fragment.chooseAllView.setTextColor(fragment.getResources().getColor(R.color.color_blue));
                } else {

                    fragment.provinceList.performItemClick(null, 0, 0);
                }

            }
        }
    }
}
