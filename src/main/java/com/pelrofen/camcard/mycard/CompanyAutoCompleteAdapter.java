/*
 * Supplies dropdown rows for an AutoCompleteTextView: CompanySearchFilter fills the items and
 * keyword, and getView colors each row. The type given at construction, company or school, picks
 * the search source, and the text view is kept so the filter can size its dropdown.
 */
package com.pelrofen.camcard.mycard;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class CompanyAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    AutoCompleteTextView textView;
    String keyword;
    String type = "";
    Context context;
    private LayoutInflater inflater;

    public CompanyAutoCompleteAdapter(Context context, String typex, AutoCompleteTextView textView) {
        // Passes -1 as the resource id, because getView inflates rows from simple_dropdown_item
        // instead.
        super(context, -1);
        type = typex;
        this.context = context;
        this.textView = textView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Filter getFilter() {
        return new CompanySearchFilter(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Reuses a recycled row when one is given, which must be a TextView.
        if (convertView != null) {
            textView = (TextView) convertView;
        } else {
            textView = (TextView) inflater.inflate(R.layout.simple_dropdown_item, parent, false);
        }
        int startIndex = -1;
        int endIndex = -1;
        String item = getItem(position);
        SpannableStringBuilder span = new SpannableStringBuilder(item);
        // Highlighting needs a keyword of at least two characters; a shorter keyword leaves both
        // indexes at -1.
        if (!TextUtils.isEmpty(keyword) && keyword.length() > 1) {
            startIndex = item.indexOf(keyword);
            endIndex = startIndex + keyword.length();
        }
        int start = 0;
        int end = 0;
        int color = context.getResources().getColor(R.color.color_gray2);
        // No match, or a short keyword, colors the whole item gray. Example: item Acme Holdings
        // with keyword Hold gives startIndex 5 and endIndex 9, so only Hold turns orange and the
        // rest keeps the default color.
        if (startIndex < 0 || endIndex <= startIndex) {
            start = 0;
            end = start + item.length();
        } else {
            start = startIndex;
            end = endIndex;
            color = context.getResources().getColor(R.color.color_orange);
        }
        span.setSpan(new ForegroundColorSpan(color), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
        return textView;
    }
}
