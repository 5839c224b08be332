/*
 * Builds and drives a filter panel for an advanced company search. Filter definitions from the
 * arguments become collapsible multi-select and single-select blocks and switch blocks. Each
 * widget change goes through small listener classes that write into selectedFilters, keyed by
 * filter field. Confirm copies that map into savedFilters and hands its JSON values to the result
 * callback, while reset clears it and rebuilds the views. Hiding replaces the working map with the
 * saved one, and showing again drives the widgets back to match the saved map; onCreate must run
 * before onCreateView, which builds from filterData.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.discoverymodule.DiscoveryFlag;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.enterpriseinfo.AdvanceSearchFilter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceSearchFilterFragment extends DialogFragment implements View.OnClickListener {
    /**
     * A block's type is its mode divided by 100 with integer division, so mode 205 gives 2 and
     * picks the single-select layout; the full mode is what goes into the filter JSON.
     */
    private static final int SWITCH_SELECT_TYPE_BLOCK = 3;
    private static final int SINGLE_SELECT_TYPE_BLOCK = 2;
    private static final int MULTI_SELECT_TYPE_BLOCK = 1;
    private AdvanceSearchFilter filterData;
    private LayoutInflater mLayoutInflater;
    private FilterResultCallback resultCallback;
    private LinearLayout filterContainer;
    //筛选项
    Map<String, JSONObject> selectedFilters = new LinkedHashMap<String, JSONObject>();
    /**
     * Selection as of the last confirm or the last time the panel was shown; onHiddenChanged
     * restores the widgets from it.
     */
    private Map<String, JSONObject> savedFilters = new LinkedHashMap<>();

    /**
     * Empty type; onClick casts the registered callback to CompanySearchResultFragment, so the
     * callback must be one.
     */
    public interface FilterResultCallback {
    }

    private DiscoveryFlag listener;

    /**
     * Replaces savedFilters with a new map holding the same entries as selectedFilters; because
     * the map is new, later put and remove on selectedFilters do not reach it, but the JSONObject
     * values are the same instances.
     */
    private void syncSelectedFilters() {
        savedFilters = new LinkedHashMap<>();
        JSONObject copy = null;
        for (String filterField : selectedFilters.keySet()) {
            JSONObject obj = selectedFilters.get(filterField);
            copy = obj;
            savedFilters.put(filterField, copy);
        }
    }

    /**
     * Discards all block views and rebuilds them from filterData.data.filter, one block per entry;
     * an entry whose type is not 1, 2 or 3 adds nothing. Building also re-seeds selectedFilters,
     * since items reporting isSelected() are checked through their listeners, which put their
     * fields back.
     */
    private void buildFilterViews() {
        AdvanceSearchFilter.Data.FilterData[] filterDatas = filterData.data.filter;
        View blockView;
        filterContainer.removeAllViews();
        for (AdvanceSearchFilter.Data.FilterData filterData : filterDatas) {
            blockView = null;
            int mode = filterData.mode;
            int type = mode / 100;
            if (type == MULTI_SELECT_TYPE_BLOCK) {
                blockView = mLayoutInflater.inflate(R.layout.advance_search_filter_item_multi_select, null);
                TextView titleTv = blockView.findViewById(R.id.tv_title);
                ImageView indicatorIconIv = blockView.findViewById(R.id.iv_indicator);
                TextView selectedValueTv = blockView.findViewById(R.id.tv_selected_value);
                LinearLayout itemContainer = blockView.findViewById(R.id.ll_multi_select_items);
                titleTv.setText(filterData.title);
                itemContainer.removeAllViews();
                AdvanceSearchFilter.Data.FilterData.FilterItem[] items = filterData.items;
                // The block is tagged with the first item's field, so items must not be empty and
                // the items of one block are expected to share a field; onHiddenChanged reads this
                // tag.
                blockView.setTag(new FilterTag(items[0].field, mode));
                MultiSelectCallback fieldSelectListener =
                        new MultiSelectChangeListener(this, itemContainer, items, selectedValueTv, mode);
                for (AdvanceSearchFilter.Data.FilterData.FilterItem item : items) {
                    View itemChildView = mLayoutInflater.inflate(R.layout.item_multi_select_child, null);
                    TextView itemChildTitledTv = itemChildView.findViewById(R.id.tv_title);
                    CheckBox itemChildCb = itemChildView.findViewById(R.id.cb_item);
                    itemChildTitledTv.setText(item.item);
                    itemChildView.setTag(item.value);
                    // The listener is attached before setChecked so that an item that starts
                    // selected fires it and lands in selectedFilters with its summary text; an
                    // unselected box sees no change and no callback.
                    itemChildCb.setOnCheckedChangeListener(
                            new MultiSelectCheckedListener(this, fieldSelectListener, item));
                    itemChildCb.setChecked(item.isSelected());
                    // Tapping anywhere on the row toggles the box, which again goes through
                    // MultiSelectCheckedListener.
                    itemChildView.findViewById(R.id.rl_item).setOnClickListener(new CheckBoxClickListener(this, itemChildCb));
                    itemContainer.addView(itemChildView);
                }
                blockView.findViewById(R.id.rl_title).setOnClickListener(new MultiSelectSectionToggleListener(this, itemContainer, indicatorIconIv));
            } else if (type == SINGLE_SELECT_TYPE_BLOCK) {
                blockView = mLayoutInflater.inflate(R.layout.advance_search_filter_item_single_select, null);
                TextView titleTv = blockView.findViewById(R.id.tv_title);
                ImageView indicatorIconIv = blockView.findViewById(R.id.iv_indicator);
                TextView selectedValueTv = blockView.findViewById(R.id.tv_selected_value);
                LinearLayout itemContainer = blockView.findViewById(R.id.ll_single_select_items);
                titleTv.setText(filterData.title);
                itemContainer.removeAllViews();
                AdvanceSearchFilter.Data.FilterData.FilterItem[] items = filterData.items;
                // Same field tag rule as the multi-select block: items must not be empty.
                blockView.setTag(new FilterTag(items[0].field, mode));
                SingleSelectItemListener fieldSelectListener =
                        new SingleSelectItemListener(this, itemContainer, selectedValueTv, mode);
                for (AdvanceSearchFilter.Data.FilterData.FilterItem item : items) {
                    View itemChildView = mLayoutInflater.inflate(R.layout.item_single_select_child, null);
                    TextView itemChildTitledTv = itemChildView.findViewById(R.id.tv_title);
                    ImageView itemChildCb = itemChildView.findViewById(R.id.iv_checked);
                    itemChildTitledTv.setText(item.item);
                    itemChildView.setTag(item.value);
                    boolean checked = item.isSelected();
                    // Sets the icon's Boolean tag as well as its image; the click listeners and
                    // onHiddenChanged cast that tag, so it must be set before any click can
                    // happen.
                    setCheckedIconState(itemChildCb, checked);
                    // An ImageView has no checked-change event, so a preselected item is reported
                    // to the block listener by hand, which records it and unchecks the icons built
                    // so far; if several items are preselected, the last one wins.
                    if (checked) {
                        fieldSelectListener.onSingleItemChecked(itemChildCb, checked, item);
                    }
                    // Row and icon taps share the same toggle logic, so tapping an item that is
                    // already checked unchecks it and clears the field.
                    itemChildView.findViewById(R.id.rl_item).setOnClickListener(
                            new SingleSelectRowClickListener(this, itemChildCb, fieldSelectListener, item));
                    itemChildCb.setOnClickListener(
                            new SingleSelectIconClickListener(this, itemChildCb, fieldSelectListener, item));
                    itemContainer.addView(itemChildView);
                }
                blockView.findViewById(R.id.rl_title).setOnClickListener(new SingleSelectSectionToggleListener(this, itemContainer, indicatorIconIv));
            } else if (type == SWITCH_SELECT_TYPE_BLOCK) {
                // Switch blocks have no header or shared field: a plain vertical LinearLayout
                // holds one row per item, the block tag carries only the mode, and each row
                // carries its own field in its own FilterTag.
                blockView = new LinearLayout(getActivity());
                blockView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                ((LinearLayout) blockView).setOrientation(LinearLayout.VERTICAL);
                AdvanceSearchFilter.Data.FilterData.FilterItem[] items = filterData.items;
                blockView.setTag(new FilterTag(null, mode));
                for (AdvanceSearchFilter.Data.FilterData.FilterItem item : items) {
                    View itemChildView = mLayoutInflater.inflate(R.layout.advance_search_filter_item_switch_select, null);
                    TextView itemChildTitledTv = itemChildView.findViewById(R.id.tv_title);
                    SwitchCompat itemChildSwitch = itemChildView.findViewById(R.id.switch_item);
                    itemChildTitledTv.setText(item.item);
                    itemChildView.setTag(new FilterTag(item.field, mode));
                    // As with the check boxes, the listener goes on before setChecked so a
                    // preselected switch enters selectedFilters.
                    itemChildSwitch.setOnCheckedChangeListener(
                            new SwitchFilterListener(this, item, mode));
                    itemChildSwitch.setChecked(item.isSelected());
                    itemChildView.findViewById(R.id.rl_title).setOnClickListener(new SwitchClickListener(this, itemChildSwitch));
                    ((LinearLayout) blockView).addView(itemChildView);
                }
            }
            if (blockView != null) {
                filterContainer.addView(blockView);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Reset clears the working selection and rebuilds every block; rebuilding puts back the
        // items the filter data reports as selected, so the result is that default selection, not
        // always an empty one. savedFilters is untouched until the next confirm or show.
        if (id == R.id.tv_reset) {
            LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_filterreset", null);
            //重置：清除当前的所有筛选
            selectedFilters.clear();
            buildFilterViews();
        } else if (id == R.id.tv_confirm) {
            // Confirm first snapshots the working map so that a later hide restores exactly this
            // selection.
            syncSelectedFilters();
            if (resultCallback != null) {
                Set<Map.Entry<String, JSONObject>> entrySet = selectedFilters.entrySet();
                JSONArray jsonArray = null;
                // With no selected filter the callback gets null rather than an empty array;
                // otherwise the values go in map order, e.g. two fields give a two-element array
                // of filter, filter_value, mode objects.
                if (entrySet != null && entrySet.size() > 0) {
                    jsonArray = new JSONArray();
                    for (Map.Entry<String, JSONObject> entry : entrySet) {
                        jsonArray.put(entry.getValue());
                    }
                }
                ((CompanySearchResultFragment) resultCallback).onAdvanceFilterSelected(jsonArray);
            }

            // getDialog() is null when the fragment is not shown as a dialog, in which case
            // confirm leaves it on screen.
            if (getDialog() != null) {
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // filterData stays null when no arguments were given, and buildFilterViews dereferences
        // it, so the arguments must carry the filter definition.
        Bundle arguments = getArguments();
        if (arguments != null) {
            filterData = (AdvanceSearchFilter) arguments.getSerializable("EX" +
                    "TRA_ADVANCE_SEARCH_FILTER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept because buildFilterViews, which reset also calls, inflates with it.
        mLayoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_advance_search_filter, null);
        view.findViewById(R.id.tv_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        filterContainer = view.findViewById(R.id.ll_filter_viewgroup);
        buildFilterViews();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding drops unconfirmed edits by making the working map the saved one; both fields then
        // point at the same map until the next show or confirm creates a new saved map.
        if (hidden) {
            //隐藏时回到上次确认的筛选
            selectedFilters = savedFilters;
        } else {
            // Showing again snapshots the current working map, then drives every widget to match
            // it; each change goes through the usual listeners, so selectedFilters and the summary
            // texts are rebuilt along the way.
            syncSelectedFilters();

            //恢复之前的筛选
            try {
                int blockCount = filterContainer.getChildCount();
                for (int i = 0; i < blockCount; i++) {
                    final View blockView = filterContainer.getChildAt(i);
                    Object obj = blockView.getTag();
                    // Every direct child of filterContainer is a block that buildFilterViews
                    // tagged with a FilterTag, so this cast holds for each block.
                    final FilterTag filterTag = (FilterTag) obj;
                    int mode = filterTag.mode;
                    if (mode / 100 == MULTI_SELECT_TYPE_BLOCK) {
                        LinearLayout itemContainer = blockView.findViewById(R.id.ll_multi_select_items);
                        int count = itemContainer.getChildCount();
                        String filterKey = filterTag.field;
                        JSONObject filterJSONObject = savedFilters.get(filterKey);
                        if (filterJSONObject == null) {
                            for (int j = 0; j < count; j++) {
                                final View itemChildView = itemContainer.getChildAt(j);
                                final CheckBox check = itemChildView.findViewById(R.id.cb_item);
                                check.setChecked(false);
                            }
                        } else {
                            // A multi-select value is the item values joined by ';', e.g. "1;3"
                            // checks the rows tagged 1 and 3 and unchecks the rest.
                            String filterValue = filterJSONObject.getString("filter_value");
                            String[] filterValues = filterValue.split(";");
                            for (int j = 0; j < count; j++) {
                                final View itemChildView = itemContainer.getChildAt(j);
                                final CheckBox check = itemChildView.findViewById(R.id.cb_item);
                                String value = (String) itemChildView.getTag();
                                boolean checked = false;
                                for (String temp : filterValues) {
                                    if (TextUtils.equals(temp, value)) {
                                        checked = true;
                                        break;
                                    }
                                }
                                check.setChecked(checked);
                            }
                        }
                    } else if (mode / 100 == SINGLE_SELECT_TYPE_BLOCK) {
                        LinearLayout itemContainer = blockView.findViewById(R.id.ll_single_select_items);
                        int count = itemContainer.getChildCount();
                        String filterKey = filterTag.field;
                        JSONObject filterJSONObject = savedFilters.get(filterKey);
                        if (filterJSONObject == null) {
                            for (int j = 0; j < count; j++) {
                                final View itemChildView = itemContainer.getChildAt(j);
                                final ImageView iv = itemChildView.findViewById(R.id.iv_checked);
                                // With no saved entry, any checked icon is unchecked through
                                // performClick, so the click listener also clears the field and
                                // the summary text.
                                boolean checked = (boolean) iv.getTag();
                                if (checked) {
                                    iv.performClick();
                                }
                            }
                        } else {
                            String filterValue = filterJSONObject.getString("filter_value");
                            for (int j = 0; j < count; j++) {
                                final View itemChildView = itemContainer.getChildAt(j);
                                final ImageView iv = itemChildView.findViewById(R.id.iv_checked);
                                String value = (String) itemChildView.getTag();
                                // Only icons whose state differs are clicked. With saved value B
                                // and A checked: if A comes first, its click unchecks it and B's
                                // click checks B; if B comes first, its click unchecks A as a
                                // sibling, so A already matches and is skipped.
                                boolean checked = TextUtils.equals(filterValue, value);
                                boolean status = (boolean) iv.getTag();
                                if (status != checked) {
                                    iv.performClick();
                                }
                            }
                        }
                    } else if (mode / 100 == SWITCH_SELECT_TYPE_BLOCK) {
                        LinearLayout itemContainer = (LinearLayout) blockView;
                        int count = itemContainer.getChildCount();
                        for (int j = 0; j < count; j++) {
                            final View itemChildView = itemContainer.getChildAt(j);
                            final SwitchCompat s = itemChildView.findViewById(R.id.switch_item);
                            Object objTag = itemChildView.getTag();
                            final FilterTag filterTagTmp = (FilterTag) objTag;
                            String filterKey = filterTagTmp.field;
                            JSONObject filterJSONObject = savedFilters.get(filterKey);
                            if (filterJSONObject == null) {
                                s.setChecked(false);
                            } else {
                                String filterValue = filterJSONObject.getString("filter_value");
                                // A switch counts as on only when its saved value is exactly "1",
                                // the value SwitchFilterListener stores.
                                if (TextUtils.equals(filterValue, "1")) {
                                    s.setChecked(true);
                                } else {
                                    s.setChecked(false);
                                }
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                // A JSONException, e.g. an entry without filter_value, ends the restore for all
                // remaining blocks and is only printed; the listener below is still told.
                e.printStackTrace();
            }
        }
        // The listener is cast to CompanySearchResultFragment, so the registered listener must be
        // one.
        if (listener != null) {
            ((CompanySearchResultFragment) listener).onChooserShown(hidden, this);
        }
    }

    public void setResultCallback(FilterResultCallback callback) {
        this.resultCallback = callback;
    }

    public void setFilterListener(DiscoveryFlag listener) {
        this.listener = listener;
    }

    /**
     * View tag for blocks and switch rows: field is the selection key (null on a switch block's
     * outer layout), and mode gives the block type via mode / 100.
     */
    private class FilterTag {
        String field;
        int mode;

        public FilterTag(String field, int mode) {
            this.field = field;
            this.mode = mode;
        }
    }

    /**
     * The Boolean tag is the only record of a single-select icon's state; every reader casts it to
     * boolean.
     */
    final void setCheckedIconState(ImageView iv, boolean checked) {
        if (checked) {
            iv.setImageResource(R.drawable.radioon);
            iv.setTag(true);
        } else {
            iv.setImageResource(R.drawable.radiooff);
            iv.setTag(false);
        }
    }

    /**
     * Builds the per-field entry used in selectedFilters and in the confirmed array, with keys
     * filter, filter_value and mode. A JSONException is printed and the object is returned anyway.
     */
    final JSONObject buildFilterJson(String field, String value, int mode) {
        JSONObject object = new JSONObject();
        try {
            object.put("filter", field);
            object.put("filter_value", value);
            object.put("mode", mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Marker types only; the listener classes cast them back to SingleSelectItemListener and
     * MultiSelectChangeListener before calling them.
     */
    interface SingleSelectCallback {
    }

    interface MultiSelectCallback {
    }
}
