/*
 * Shows a table of hot industries and opens the company search for the industry tapped.
 * onCreateView inflates the layout and keeps the table view, and onActivityCreated starts a
 * background thread that runs HotIndustryLoadTask with this fragment. createHotItemView builds one
 * item view for each industry entry and tags it with the industry name. onClick reads that tag
 * back to log the tap and start the search screen.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.enterpriseinfo.HotIndustryList;

public class FindCompanyInfoFragment extends Fragment implements View.OnClickListener {
    TableLayout hotTable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_company_layout, null);
        hotTable = (TableLayout) view.findViewById(R.id.tl_korea_item);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The industry list is loaded off the main thread; the thread gets a name so it is easy to
        // pick out when debugging.
        new Thread(new HotIndustryLoadTask(this), "loadHotIndustry").start();
        super.onActivityCreated(savedInstanceState);
    }

    public final View createHotItemView(HotIndustryList.Data data) {
        View itemView = View.inflate(getActivity(), R.layout.korea_item_layout, null);
        TextView tv_hot_item_name = (TextView) itemView.findViewById(R.id.tv_hot_item_name);
        tv_hot_item_name.setText(data.name);
        TextView tv_hot_item_num = (TextView) itemView.findViewById(R.id.tv_hot_item_num);
        tv_hot_item_num.setText(data.hotnumber);
        // onClick casts this tag to a String, so it must stay the industry name and not some other
        // object.
        itemView.setTag(data.name);
        itemView.setOnClickListener(this);
        return itemView;
    }

    @Override
    public void onClick(View v) {
        String industryName = (String) v.getTag();
        // The tap is logged with the industry name before the search screen opens.
        LogAgent2.logAction(100595, industryName);
        Intent intent = new Intent(getActivity(), SearchCompanyActivity.class);
        // Without the enterprise functions (the company search), the search screen opens with no
        // keyword.
        boolean success = app.cloud.AppConfig.getInstance().isEnterpriseEnabled();
        if (success) {
            // Pre-fills the search with the industry name and marks the search as started from a
            // hot word.
            intent.putExtra("EXTRA_KEYWORD_SEARCH", industryName);
            intent.putExtra("EXTAR_SEARCH_COMPANY_FROM", "hotword");
        }
        startActivity(intent);
    }
}
