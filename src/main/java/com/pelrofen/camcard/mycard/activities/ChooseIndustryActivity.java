/*
 * A two-level industry picker that returns the chosen industry's display name and code to the
 * activity that started it. The activity hosts a level-one fragment, seeded with a previously
 * chosen code from the intent. Tapping a top-level row, or the header of related industries, hides
 * that fragment and pushes a level-two fragment holding that row's children onto the back stack.
 * Tapping a level-two row sets RESULT_OK with name and code extras and finishes the activity. The
 * level-one fragment shares the loaded industries array, its list, its header views and the
 * checked position among its methods, and the methods that walk the array need it set before they
 * run.
 */
package com.pelrofen.camcard.mycard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.image.IndustryCache;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.camcard.data.MyReleventIndustry;
import com.pelrofen.camcard.discoverymodule.utils.CompanyCacheUtil;
import com.pelrofen.tianshu.connection.IndustryList;
import com.pelrofen.tianshu.connection.IndustryList.IndustryInfo;
import com.pelrofen.tianshu.connection.IndustryList.IndustryName;
import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseIndustryActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_choose_industry);
        
        // code stays null when there is no intent, and is still put in the arguments, where a null
        // or empty code means no row is preselected.
        String code = null;
        Intent intent = getIntent();
        if (intent != null) {
            code = intent.getStringExtra("EXTRA_INDUSTYR_CODE");
        }
        
        IndustryLevelOneFragment fragment = new IndustryLevelOneFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_INDUSTYR_CODE", code);
        fragment.setArguments(args);
        
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // again would stack a second copy; in that case the fragment built above goes unused.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_fragment, fragment);
            
            // Commit the transaction
            transaction.commit();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        
        // The home/up button is routed through onBackPressed, so it behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Second-level list: shows one parent's children and, on tap, returns that child as the
     * activity result.
     */
    public static class IndustryLevelTwoFragment extends Fragment
            implements OnItemClickListener {
        /**
         * Children passed in the arguments; onItemClick indexes this array by list position, since
         * this list has no header.
         */
        IndustryInfo[] industries;
        /**
         * Parent's display name, kept so that "other" entries can report it instead of their own
         * name.
         */
        String title;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            
            View root = inflater.inflate(R.layout.fragment_industry_level_two_list, container, false);
            ListView lv = (ListView) root.findViewById(R.id.lv_industry_level_two_list);
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            lv.setOnItemClickListener(this);
            
            Bundle args = getArguments();
            industries = (IndustryInfo[]) args.getSerializable("EXTRA_INDUSTYR_LIST");
            lv.setAdapter(new ArrayAdapter(getActivity(), R.layout.industry_item_level_two, R.id.tv_title, industries));
            
            // Exact match here, unlike the prefix match on level one: the passed code is the full
            // stored code, so "0102" checks only a child whose code is exactly "0102".
            String check = args.getString("EXTRA_INDUSTYR_CODE");
            if (!TextUtils.isEmpty(check)) {
                for (int i = 0; i < industries.length; i++) {
                    if (check.equals(industries[i].getIndustryCode())) {
                        lv.setItemChecked(i, true);
                        break;
                    }
                }
            }
            
            String title = args.getString("EXTRA_INDUSTYR_NAME");
            getActivity().setTitle(title);
            
            this.title = title;
            
            return root;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            IndustryInfo item = industries[position];
            Intent data = new Intent();
            String name = item.toString();
            // Entries of the other type report the parent's name, while the code extra is still
            // the entry's own getCode value.
            data.putExtra("EXTRA_INDUSTYR_NAME", item.isOtherType() ? title : name);
            data.putExtra("EXTRA_INDUSTYR_CODE", item.getCode());
            getActivity().setResult(Activity.RESULT_OK, data);

            getActivity().finish();
        }
    }
    
    /**
     * First-level list of top-level industries, with an optional header row that groups the user's
     * related industries as a synthetic entry.
     */
    public static class IndustryLevelOneFragment extends Fragment
            implements OnItemClickListener, OnClickListener {
        IndustryInfo[] industries;
        ListView listView;
        IndustryItemAdapter adapter;
        TextView summaryView;
        View headerView;
        String industryCode;
        /**
         * Synthetic entry built by showRelevantIndustries whose children are the matched related
         * industries; it stays null until at least one match is found, and onClick ignores taps
         * until then.
         */
        IndustryInfo hotIndustry;
        /**
         * Held so that showRelevantIndustries can toggle the header views set up in
         * onCreateView. They are reassigned every time a level-one view is created.
         */
        private View topLine;
        private View bottomLine;
        private View hotIndustryPanel;
        /**
         * A list position that already includes the header offset, not an index into industries;
         * it stays 0 until selectCheckedIndustry finds a match.
         */
        private int checkedPosition = 0;

        /**
         * Tries CompanyCacheUtil first. Falls back to IndustryCache when that result is
         * null, has a nonzero code or has no list, or when the first call throws.
         */
        final IndustryInfo[] loadIndustries() {
            IndustryList industryList = null;
            try {
                industryList = CompanyCacheUtil.getIndustryList(getActivity());
                ChatMediaUtils.logInfo("ChooseIndustryActivity","loadIndustry list = " + industryList);
                if (industryList == null || industryList.code != 0 || industryList.getIndustryList() == null) {
                    industryList = IndustryCache.loadIndustryList(getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    industryList = IndustryCache.loadIndustryList(getActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Returns null when both sources fail or the loaded list has no data; otherwise it
            // returns the top-level array held in data.industry.
            return (industryList == null || industryList.data == null ? null : industryList.data.industry);
        }
        
        /**
         * Checks and scrolls to the first top-level row whose code is a prefix of industryCode;
         * for example, "0102" matches a row coded "01". Header views shift list positions, so with
         * the one header added in onCreateView, row index 2 becomes position 3. Nothing happens
         * when industryCode is empty, and industries must already be set.
         */
        private void selectCheckedIndustry() {
            if (!TextUtils.isEmpty(industryCode)) {
                for (int i = 0; i < industries.length; i++) {
                    if (industryCode.startsWith(industries[i].getIndustryCode())) {
                        checkedPosition = i + listView.getHeaderViewsCount();
                        listView.setItemChecked(checkedPosition, true);
                        listView.setSelection(checkedPosition);                        
                        break;
                    }
                }
            }
        }
        
        /**
         * Reads the cached related-industry JSON from the connection cache directory, shows it in
         * the header and checks the previous choice, then starts a background fetch.
         */
        void loadRelevantIndustries() {
            MyReleventIndustry industry = null;
            String json = null;

            Context appContext = getActivity().getApplicationContext();
            String relevantCacheFileName = "myReleventIndustry";
            if (!TextUtils.isEmpty(relevantCacheFileName)) {
                String filePath = ConnectionUtils.getConnectionCacheDir(appContext) + File.separator
                        + relevantCacheFileName;
                if (AppUtils.fileExists(filePath)) {
                    FileInputStream fis = null;
                    ByteArrayOutputStream output = null;
                    try {
                        fis = new FileInputStream(filePath);
                        output = new ByteArrayOutputStream();
                        // The file is copied in 1024-byte chunks; ByteArrayOutputStream.toString
                        // decodes the bytes with the platform default charset.
                        byte[] buffer = new byte[1024];
                        int count;
                        while ((count = fis.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                        }
                        json = output.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Util.closeQuietly(output);
                        Util.closeQuietly(fis);
                    }
                }
            }
            // Without cached JSON, only the previous choice is checked. With JSON,
            // showRelevantIndustries performs that check too. A JSON parse error skips both.
            if (json != null) {
                try {
                    industry = new MyReleventIndustry(new JSONObject(json));
                    showRelevantIndustries(industry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                selectCheckedIndustry();
            }
            
            // Started on a new thread in every case and given the cached value, which is null when
            // the file is missing or cannot be parsed.
            new Thread(new IndustryFetchRunnable(this, industry)).start();
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            
            View root = inflater.inflate(R.layout.fragment_industry_level_one_list, container, false);
            listView = (ListView) root.findViewById(R.id.lv_industry_level_one_list);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setHeaderDividersEnabled(false);

            // Inflated against listView so it gets list layout params but is not attached;
            // addHeaderView attaches it as list position 0.
            headerView = inflater.inflate(R.layout.panel_relevent_industry, listView, false);
            hotIndustryPanel = headerView.findViewById(R.id.panel_hot_industry);
            topLine = (headerView.findViewById(R.id.view_top_line));
            bottomLine = (headerView.findViewById(R.id.view_bottom_line));
            // The panel and both divider lines start hidden and are shown only when
            // showRelevantIndustries finds a match.
            hotIndustryPanel.setVisibility(View.GONE);
            topLine.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
            listView.addHeaderView(headerView);

            TextView titleTextView = (TextView) headerView.findViewById(R.id.tv_title);
            summaryView = (TextView) headerView.findViewById(R.id.tv_summary);

            listView.setOnItemClickListener(this);
            
            IndustryLoadTask task = new IndustryLoadTask(this);
            task.execute();
            return root;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            // onCreate runs before onCreateView, so industryCode is ready before the load task is
            // started there.
            industryCode = args.getString("EXTRA_INDUSTYR_CODE");
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs on every resume and replaces any title set by a level-two fragment with the
            // level-one title.
            getActivity().setTitle(R.string.cc_630_group_industry);
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // getItemAtPosition accounts for the header, so position maps to the right
            // IndustryInfo without subtracting the header count.
            IndustryInfo item = (IndustryInfo) parent.getItemAtPosition(position);
            openChildIndustries(item);
        }

        /**
         * Reports a change when the new code list is non-empty and is not matched item for item by
         * the old one. An empty or null new list always gives false; a non-empty new list with an
         * empty old one gives true. For example, new [A,B] against old [B,A] gives hit 2, equal to
         * both lengths, so false. Because duplicates each count, new [A,A] against old [A,B] also
         * gives 2 and false.
         */
        final boolean isIndustryChanged(MyReleventIndustry oldIndustry, MyReleventIndustry newIndustry) {
            boolean changed = newIndustry != null && newIndustry.industry_code != null && newIndustry.industry_code.length > 0;
            if (changed && oldIndustry != null && oldIndustry.industry_code != null
                    && oldIndustry.industry_code.length > 0) {
                int hit = 0;
                for (String newItem : newIndustry.industry_code) {
                    for (String oldItem : oldIndustry.industry_code) {
                        if (newItem.equals(oldItem)) {
                            ++hit;
                            break;
                        }
                    }
                }
                // Unchanged only when every new code was found in the old list and both lists have
                // the same length.
                changed = (hit != newIndustry.industry_code.length || hit != oldIndustry.industry_code.length);
            }
            return changed;
        }

        /**
         * Maps each related code to a second-level IndustryInfo, shows or hides the header
         * accordingly, then re-applies the checked row. industries must be loaded before this is
         * called.
         */
        void showRelevantIndustries(MyReleventIndustry newIndustry) {
            ArrayList<IndustryInfo> relevantIndustries = new ArrayList<IndustryInfo>();
            if (newIndustry != null && newIndustry.industry_code != null && newIndustry.industry_code.length > 0) {
                for (String industryCode : newIndustry.industry_code) {
                    for (IndustryInfo item : industries) {
                        boolean hit = false;
                        // A code is matched in two steps: first to a top-level row whose code is
                        // its prefix, then to an exact child code. For example, "0102" is looked
                        // up among the children of row "01".
                        if (industryCode.startsWith(item.getIndustryCode())) {
                            for (IndustryInfo item2 : item.children) {
                                if (industryCode.equals(item2.getIndustryCode())) {
                                    hit = true;
                                    relevantIndustries.add(item2);
                                    break;
                                }
                            }
                        }
                        // A hit ends the scan for this code. A prefix match without a matching
                        // child lets later top-level rows be tried, and codes that never match are
                        // dropped.
                        if (hit) break;
                    }
                }
            }
            if (relevantIndustries.size() > 0) {
                if (hotIndustryPanel.getVisibility() == View.GONE) {
                    hotIndustryPanel.setVisibility(View.VISIBLE);
                    topLine.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.VISIBLE);
                }            
                // Header taps go to this fragment's onClick, which opens hotIndustry as if it were
                // a top-level row.
                headerView.setOnClickListener(this);

                // Builds a synthetic top-level entry with the same label in all three locale
                // fields, so its display name and summary come from the usual IndustryInfo
                // methods.
                hotIndustry = new IndustryInfo(null);
                hotIndustry.display_name = new IndustryName(null);
                String hostIndustryName = getString(R.string.cc_ecard_1_3_host_industry_label);
                hotIndustry.display_name.zh_cn = hostIndustryName;
                hotIndustry.display_name.zh_tw = hostIndustryName;
                hotIndustry.display_name.en_us = hostIndustryName;

                hotIndustry.children = new IndustryInfo[relevantIndustries.size()];
                relevantIndustries.toArray(hotIndustry.children);

                summaryView.setVisibility(View.VISIBLE);
                summaryView.setText(hotIndustry.getSummary());
            } else {
                if (hotIndustryPanel.getVisibility() == View.VISIBLE) {
                    hotIndustryPanel.setVisibility(View.GONE);
                    topLine.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                }
            }
            // Runs in both branches, after the header's visibility is settled, because the header
            // count shifts checked positions.
            selectCheckedIndustry();
        }

        @Override
        public void onClick(View v) {
            if (hotIndustry != null && hotIndustry.children != null) {
                openChildIndustries(hotIndustry);
            }
        }
        
        private void openChildIndustries(final IndustryInfo item) {
            String name = item.toString();
            // Passes the previously chosen code rather than the tapped item's code, so level two
            // can check the earlier choice if it belongs to this group.
            String code = industryCode;
            IndustryInfo[] array = item.children;
            Fragment fragment = new IndustryLevelTwoFragment();
            Bundle args = new Bundle();
            args.putSerializable("EXTRA_INDUSTYR_LIST", array);
            args.putString("EXTRA_INDUSTYR_NAME", name);
            args.putString("EXTRA_INDUSTYR_CODE", code);
            fragment.setArguments(args);

            // keep checked state
            listView.setItemChecked(checkedPosition, true);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Hiding instead of replacing keeps this fragment's view and fields intact; the
            // back-stack entry reverses both the hide and the add on back.
            transaction.hide(this);
            transaction.add(R.id.content_fragment, fragment);
            // open transition
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        
        /**
         * Row adapter for top-level industries that shows each entry's display name and summary.
         */
        class IndustryItemAdapter extends ArrayAdapter<IndustryInfo>{

            LayoutInflater inflater;

            public IndustryItemAdapter(Context context, int resource,
                    IndustryInfo[] industries) {
                super(context, resource, industries);
                inflater = LayoutInflater.from(context);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View root = convertView;
                if (root == null) {
                    root = inflater.inflate(R.layout.industry_item, parent, false);
                }
                TextView titleTextView = (TextView) root.findViewById(R.id.tv_title);
                TextView summaryView = (TextView) root.findViewById(R.id.tv_summary);
                // Set visible on every bind, so a recycled row always shows its summary.
                summaryView.setVisibility(View.VISIBLE);
                IndustryInfo item = getItem(position);
                titleTextView.setText(item.toString());                              
                summaryView.setText(item.getSummary());
                
                return root;
            }
        }

    }

}
