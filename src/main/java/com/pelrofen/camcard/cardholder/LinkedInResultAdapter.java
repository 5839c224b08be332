/*
 * ArrayAdapter's recycled row gets its text from each search result, and its check mark from the
 * search screen's selectedIndex, which the click listener sets before asking the adapter to
 * redraw.
 */
package com.pelrofen.camcard.cardholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import java.util.List;

/** The people a LinkedIn search found: one row each with the name and company; the chosen row is checked. */
class LinkedInResultAdapter extends ArrayAdapter<LinkedInSearchResult> {
    private final LinkedInSearchList activity;

    LinkedInResultAdapter(Context context, LinkedInSearchList activity, int layout, List<LinkedInSearchResult> results) {
        super(context, layout, results);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        LinkedInSearchResult result = getItem(position);
        String text = result.firstName + " " + result.lastName;
        // With a company, the name and company sit on two lines; a null or empty company leaves
        // one name line.
        if (result.company != null && result.company.length() > 0) {
            text = text + "\n" + result.company;
        }
        row.setText(text);
        // Checked is set on every row, true or false, so a recycled row never keeps a stale check.
        if (row instanceof Checkable) {
            ((Checkable) row).setChecked(position == activity.selectedIndex);
        }
        return row;
    }
}
