/*
 * onCreate reads the type and current code once, and onCreateView refills the shared items list
 * each time the view is built. The adapter is built on that same list, so onItemClick can look
 * items up by list position. Hide and show changes go back only to a callback that is a
 * CompanySearchResultFragment.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.discoverymodule.DiscoveryTag;
import com.pelrofen.camcard.discoverymodule.utils.Util;
import com.pelrofen.tianshu.connection.HierarchyItem;
import com.pelrofen.tianshu.enterpriseinfo.CompanyCapital;
import com.pelrofen.tianshu.enterpriseinfo.RegionItem;

import java.util.ArrayList;
import java.util.List;

import app.callback.PushListener;

/**
 * One-column chooser shown in a search screen's chooser panel: EXTRA_TYPE 1 lists the regions,
 * 3 the registered-capital ranges; EXTRA_CODE marks the current choice. A tap pushes the item
 * (with the type) to the push listener and to a host activity that is a PushListener.
 */
public class SingleChooseDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Optional; while it is null, only a host activity that is a PushListener hears of taps.
     */
    private PushListener pushListener;
    private DiscoveryTag callback;
    /**
     * Stays 0 when there are no arguments, and any type other than 1 or 3 gives an empty list.
     */
    private int type;
    /**
     * Rewritten on each tap, so it follows the latest choice made in this fragment.
     */
    private String code;
    private final List<HierarchyItem> items = new ArrayList<>();

    public void setPushListener(PushListener pushListener) {
        this.pushListener = pushListener;
    }

    public void setCallback(DiscoveryTag callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            code = args.getString("EXTRA_CODE");
            type = args.getInt("EXTRA_TYPE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setBackgroundColor(Color.WHITE);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // onCreateView can run again when the view is rebuilt; without clearing, the list would
        // show every item twice.
        items.clear();
        if (type == 1) {
            RegionItem[] regions = Util.getRegionItems(getActivity());
            // A null array leaves the region list empty.
            if (regions != null) {
                for (RegionItem region : regions) {
                    items.add(region);
                }
            }
        } else if (type == 3) {
            // Each entry is "code,from,to,label"; the range is in units of ten thousand.
            for (String entry : getResources().getStringArray(R.array.company_capital_ranges)) {
                // The limit of 4 keeps any further commas inside the label: "a,0,100,x,y" gives
                // the label "x,y". A from or to that is not a number throws NumberFormatException.
                String[] parts = entry.split(",", 4);
                CompanyCapital capital = new CompanyCapital(parts[3], parts[0]);
                capital.capiFrom = Integer.parseInt(parts[1]);
                capital.capiTo = Integer.parseInt(parts[2]);
                items.add(capital);
            }
        }
        // ArrayAdapter shows each item's toString, and since it holds the same list, list
        // positions equal indexes into items.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, items));
        // Every item whose code matches is checked; in single-choice mode the last match stays
        // checked, and an empty code checks none.
        for (int i = 0; i < items.size(); i++) {
            if (!TextUtils.isEmpty(code) && code.equals(items.get(i).getCode())) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HierarchyItem item = items.get(position);
        code = item.getCode();
        // The host activity hears first, then the push listener; when both are set, both get the
        // same type and item.
        if (getActivity() instanceof PushListener) {
            ((PushListener) getActivity()).onPush(type, item);
        }
        if (pushListener != null) {
            pushListener.onPush(type, item);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The hidden flag is passed on unchanged, together with this chooser.
        if (callback instanceof CompanySearchResultFragment) {
            ((CompanySearchResultFragment) callback).onChooserShown(hidden, this);
        }
    }
}
