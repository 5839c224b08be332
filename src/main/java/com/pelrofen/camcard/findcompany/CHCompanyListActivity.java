/*
 * Shows the user's company list as a sectioned, fast-scrollable list with a per-letter index. A
 * background CompanyLoadTask posts progress and result messages to CompanyHandler, which moves the
 * load progress bar and hands the final company array to updateCompanies. mergeCompanyLists
 * combines a local list with a server list: it counts companies per section key, builds the sorted
 * section labels and records separatorPosition, the boundary between companies with an id and
 * those without. CompanyAdapter reads that shared state to map section indexes to list positions
 * and to draw each row.
 */
package com.pelrofen.camcard.findcompany;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.enterpriseinfo.CHCompanyList;
import com.pelrofen.tianshu.enterpriseinfo.CHCompanyList.Company;
import com.pelrofen.view.CenteredImageSpan2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CHCompanyListActivity extends ActionBarActivity {

    ListView listView;
    CompanyHandler handler;
    CompanyAdapter adapter;

    /**
     * Backing list shared with the adapter, which holds it directly, so it is changed only in
     * place and followed by notifyDataSetChanged.
     */
    private ArrayList<Company> companies = new ArrayList<Company>();
    /**
     * 用于对companies中的列表项进行分组。
     */
    ArrayList<String> sections = new ArrayList<String>();
    ImageLoader2 imageLoader;
    /**
     * Cache from a section letter's char code to its first list position, filled lazily by
     * getPositionForSection.
     */
    SparseIntArray sectionPositions;
    private ProgressBar progressBar ;
    private View loadingView = null;

    /**
     * 在数组中的下标。若不存在则默认为-1
     */
    int separatorPosition = -1;
    /**
     * Number of companies per section key: the uppercase alphabet letter, or "#" for companies
     * without company_id. Only keys with a positive count become sections.
     */
    final ArrayMap<String, Integer> companyCounts = new ArrayMap<String, Integer>();

    /**
     * Progress only moves while the bar is visible; reaching 100 hides it, so every later call
     * does nothing.
     */
    public void setLoadProgress(int progress){
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(progress);
        }
        if(progress == 100) {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_company_list);
        // Created before the load thread starts, so the thread always has a handler to post to.
        handler = new CompanyHandler(this);
        listView = (ListView) findViewById(R.id.lv_company_list);
        // Fast scrolling takes its index from the adapter's SectionIndexer methods.
        listView.setFastScrollEnabled(true);
        listView.setFastScrollAlwaysVisible(false);
        View emptyView = findViewById(R.id.company_list_empty_view);
        listView.setEmptyView(emptyView);
        loadingView = findViewById(R.id.layout_loading);
        // Resource 0 is never inflated, because getView inflates its own row layout.
        adapter = new CompanyAdapter(this, 0, companies);
        listView.setAdapter(adapter);
        imageLoader = ImageLoader2.getInstance(null);
        sectionPositions = new SparseIntArray(24);
        new HashMap<>();
        progressBar = (ProgressBar) findViewById(R.id.pb_ch_load_data);
        // Loading runs off the main thread and reports back only through handler messages.
        new Thread(new CompanyLoadTask(this)).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending load messages so none reach the activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    //show loading view
    public void showLoading(){
        if(loadingView != null){
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same key rule as countCompany; the key must already be counted, or the unboxing of
     * a missing entry fails.
     */
    private void decrementCount(Company c) {
        String key;
        if(TextUtils.isEmpty(c.company_id)){
            key = "#";
        } else {
            key = c.getAlphabet();
        }
        int count = companyCounts.get(key).intValue();
        companyCounts.put(key, count - 1);
    }
    /**
     * A null or empty array leaves the current list untouched, but the loading view is hidden
     * either way.
     */
    public void updateCompanies(Company[] companies) {
        if(companies != null && companies.length > 0 ) {
            this.companies.clear();
            // Clears and refills the shared list rather than replacing it, so the adapter keeps
            // seeing the same object.
            this.companies.addAll(new ArrayList<>(Arrays.asList(companies)));
            adapter.notifyDataSetChanged();
        }
        loadingView.setVisibility(View.GONE);
    }
    private View.OnClickListener itemClickListener = new CompanyItemClickListener(this);

    /**
     * Key is "#" when company_id is empty, otherwise the company's alphabet; a new key starts at
     * 1.
     */
    private void countCompany(Company c){
        String key;
        if(TextUtils.isEmpty(c.company_id)){
            key = "#";
        } else {
            key = c.getAlphabet();
        }
        if(companyCounts.get(key) != null) {
            companyCounts.put(key, companyCounts.get(key) + 1);
        } else {
            companyCounts.put(key, 1);
        }

    }

    /**
     * 合并两个列表，并做相应的处理
     * @param local 本地企业
     * @param remote 服务端的企业
     * @return 合并后的数据集，remote无数据时返回null
     */
    CHCompanyList mergeCompanyLists(CHCompanyList local, CHCompanyList remote) {
        // Local entries are counted and split by whether they have an id. Remote entries then
        // replace, add or delete matching entries in those groups. Companies with an id come
        // first, then those without, each group sorted.
        ArrayList<Company> noIdCompanies = new ArrayList<Company>();
        ArrayList<Company> hasIdCompanies = new ArrayList<>();
        //先对local做一下预处理
        if(local != null && local.hasData()){
            for(Company company: local.data){
                countCompany(company);
                if (TextUtils.isEmpty(company.company_id)) {
                    noIdCompanies.add(company);
                } else {
                    hasIdCompanies.add(company);
                }
            }
        }
        boolean notEmtpy = false;
        if(remote != null && remote.hasData()){
            for (Company company : remote.data) {
                if(TextUtils.isEmpty(company.org)){
                    company.org = "企业名称为空";
                }
                // Each remote company gets its pinyin and an uppercase first letter, which serve
                // as its section key and sorting data.
                String py = Util.getPinyin(company.org, false);
                company.setOrgPy(py);
                company.setAlphabet(String.valueOf(py.charAt(0)).toUpperCase());
                // Every remote entry is counted, deleted ones included; a deletion that matches a
                // local entry subtracts one again.
                countCompany(company);
                if (TextUtils.isEmpty(company.company_id)) {
                    if (company.is_del == 1) {
                        // remove relies on Company.equals; only a deletion that actually matched a
                        // local entry lowers the count.
                        if (noIdCompanies.remove(company)) {
                            this.decrementCount(company);
                        }
                    } else {
                        // Remove-then-add swaps an equal local entry for the remote version. Both
                        // branches add, so a remote entry that is not deleted always ends up in
                        // the list.
                        if (noIdCompanies.remove(company)) {
                            noIdCompanies.add(company);
                        } else {
                            noIdCompanies.add(company);
                        }
                    }
                    notEmtpy = true;
                } else {
                    if (company.is_del == 1) {
                        if (hasIdCompanies.remove(company)) {
                            this.decrementCount(company);
                        }
                    } else {
                        if(hasIdCompanies.remove(company)){
                            hasIdCompanies.add(company);
                        } else {
                            hasIdCompanies.add(company);
                        }
                    }
                    notEmtpy = true;
                }
            }
        }

        // sections is never cleared, so labels from earlier merges stay and only new keys with a
        // positive count are appended.
        for(String key: companyCounts.keySet()){
            if(companyCounts.get(key).intValue() > 0 && !sections.contains(key)){
                sections.add(key);
            }
        }

        Collections.sort(hasIdCompanies);
        Collections.sort(noIdCompanies);
        // "#" is taken out before sorting and put back at the end, so the letters sort
        // alphabetically with "#" last.
        if(sections.remove("#")){
            Collections.sort(sections);
            sections.add("#");
        } else {
            Collections.sort(sections);
        }
        // Returns null whenever the server sent no usable data, even if local had entries.
        if (notEmtpy) {
            CHCompanyList data = new CHCompanyList(null);
            data.ret = 0;
            data.update_time = remote.update_time;
            // Index of the last company with an id, or -1 when there is none; the companies
            // without an id follow it.
            separatorPosition = hasIdCompanies.size() - 1;
            hasIdCompanies.addAll(noIdCompanies);
            data.data = hasIdCompanies.toArray(new Company[hasIdCompanies.size()]);
            return data;
        }

        return null;
    }

    class CompanyViewHolder{
        public ImageView logoView;
        public TextView nameView;
        public TextView tipView;
        public View contentView;
        public CompanyViewHolder(View root){
            logoView = (ImageView) root.findViewById(R.id.iv_item_icon);
            nameView = (TextView) root.findViewById(R.id.tv_item_company);
            tipView = (TextView) root.findViewById(R.id.tv_other_tips);
            contentView = root.findViewById(R.id.item_ll_company);
        }
    }
    /**
     * Its own sections array shadows the activity's list; getSections refreshes it from that list
     * each time.
     */
    class CompanyAdapter extends ArrayAdapter<Company> implements SectionIndexer {
        private LayoutInflater inflater;
        String[] sections = null;
        public CompanyAdapter(Context context, int resource, List<Company> objects) {
            super(context, resource, objects);
            if(inflater == null) {
                inflater = LayoutInflater.from(context);
            }

        }

        @Override
        public int getPositionForSection(int i) {
            // Section 0 and an empty list both map to the top.
            if(i <= 0 || getCount() == 0){
                return 0;
            }
            // Clamps an index past the end to the last section.
            i = i < sections.length ? i : sections.length - 1;
            String selectedSection = this.sections[i];
            if(TextUtils.isEmpty(selectedSection)){
                return 0;
            }

            // "#" maps straight to separatorPosition, with no search.
            if("#".equals(selectedSection)) {
                return separatorPosition;
            }
            char firstLetter = selectedSection.charAt(0);
            // Integer.MIN_VALUE marks a cache miss, so any cached position, 0 included, is
            // returned at once.
            int position = sectionPositions.get(firstLetter, Integer.MIN_VALUE);
            if(position >= 0){
                return position;
            }
            //二分搜索
            final int sepPosition = separatorPosition;
            int start,end;
            start = 0;
            end = sepPosition;
            // The search range is 0..separatorPosition. It narrows to the cached positions of the
            // previous and next letters when those exist; the upper bound is narrowed only when i
            // is below separatorPosition.
            if(i > 0){
                int lastSectionPos = sectionPositions.get(firstLetter - 1, Integer.MIN_VALUE);
                if(lastSectionPos >= 0){
                    start = lastSectionPos;
                }
            }
            if(i < separatorPosition){
                int nextSectionPos = sectionPositions.get(firstLetter + 1, Integer.MIN_VALUE);
                if(nextSectionPos >= 0){
                    end = nextSectionPos;
                }

            }
            // Example: items A,A,B,C,C then one without an id, separatorPosition 4, looking for
            // "C". Start 0, end 4, position 2 is "B" (lower), so start becomes 3. Position 3 is
            // "C" and equals start, so the loop stops and returns 3.
            position = (start + end) / 2;
            while (position < end) {
                Company c = getItem(position);
                int res = c.getAlphabet().compareTo(selectedSection);
                if(res == 0){
                    if(start == position) {
                        break;
                    }
                }
                if(res < 0){
                    start = ++position;
                    if(position == sepPosition){
                        break;
                    }
                } else {
                    end = position;
                }
                position = (start + end) / 2;
            }
            // Caches the result, even when no exact match was found, so later lookups for this
            // letter skip the search.
            sectionPositions.put(firstLetter, position);
            return position;
        }

        @Override
        public int getSectionForPosition(int i) {
            Company c = getItem(i);
            String sectionString;
            if(!TextUtils.isEmpty(c.company_id)){
                sectionString = c.getAlphabet();
            } else {
                sectionString = "#";
            }
            int n = this.sections.length;
            int s = 0;
            while(s < n && !TextUtils.equals(this.sections[s], sectionString)) s++;
            return s != n ? s : 0;
        }

        @Override
        public Object[] getSections() {
            if(CHCompanyListActivity.this.sections.size() == 0) {
                sections = new String[] {"",	/*A*/"",	/*B*/"",/*C*/"",	/*D*/"",	/*E*/"",	/*F*/"",	/*G*/
                        "",	/*H*/"",	/*I*/"",	/*J*/"",	/*K*/"",	/*L*/"",	/*M*/"",	/*N*/
                        "",	/*O*/"",	/*P*/"",	/*Q*/"",	/*R*/"",	/*S*/"",	/*T*/"",	/*U*/
                        "",	/*V*/"",	/*W*/"",	/*X*/"",	/*Y*/"",	/*Z*/"#" /*其他字符*/ };
            } else {
                sections = CHCompanyListActivity.this.sections.toArray(
                        new String[CHCompanyListActivity.this.sections.size()]);
            }
            return sections;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            CompanyViewHolder holder;
            if(contentView == null){
                contentView = inflater.inflate(R.layout.item_ch_company, parent, false);
                holder = new CompanyViewHolder(contentView);
                contentView.setTag(holder);
            } else {
                holder = (CompanyViewHolder) contentView.getTag();
            }
            // Resets to the default logo first, so a recycled row never shows the previous
            // company's logo while the new one loads.
            holder.logoView.setImageResource(R.drawable.company_avatar);
            Company c = companies.get(position);
            holder.nameView.setText(c.org);

            if (c.auth_status == 1) {
                TextView textView = holder.nameView;
                Context context = getContext();
                // An extra "." is appended so the verification image span can replace that last
                // character.
                String name = c.org + ".";
                SpannableStringBuilder builder = new SpannableStringBuilder(name);
                CenteredImageSpan2 span = new CenteredImageSpan2(context, R.drawable.verify_logo);
                builder.setSpan(span,
                        builder.length() - 1,
                        builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(builder);
            }
            Company last = null;
            if(position > 0){
                last = companies.get(position -1);
            }
            // The tip row shows only on the first company without an id, where the previous row
            // has an id or there is none.
            if(TextUtils.isEmpty(c.company_id) &&
                    (last == null || !TextUtils.isEmpty(last.company_id))
                    ) {
                holder.tipView.setVisibility(View.VISIBLE);
            } else {
                holder.tipView.setVisibility(View.GONE);
            }
            //load logo
            if (!TextUtils.isEmpty(c.logo_url)) {
                StringBuilder b_ = new StringBuilder();
                // The logo is fetched through the user's SAPI host, with the stored logo_url added
                // after "/download_multimedia?url=".
                b_.append(TianShuAPI.getUserInfo().getSAPI())
                        .append("/download_multimedia?url=");
                final String url = b_.append(c.logo_url).toString();
                imageLoader.load(url, null, holder.logoView, new CompanyLogoCallback(this));
            }
            // The row carries its Company as a tag, so the one shared click listener can tell
            // which item was tapped.
            holder.contentView.setTag(getItem(position));
            holder.contentView.setOnClickListener(itemClickListener);
            return contentView;
        }
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity in
     * memory.
     */
    static class CompanyHandler extends Handler {

        WeakReference<CHCompanyListActivity> activityRef = null;

        CompanyHandler(CHCompanyListActivity ref) {
            activityRef = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            CHCompanyListActivity ref = activityRef.get();
            if (ref == null) {//被回收了
                return;
            }
            switch (msg.what) {
                // 100 delivers the loaded list and ends progress; 101 and 102 only advance the
                // bar; 103 reports a network error.
                case 100:
                    Company[] companies = ((CHCompanyList)msg.obj).data;
                    if(companies != null && companies.length > 0 ){
                        ref.updateCompanies(companies);
                    }
                    ref.setLoadProgress(100);
                    break;
                case 101:
                    ref.setLoadProgress(50);
                    break;
                case 102:
                    ref.setLoadProgress(90);
                    break;
                case 103:
                    ref.showLoading();
                    ref.setLoadProgress(100);
                    Toast.makeText(ref, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
