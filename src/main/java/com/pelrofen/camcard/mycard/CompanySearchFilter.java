/*
 * Runs the search behind CompanyAutoCompleteAdapter. performFiltering queries a company or school
 * source on the filter's worker thread, and publishResults refills the adapter on the UI thread
 * and resizes the dropdown. The adapter's type picks the branch in both methods, so any other type
 * yields no rows.
 */
package com.pelrofen.camcard.mycard;

import android.text.TextUtils;
import android.widget.Filter;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.tianshu.enterpriseinfo.BaseCompanyInfo;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.enterpriseinfo.FuzzySearchResult;

import java.util.ArrayList;
import java.util.List;

class CompanySearchFilter extends Filter {
    final CompanyAutoCompleteAdapter adapter;

    CompanySearchFilter(CompanyAutoCompleteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List<BaseCompanyInfo> companies = new ArrayList<BaseCompanyInfo>();
        List<String> schools = new ArrayList<String>();
        FilterResults filterResults = new FilterResults();
        // Company results keep only non-null entries with a non-empty name; the constraint must be
        // non-null, since toString is called on it.
        if ("company".equals(adapter.type)) {
            FuzzySearchResult fuzzySearchResult = EnterpriseInfoApi.getInstance().getAutoComplete(constraint.toString());
            ArrayList<BaseCompanyInfo> list3 = new ArrayList<BaseCompanyInfo>();
            for (BaseCompanyInfo entry : fuzzySearchResult.data.items) {
                if (entry != null && !TextUtils.isEmpty(entry.getName())) {
                    list3.add(entry);
                }
            }
            companies.addAll(list3);
            filterResults.values = companies;
            filterResults.count = companies.size();
        } else if ("school".equals(adapter.type)) {
            schools = CardServiceApi.searchSuggestions(constraint.toString());
            filterResults.values = schools;
            filterResults.count = schools.size();
        } else {
            // Unknown types return null values and a zero count, which leads to
            // notifyDataSetInvalidated in publishResults.
            filterResults.values = null;
            filterResults.count = 0;
        }
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The typed text is stored so getView can highlight it, on the UI thread together with
        // the results it belongs to.
        if (constraint != null) {
            adapter.keyword = constraint.toString();
        }
        // Old rows are cleared first, so each publish shows only this result set.
        adapter.clear();
        String name = null;
        if (results.values != null) {
            int index = 0;
            if ("company".equals(adapter.type)) {
                List<BaseCompanyInfo> valuex = (List<BaseCompanyInfo>) results.values;
                for (BaseCompanyInfo val : valuex) {
                    // At most 10 names are added, even when the count is larger.
                    if (index < 10) {
                        name = val.name;
                        adapter.add(name);
                        index++;
                    } else {
                        break;
                    }
                }
            } else if ("school".equals(adapter.type)) {
                List<String> valuey = (List<String>) results.values;
                for (String val : valuey) {
                    if (index < 10) {
                        name = val;
                        adapter.add(name);
                        index++;
                    } else {
                        break;
                    }
                }
            }
        }
        // Height uses the full count, not the 10 rows shown: under 4 results it is 50 dp each,
        // otherwise a fixed 150 dp. Example: 2 results give 100 dp and 7 give 150 dp, converted to
        // pixels by dip2px.
        if (results.count > 0) {
            int height = 0;
            if (results.count < 4) {
                height = Util.dip2px(adapter.context, (float) (results.count * 50));
            } else {
                height = Util.dip2px(adapter.context, 150.0F);
            }
            adapter.textView.setDropDownHeight(height);
            adapter.notifyDataSetChanged();
        } else {
            // With no results the adapter is invalidated rather than changed, and the dropdown
            // height is left as it was.
            adapter.notifyDataSetInvalidated();
        }
    }
}
