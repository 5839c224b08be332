/*
 * Shows a two-column chooser: the left list holds top-level HierarchyItems and the right list
 * holds the children of the checked left row. onCreate reads the arguments. onCreateView builds
 * both lists and starts ChooseItemLoadTask, which takes the data for the type from the static
 * caches here, fills them on first use and preselects rows. A tapped child is reported through
 * onReply, and a choose-all action through onError, to the host activity when it is a
 * ConnectionListener and to selectionListener; the dialog is then dismissed. For industry data,
 * loadItems builds a different array shape per chooseStyle and records it in two static flags, so
 * onCreate can discard a cache of the wrong shape.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.IndustryCache;
import com.pelrofen.camcard.discoverymodule.DiscoveryTag;
import com.pelrofen.camcard.discoverymodule.utils.CompanyCacheUtil;
import com.pelrofen.camcard.discoverymodule.utils.Util;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.connection.HierarchyItem;
import com.pelrofen.tianshu.connection.IndustryList;
import com.pelrofen.tianshu.enterpriseinfo.IndustryItem;
import app.callback.ConnectionListener;
import app.cloud.AppConfig;
import app.cloud.RegionHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseDoubleItemDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Shared by every instance and filled lazily by ChooseItemLoadTask for type 1; its shape
     * depends on the chooseStyle that built it, and onCreate sets it to null when the style no
     * longer matches.
     */
    static HierarchyItem[] industryCache;

    /**
     * Provinces from LocationCache, used for every type other than 1, 3 and 4.
     */
    static HierarchyItem[] hometownCache;

    /**
     * Parsed from the qxb_industry.json asset, used for type 3.
     */
    static HierarchyItem[] typeCache;
    /**
     * Used for type 4; holds region_ko.json for the international build in South Korea and
     * qxb_region.json otherwise, whichever was parsed when the cache was first filled.
     */
    static HierarchyItem[] regionKoCache;
    /**
     * True only after a style-1 industry build.
     */
    static boolean industryFlattened;
    /**
     * True only after a style-3 industry build, so style 3 and the other unflattened styles keep
     * separate cache shapes.
     */
    static boolean industryStyle3;

    ListView provinceList;
    ListView cityList;
    private DiscoveryTag callback;
    TextView chooseAllView;
    View contentPanel;
    /**
     * Preselection hints from the arguments; ChooseItemLoadTask matches parentItem as a string
     * that starts with a left row's code, and childItem against right rows.
     */
    private String parentItem = null;
    private String childItem = null;
    /**
     * Style from the arguments: 1 adds a choose-all row at the top of the left list, 2 and 3 show
     * chooseAllView in place of the title, and 3 also adds a leading row to each child list that
     * stands for its parent.
     */
    int chooseStyle = 0;
    private String dialogTitle = null;
    /**
     * Starts true, but onCreate overwrites it with getBoolean, which gives false when the key is
     * missing, as with the four-argument newInstance; it picks between the two layouts.
     */
    private boolean showDialog = true;
    /**
     * Second receiver of results beside the host activity; both are called when present.
     */
    private ConnectionListener selectionListener;
    ChoiceListAdapter provinceAdapter;
    ChoiceListAdapter cityAdapter;

    /**
     * Backing list handed to provinceAdapter, so the adapter's add and clear calls change this
     * list.
     */
    private ArrayList<HierarchyItem> provinceItems = new ArrayList<>();

    /**
     * Backing list handed to cityAdapter in the same way.
     */
    private ArrayList<HierarchyItem> cityItems = new ArrayList<>();

    /**
     * Data kind: 1 industry, 3 the qxb_industry asset, 4 the region asset, and anything else
     * hometown provinces; it also picks the default title and choose-all label and is passed back
     * in every report.
     */
    private int type = 0;

    /**
     * ArrayAdapter over HierarchyItem that shows each item's text in the TextView given by id.
     */
    class ChoiceListAdapter extends ArrayAdapter<HierarchyItem> {
        public ChoiceListAdapter(Context context, int resource, int textViewResourceId, List<HierarchyItem> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        /**
         * Appends items and ignores a null array; below Honeycomb it adds them one at a time
         * because ArrayAdapter.addAll only exists from API 11.
         */
        public void addItems(HierarchyItem[] items) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                if (items != null) {
                    for (HierarchyItem item : items) {
                        add(item);
                    }
                }
            } else {
                if (items != null) {
                    super.addAll(items);
                }
            }
        }
    }

    /**
     * Choose-all handler, reachable only in styles 2 and 3, where chooseAllView is visible.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_chooseall) {
            FragmentActivity activity = getActivity();
            // Clicking row 0 runs the left-list branch of onItemClick, which refills the right
            // list with that row's children before the report goes out.
            provinceList.performItemClick(null, 0, 0);
            provinceList.setSelection(0);
            // Blue marks the choose-all state; picking a concrete child turns the label black.
            chooseAllView.setTextColor(getResources().getColor(R.color.color_blue));
            if (activity instanceof ConnectionListener) {
                ((ConnectionListener) activity).onError(type);
            }
            if (selectionListener != null) {
                selectionListener.onError(type);
            }
            dismissDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Arguments are read before super.onCreate; without arguments every field keeps its
        // default.
        Bundle bundle = getArguments();
        if (bundle != null) {
            parentItem = bundle.getString("EXTRA_PARENT_ITEM");
            childItem = bundle.getString("EXTRA_CHILD_ITEM");
            type = bundle.getInt("EXTRA_TYPE");
            dialogTitle = bundle.getString("EXTRA_DIALOG_TITLE");
            chooseStyle = bundle.getInt("EXTRA_CHILD_ITEM_STYLE");
            showDialog = bundle.getBoolean("EXTRA_SHOW_DIALOG");
            // Each style builds a different industry array, so the cache is dropped when its
            // recorded shape differs. Example: a style-3 chooser left industryStyle3 true; a new
            // style-0 chooser finds (0 == 3) != true, so industryCache becomes null and is
            // rebuilt. This runs for every type, though only type 1 reads the cache.
            if (((chooseStyle == 1) != industryFlattened) || ((chooseStyle == 3) != industryStyle3)) {
                industryCache = null;
            }
            ChatMediaUtils.logWarn("ChooseDoubleItemDialogFragment", "mChooseStyle  =" + chooseStyle);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog's content is set, which
        // happens later in the DialogFragment lifecycle.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(showDialog ? R.layout.choose_location_layout : R.layout.choose_double_layout, null);
        provinceList = (ListView) rootView.findViewById(R.id.lv_province);
        // Single-choice mode lets onItemClick read the checked left row with
        // getCheckedItemPosition when a child is tapped.
        provinceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        cityList = (ListView) rootView.findViewById(R.id.lv_city);
        cityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        contentPanel = rootView.findViewById(R.id.panel_content);
        chooseAllView = (TextView) rootView.findViewById(R.id.tv_chooseall);
        provinceList.setOnItemClickListener(this);
        cityList.setOnItemClickListener(this);
        chooseAllView.setOnClickListener(this);
        // The adapters are recreated on each view creation around the same field lists, while the
        // data itself comes from the static caches.
        provinceAdapter = new ChoiceListAdapter(getActivity(), R.layout.choose_location_list_item, R.id.tv_province, provinceItems);
        provinceList.setAdapter(provinceAdapter);
        cityAdapter = new ChoiceListAdapter(getActivity(), R.layout.choose_city_list_item, R.id.tv_city, cityItems);
        cityList.setAdapter(cityAdapter);
        TextView title = (TextView) rootView.findViewById(R.id.tv_title);
        // An explicit title wins; otherwise type 1, type 0 and all other types each get their own
        // string.
        if (TextUtils.isEmpty(dialogTitle)) {
            if (type == 1) {
                title.setText(R.string.cc_615_0104e);
            } else if (type == 0) {
                title.setText(R.string.cc_615_0104g);
            } else {
                title.setText(R.string.cc_615_0104f);
            }
        } else {
            title.setText(dialogTitle);
        }
        // Styles 2 and 3 replace the title with chooseAllView; its label is set only for types 1
        // to 4, so other types keep the layout's text.
        if ((chooseStyle == 2) || (chooseStyle == 3)) {
            chooseAllView.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            if ((type == 2) || (type == 4)) {
                chooseAllView.setText(R.string.cc650_no_limit_address);
            } else if ((type == 1) || (type == 3)) {
                chooseAllView.setText(R.string.cc650_no_limit_industry);
            }
        } else {
            chooseAllView.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
        }
        String parent = parentItem;
        String child = childItem;

        ChatMediaUtils.logWarn("ChooseDoubleItemDialogFragment", "loadData parent=" + parent + "  child=" + child);
        // Loading runs off the main thread; the task hides contentPanel until data arrives and
        // then fills provinceAdapter.
        new ChooseItemLoadTask(this, type, child, parent).execute();
        return rootView;
    }

    /**
     * Forwards visibility changes; callback is cast to CompanySearchResultFragment, so it must be
     * one.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (callback != null) {
            ((CompanySearchResultFragment) callback).onChooserShown(hidden, this);
        }
    }

    /**
     * Handles taps from both lists, told apart by the list id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HierarchyItem province;
        if (parent.getId() == R.id.lv_province) {
            // In style 1, left row 0 is the top choose-all entry, so it is reported through
            // onError and the dialog is dismissed; execution then goes on to refill the right
            // list.
            if (chooseStyle == 1 && position == 0) {
                FragmentActivity activity = getActivity();
                if (activity instanceof ConnectionListener) {
                    ((ConnectionListener) activity).onError(type);
                }
                if (selectionListener != null) {
                    selectionListener.onError(type);
                }
                dismissDialog();
            }
            cityAdapter.clear();
            ChatMediaUtils.logDebug("ChooseDoubleItemDialogFragment", "onItemClick mParentAdapter.getItem(pos)=" + provinceAdapter.getItem(position));
            // addItems accepts a null children array and leaves the right list empty.
            cityAdapter.addItems(provinceAdapter.getItem(position).getChildren());
            cityAdapter.notifyDataSetChanged();
            // Clears the old child check so its index does not carry over to the new children.
            cityList.clearChoices();


        } else {
            // The parent is read from the checked left row, which the left branch above or
            // ChooseItemLoadTask set through performItemClick or setItemChecked.
            HierarchyItem parentpos = (HierarchyItem) (provinceList.getItemAtPosition(provinceList.getCheckedItemPosition()));
            province = (HierarchyItem) (cityList.getItemAtPosition(position));
            // In style 3, right row 0 is the leading entry that stands for its parent, so the
            // parent is reported as the choice: parent A with children [all, x] reports (A, A) for
            // row 0 and (A, x) for row 1.
            if (chooseStyle == 3 && position == 0) {
                province = parentpos;
            }
            // Black marks a concrete selection, as opposed to the blue choose-all state.
            chooseAllView.setTextColor(getResources().getColor(R.color.color_black));
            FragmentActivity activity = getActivity();
            if (activity instanceof ConnectionListener) {
                ((ConnectionListener) activity).onReply(type, parentpos, province);
            }
            if (selectionListener != null) {
                selectionListener.onReply(type, parentpos, province);
            }
            dismissDialog();
        }
    }

    /**
     * Builds the industry array for type 1; ChooseItemLoadTask calls it on its worker thread, and
     * only when industryCache is null.
     */
    final HierarchyItem[] loadItems() {
        // The Korean international build reads a bundled asset and returns before the flags below
        // are set, so they keep their earlier values.
        if (AppConfig.getInstance().isInternationalVersion() && RegionHelper.isSouthKorea()) {
            return IndustryItem.parse(Util.readAssetFile(getActivity(), "industry_ko.json"));
        }
        IndustryList list = null;
        // Prefers the list from CompanyCacheUtil; a null list, a non-zero code, a missing industry
        // array or an exception falls back to IndustryCache.
        try {
            list = CompanyCacheUtil.getIndustryList(getActivity());
            ChatMediaUtils.logInfo("ChooseDoubleItemDialogFragment", "loadIndustry list = " + list);
            if (list == null || list.code != 0 || list.getIndustryList() == null) {
                list = IndustryCache.loadIndustryList(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                list = IndustryCache.loadIndustryList(getActivity());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // If both sources fail, null is returned; industryCache then stays null, the task shows
        // nothing, and the next open tries again.
        if (list != null) {
            HierarchyItem[] industryList = list.getIndustryList();
            // Style 1 example: parents A(a1, a2) and B(b1) become [ALL, A(allA, a1, a2), B(allB,
            // b1)]; every added entry uses the same loaded name, and allA and allB carry their
            // parent's code.
            if (chooseStyle == 1) {
                industryFlattened = true;
                industryStyle3 = false;
                IndustryList.IndustryName name = IndustryCache.loadIndustryName(getActivity());
                List<IndustryList.IndustryInfo> combinedResults = new ArrayList<>();
                IndustryList.IndustryInfo allfirst = new IndustryList.IndustryInfo();
                allfirst.display_name = name;
                // The top entry gets a generated code rather than any parent's code.
                allfirst.industry_code = IdGenerator.generate();
                combinedResults.add(allfirst);
                for (HierarchyItem parent : industryList) {
                    IndustryList.IndustryInfo industryInfo = (IndustryList.IndustryInfo) parent;
                    List<IndustryList.IndustryInfo> flattenedChildren = new ArrayList<>();
                    IndustryList.IndustryInfo all = new IndustryList.IndustryInfo();
                    all.display_name = name;
                    all.industry_code = industryInfo.industry_code;
                    flattenedChildren.add(all);

                    // Each parent's children array is iterated directly, so it must not be null.
                    for (IndustryList.IndustryInfo child : industryInfo.children) {
                        flattenedChildren.add(child);
                    }

                    int size = flattenedChildren.size();
                    // A new IndustryInfo holds the extended children, so this code leaves the
                    // parent item's own children array unchanged.
                    IndustryList.IndustryInfo flattened = new IndustryList.IndustryInfo();
                    flattened.display_name = industryInfo.display_name;
                    flattened.industry_code = industryInfo.industry_code;
                    flattened.children = flattenedChildren.toArray(new IndustryList.IndustryInfo[size]);
                    combinedResults.add(flattened);
                }
                return combinedResults.toArray(new IndustryList.IndustryInfo[combinedResults.size()]);
            } else if (chooseStyle == 3) {
                industryFlattened = false;
                industryStyle3 = true;
                IndustryList.IndustryName name = IndustryCache.loadIndustryName(getActivity());
                // The loaded name object gets the same fixed label in all three language fields.
                name.zh_cn = "全部分类";
                name.en_us = "全部分类";
                name.zh_tw = "全部分类";
                List<IndustryList.IndustryInfo> finalResults = new ArrayList<>();
                for (HierarchyItem parent : industryList) {
                    IndustryList.IndustryInfo industryInfo = (IndustryList.IndustryInfo) parent;
                    List<IndustryList.IndustryInfo> combinedResults = new ArrayList<>();
                    IndustryList.IndustryInfo allfirst = new IndustryList.IndustryInfo();
                    allfirst.display_name = name;
                    allfirst.industry_code = industryInfo.industry_code;
                    combinedResults.add(allfirst);
                    for (IndustryList.IndustryInfo child : industryInfo.children) {
                        combinedResults.add(child);
                    }
                    int size = combinedResults.size();
                    IndustryList.IndustryInfo tempInfo = new IndustryList.IndustryInfo();
                    tempInfo.display_name = industryInfo.display_name;
                    tempInfo.industry_code = industryInfo.industry_code;
                    tempInfo.children = combinedResults.toArray(new IndustryList.IndustryInfo[size]);
                    finalResults.add(tempInfo);
                }
                return finalResults.toArray(new IndustryList.IndustryInfo[finalResults.size()]);
            } else {
                industryFlattened = false;
                industryStyle3 = false;
                return industryList;
            }
        }
        return null;
    }

    /**
     * Results go to this listener in addition to a host activity that is a ConnectionListener.
     */
    public void setSelectionListener(ConnectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }


    /**
     * When the fragment is not shown as a dialog, getDialog is null and nothing is dismissed.
     */
    public void dismissDialog() {
        if (getDialog() != null) {
            dismiss();
        }
    }

    public void setCallback(DiscoveryTag callback) {
        this.callback = callback;
    }

    /**
     * Sets neither EXTRA_SHOW_DIALOG nor a title, so the chooser uses choose_double_layout and a
     * title chosen by the type.
     */
    public static ChooseDoubleItemDialogFragment newInstance(String parentItem, String childItem, int childItemStyle, int chillType) {
        ChooseDoubleItemDialogFragment fragement = new ChooseDoubleItemDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_CHILD_ITEM", childItem);
        bundle.putString("EXTRA_PARENT_ITEM", parentItem);
        bundle.putInt("EXTRA_TYPE", chillType);
        bundle.putInt("EXTRA_CHILD_ITEM_STYLE", childItemStyle);
        fragement.setArguments(bundle);
        return fragement;
    }

    /**
     * Like the other factory, but also sets the flag that chooses the layout.
     */
    public static ChooseDoubleItemDialogFragment newInstance(String parent, String child, int style, int type, boolean isAlertDlg) {
        ChooseDoubleItemDialogFragment fragement = new ChooseDoubleItemDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_CHILD_ITEM", child);
        bundle.putString("EXTRA_PARENT_ITEM", parent);
        bundle.putInt("EXTRA_TYPE", type);
        bundle.putInt("EXTRA_CHILD_ITEM_STYLE", style);
        bundle.putBoolean("EXTRA_SHOW_DIALOG", isAlertDlg);
        fragement.setArguments(bundle);
        return fragement;
    }

}
